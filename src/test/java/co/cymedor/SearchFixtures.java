package co.cymedor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

import co.cymedor.Utils.SessionManager;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Test setup for the search area: users and listed cars made through the server's own routes, as the app's screens make them. */
final class SearchFixtures {
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** A small blue PNG. */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQq7iDFTEMLQkA9VVcgUEvJ4sAAAAASUVORK5CYII=", 0);

    static JsonObject post(String path, String token, Map<String, String> files, String... kv) throws Exception {
        RequestBody body;
        if (files == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
            body = form.build();
        } else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < kv.length; i += 2) form.addFormDataPart(kv[i], kv[i + 1]);
            for (Map.Entry<String, String> f : files.entrySet())
                form.addFormDataPart(f.getKey(), f.getValue(), RequestBody.create(MediaType.parse("image/png"), PNG));
            body = form.build();
        }
        Request.Builder r = new Request.Builder().url(System.getProperty("cymedor.base_url") + path).post(body).header("lang", "en");
        if (token != null) r.header("access-token", token);
        try (okhttp3.Response res = HTTP.newCall(r.build()).execute()) {
            JsonObject o = JsonParser.parseString(res.body().string()).getAsJsonObject();
            if (o.get("error").getAsBoolean()) throw new AssertionError(path + ": " + o);
            return o;
        }
    }

    /** Registers a new user ("first","last"): {user_id, token}. */
    static String[] user(String first, String last) throws Exception {
        JsonObject o = post("users/register", null, null, "email", UUID.randomUUID() + "@search.test", "password", "secret1",
                "first_name", first, "last_name", last);
        return new String[]{o.getAsJsonObject("user").get("id").getAsString(), o.get("access_token").getAsString()};
    }

    /** The user's session stored the way ActivityLogin stores it. */
    static void login(Context context, String[] user, boolean mobileVerified, int licence) {
        SessionManager s = new SessionManager(context);
        s.setUserDetail(user[0], "Rita", "Renter", "rita@search.test", user[1]);
        s.setLoggedIn(true);
        s.setMobileVerified(mobileVerified);
        s.setLicenseVerified(licence);
    }

    /**
     * Lists a car of owner {user_id, token} through the listing steps and the admin's approval:
     * make/model/type ids, estimated value, transmission, position, daily custom price (0: the estimate),
     * feature ids, delivery fee (0: none), instant booking. Returns the car id.
     */
    static String car(String[] owner, String make, String model, String type, long value, String transmission, double lat,
                      double lon, long customPrice, String[] features, long deliveryFee, boolean instant) throws Exception {
        String t = owner[1], inst = instant ? "1" : "0";
        String id = post("cars/add", t, null, "make_id", make, "model_id", model, "vehicle_type_id", type, "estimated_value",
                String.valueOf(value), "year_made", "2019", "total_seats", "5", "transmission", transmission, "mileage_used", "10000",
                "is_instant_booking_enabled", inst).get("car_id").getAsString();
        post("V2/cars/update-car", t, null, "car_id", id, "step", "2", "loc_lat", String.valueOf(lat), "loc_lon", String.valueOf(lon),
                "address", "Test Rd " + id, "car_plate_number", "TS " + id, "pickup_instruction", "At the gate");
        String[] step3 = new String[4 + 2 * features.length];
        step3[0] = "car_id"; step3[1] = id; step3[2] = "step"; step3[3] = "3";
        for (int i = 0; i < features.length; i++) { step3[4 + 2 * i] = "feature_id[" + i + "]"; step3[5 + 2 * i] = features[i]; }
        post("V2/cars/update-car", t, null, concat(step3, "description", "A clean car"));
        if (customPrice > 0)
            post("V2/cars/update-car", t, null, "car_id", id, "step", "5", "enable_custom_price", "1", "custom_price",
                    String.valueOf(customPrice), "custom_price_week", String.valueOf(6 * customPrice), "custom_price_month",
                    String.valueOf(25 * customPrice));
        post("V2/cars/update-car", t, java.util.Collections.singletonMap("photo[0]", "front.png"), "car_id", id, "step", "6");
        if (deliveryFee > 0)
            post("cars/update-delivery-option", t, null, "car_id", id, "offers_delivery", "1", "delivery_fee", String.valueOf(deliveryFee));
        post("V2/cars/update-car", t, null, "car_id", id, "step", "7", "is_instant_booking_enabled", inst);
        stubserver.Cars.setStatus(id, "listed", null);
        return id;
    }

    private static String[] concat(String[] a, String... b) {
        String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
