package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.LoginResponse;
import host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the owner job tests (J21-J23): an owner's session, a picker's answer, photos made for the run. */
final class OwnerHelp {

    /** Registers an owner through the app's API and stores the session as ActivityLogin does (mobile taken as verified: J9 is not under test). */
    static SessionManager owner(String tag) {
        Map<String, String> f = new HashMap<>();
        f.put("first_name", "Ann");
        f.put("last_name", "Owner");
        f.put("email", tag + System.nanoTime() + "@example.com");
        f.put("password", "secret12");
        LoginResponse r = RccApiService.createService().register("en", f).toBlocking().first();
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.setLanguage("en");
        s.setLoggedIn(true);
        s.setUserDetail(r.getUser().getId(), "Ann", "Owner", f.get("email"), r.getAccessToken());
        s.setMobileNumber("81" + (System.nanoTime() % 10000000));
        s.setCountryCode("+66");
        s.setMobileVerified(true);
        return s;
    }

    /** Opens the screen `from` started for a result, lets `act` work on it, and hands its result back to `from`. */
    static void pick(Activity from, Consumer<Activity> act) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        Activity picker;
        try {
            picker = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
                    asked.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        AppHost.idle(1500);
        act.accept(picker);
        AppHost.idle(1500);
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps row `pos` of the list in the dialog showing last (the year, seat and mileage choosers). */
    static void chooseInDialog(int pos) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.lv_year);
        lv.performItemClick(null, pos, pos);
    }

    /** Small PNG photos written for the run, listed by a media store that holds just them. */
    static File[] photos(int n) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera" + System.nanoTime());
        dir.mkdirs();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
            files[i] = new File(dir, "car_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
                for (int i = 0; i < files.length; i++) c.addRow(new Object[]{files[i].getPath(), i + 1});
                return c;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return files;
    }

    /** The intent of the screen started last, without starting it. */
    static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }
}
