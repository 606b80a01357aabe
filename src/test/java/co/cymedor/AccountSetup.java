package co.cymedor;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import co.cymedor.Utils.Constants;
import co.cymedor.Utils.SessionManager;

/** Test set-up done the way the app talks to its server: form POSTs, and a session stored as ActivityLogin stores it. */
class AccountSetup {

    /** POSTs the key/value pairs to BASE_URL + path, with the "access-token" header when token is given. */
    static JSONObject post(String path, String token, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("access-token", token);
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int n; (n = in.read()) >= 0; ) b.write(n);
        }
        return new JSONObject(b.toString("UTF-8"));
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
}
