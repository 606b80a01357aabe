package co.cymedor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;


import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.SplashScreenActivity;
import co.cymedor.Utils.SessionManager;
import host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Test set-up done the way the app talks to its server: form POSTs, and a session stored as ActivityLogin stores it. */
class AccountSetup {

    /** POSTs the key/value pairs to BASE_URL + path, with the "access-token" header when token is given. */
    static JSONObject post(String path, String token, String... kv) throws Exception {
        return new JSONObject(Api10.post(path, token, kv).toString());
    }

    /** Registers a user (first name "Kim") and stores the session in the app as ActivityLogin does. */
    static JSONObject signIn(Context context, String email, String mobile) throws Exception {
        JSONObject r = post("users/register", null, "first_name", "Kim", "last_name", "Lee", "email", email, "password", "secret1");
        JSONObject u = r.getJSONObject("user");
        if (mobile != null) post("users/verify-mobile", r.getString("access_token"), "mobile_number", mobile, "mobile_country_code", "+66");
        SessionManager s = new SessionManager(context);
        s.setLoggedIn(true);
        s.setUserDetail(u.getString("id"), u.getString("first_name"), u.getString("last_name"), u.getString("email"), r.getString("access_token"));
        s.setMobileNumber(mobile == null ? "" : mobile);
        s.setCountryCode(mobile == null ? "" : "+66");
        return r;
    }

    /** The app from its launcher, English already chosen: the splash, then MainActivity. */
    static MainActivity launch() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("en");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("co.cymedor");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        AppHost.idle(3500);
        MainActivity main = (MainActivity) AppHost.next(splash);
        AppHost.idle(1000);
        return main;
    }

    /** Taps the view, then starts the activity it asked for and lets it settle. */
    static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        Activity next = AppHost.next(from);
        AppHost.idle(300);
        return next;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets a server call finish (answers come over real sockets): idles until no progress dialog shows, at most 20 s. */
    static void settle() {
        AppHost.idle(200);
        for (int i = 0; i < 200 && busy(); i++) AppHost.idle(100);
        AppHost.idle(200);
    }

    private static boolean busy() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        return false;
    }
}
