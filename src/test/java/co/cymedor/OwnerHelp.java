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

import org.json.JSONObject;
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

import co.cymedor.Utils.Constants;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.LoginResponse;
import host.AppHost;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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

    /**
     * A car of this owner, built through the same API calls the listing screens make, up to listing step `steps`
     * (1 to 7), parked at the given place; with photos (step 6) made for the run. Returns its id.
     */
    static String car(SessionManager s, int steps, double lat, double lon) throws Exception {
        String token = s.getUserDetail().get("user_token"), user = s.getUserDetail().get("user_id");
        FormBody add = new FormBody.Builder().add("user_id", user).add("year_made", "2022").add("vehicle_type_id", "1")
                .add("make_id", "1").add("model_id", "102").add("mileage_used", "0-10,000 km").add("total_seats", "5")
                .add("estimated_value", "250000").add("transmission", "Manual").add("is_instant_booking_enabled", "0").build();
        String id = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(Constants.VEHICLE_ADD)
                .header("access-token", token).post(add).build()).execute().body().string()).getString("car_id");
        String[][] stepFields = {{"loc_lat", "" + lat, "loc_lon", "" + lon, "address", "Siam Paragon", "car_plate_number", "1AB 2345",
                "pickup_instruction", "Lobby"}, {"feature_id[0]", "2", "description", "Small and tidy"},
                {"availability_type", "Everyday"}, {"enable_custom_price", "0"}};
        RccApi api = RccApiService.createService();
        for (int step = 2; step <= Math.min(steps, 5); step++) {
            Map<String, String> f = new HashMap<>();
            f.put("user_id", user);
            f.put("car_id", id);
            f.put("step", "" + step);
            for (int i = 0; i < stepFields[step - 2].length; i += 2) f.put(stepFields[step - 2][i], stepFields[step - 2][i + 1]);
            api.updateCarInstance(token, "en", f).toBlocking().first();
        }
        if (steps >= 6) for (File photo : photos(2)) {
            Map<String, RequestBody> parts = new HashMap<>();
            parts.put("user_id", RequestBody.create(MediaType.parse("text/plain"), user));
            parts.put("car_id", RequestBody.create(MediaType.parse("text/plain"), id));
            api.addCarPhoto(token, MultipartBody.Part.createFormData("photo", photo.getName(),
                    RequestBody.create(MediaType.parse("image/png"), photo)), parts).toBlocking().first();
        }
        if (steps >= 7) {
            Map<String, String> f = new HashMap<>();
            f.put("user_id", user);
            f.put("car_id", id);
            f.put("step", "7");
            f.put("is_instant_booking_enabled", "0");
            api.updateCarInstance(token, "en", f).toBlocking().first();
        }
        return id;
    }

    /** The intent of the screen started last, without starting it. */
    static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }
}
