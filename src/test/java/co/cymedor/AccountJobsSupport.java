package co.cymedor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.Constants;

/** Set-up for the account jobs (J10-J14): users made on the server replacement as the app's forms post them. */
final class AccountJobsSupport {
    private static int seq;

    /** Posts form fields (name, value, ...) to the server replacement as the app does and returns the JSON answer. */
    static JsonObject post(String path, String token, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("access-token", token);
        c.setRequestProperty("lang", "en");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** Registers a new user with a unique email; returns the server's login answer. */
    static JsonObject register(String first, String last) throws Exception {
        String email = first.toLowerCase() + "." + (++seq) + "." + System.nanoTime() + "@mail.example";
        JsonObject r = post("users/register", null, "first_name", first, "last_name", last, "email", email, "password", "secret1");
        if (r.get("error").getAsBoolean()) throw new AssertionError(r);
        return r;
    }

    /** Registers a user and stores the session as ActivityLogin stores a login answer. */
    static JsonObject signIn(Context context, String first, String last) throws Exception {
        JsonObject r = register(first, last), u = r.getAsJsonObject("user");
        SessionManager s = new SessionManager(context);
        s.setLanguage("en");
        s.setLoggedIn(true);
        s.setUserDetail(u.get("id").getAsString(), u.get("first_name").getAsString(), u.get("last_name").getAsString(),
                u.get("email").getAsString(), r.get("access_token").getAsString());
        s.setBankAccount(false);
        s.setPayment(false);
        s.setMobileNumber("");
        s.setCountryCode("");
        s.setMobileVerified(false);
        s.setLicenseVerified(0);
        return r;
    }

    static String id(JsonObject login) { return login.getAsJsonObject("user").get("id").getAsString(); }

    static String token(JsonObject login) { return login.get("access_token").getAsString(); }
}
