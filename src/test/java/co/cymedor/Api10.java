package co.cymedor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.Constants;

import static org.robolectric.Shadows.shadowOf;

/** Issue 10's setup: users, cars and bookings made through the server replacement's own routes, as the app's screens make them. */
final class Api10 {
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** POSTs a form to a route of the server replacement, as the app's forms post, and returns its JSON answer (a refusal too). */
    static JsonObject post(String path, String token, String... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("lang", "en");
            if (token != null) c.setRequestProperty("access-token", token);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** Registers a user with a mobile number and logs in: {id, token, first name}. */
    static String[] user(String first) {
        int n = SEQ.incrementAndGet();
        String email = first.toLowerCase() + n + "." + System.nanoTime() + "@i10.test";
        JsonObject r = post("users/register", null, "email", email, "password", "secret1", "first_name", first, "last_name", "T" + n);
        String id = r.getAsJsonObject("user").get("id").getAsString(), token = r.get("access_token").getAsString();
        post("users/verify-mobile", token, "user_id", id, "mobile_number", "81" + System.nanoTime() % 10000000, "mobile_country_code", "66");
        r = post("users/login", null, "email", email, "password", "secret1");
        return new String[]{id, r.get("access_token").getAsString(), first};
    }

    /** Adds a Toyota Camry for the owner and lists it, as the admin's approval would. */
    static String car(String[] owner) {
        JsonObject r = post("cars/add", owner[1], "user_id", owner[0], "vehicle_type_id", "1", "make_id", "1", "model_id", "101",
                "year_made", "2018", "total_seats", "5", "estimated_value", "500000", "transmission", "Automatic");
        String carId = r.get("car_id").getAsString();
        stubserver.Cars.setStatus(carId, "listed", null);
        return carId;
    }

    /** Saves the renter's card and books the car for two days from the given day ahead; returns the booking id. */
    static String book(String[] renter, String carId, int daysAhead) {
        post("users/update-card-information", renter[1], "user_id", renter[0], "token_id", "tokn_" + renter[0], "last_digits", "4242");
        long from = System.currentTimeMillis() / 1000 / 86400 * 86400 + daysAhead * 86400L + 36000;
        JsonObject r = post("booking", renter[1], "user_id", renter[0], "car_id", carId, "from_date", String.valueOf(from),
                "to_date", String.valueOf(from + 2 * 86400), "message", "Hello from " + renter[2]);
        if (r.get("error").getAsBoolean()) throw new IllegalStateException(r.toString());
        return r.get("booking_id").getAsString();
    }

    /** Stores the session as ActivityLogin does after users/login. */
    static void session(Context context, String[] u) {
        SessionManager s = new SessionManager(context);
        s.setLoggedIn(true);
        s.setUserDetail(u[0], u[2], "T", u[2] + "@i10.test", u[1]);
        s.setMobileNumber("81" + u[0]);
        s.setCountryCode("66");
    }

    /** The device's task list: one task with the given base activity and size (what isAppClosed and the push handler read). */
    static void task(Context context, Class<?> base, int activities) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.baseActivity = new ComponentName(context, base);
        t.topActivity = t.baseActivity;
        t.numActivities = activities;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
    }
}
