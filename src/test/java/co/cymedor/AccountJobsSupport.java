package co.cymedor;

import android.content.Context;

import com.google.gson.JsonObject;


import co.cymedor.Utils.SessionManager;

/** Set-up for the account jobs (J10-J14): users made on the server replacement as the app's forms post them. */
final class AccountJobsSupport {
    private static int seq;

    /** Registers a new user with a unique email; returns the server's login answer. */
    static JsonObject register(String first, String last) throws Exception {
        String email = first.toLowerCase() + "." + (++seq) + "." + System.nanoTime() + "@mail.example";
        JsonObject r = Api10.post("users/register", null, "first_name", first, "last_name", last, "email", email, "password", "secret1");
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
