package co.cymedor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.CalendarData;
import co.cymedor.model.VehicleSearchModel;
import co.cymedor.Utils.Constants;
import host.AppHost;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test setup for the search area: users and listed cars made through the server's own routes, as the app's screens make them. */
final class SearchFixtures {
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** A small blue PNG. */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQq7iDFTEMLQkA9VVcgUEvJ4sAAAAASUVORK5CYII=", 0);

    static JsonObject post(String path, String token, Map<String, String> files, String... kv) throws Exception {
        JsonObject o;
        if (files == null) o = Api10.post(path, token, kv);
        else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < kv.length; i += 2) form.addFormDataPart(kv[i], kv[i + 1]);
            for (Map.Entry<String, String> f : files.entrySet())
                form.addFormDataPart(f.getKey(), f.getValue(), RequestBody.create(MediaType.parse("image/png"), PNG));
            Request.Builder r = new Request.Builder().url(Constants.BASE_URL + path).post(form.build()).header("lang", "en");
            if (token != null) r.header("access-token", token);
            try (okhttp3.Response res = HTTP.newCall(r.build()).execute()) {
                o = JsonParser.parseString(res.body().string()).getAsJsonObject();
            }
        }
        if (o.get("error").getAsBoolean()) throw new AssertionError(path + ": " + o);
        return o;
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

    /** Taps the view and starts the screen it asks for: {the screen, the intent that asked for it}. */
    static Object[] open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent asked = shadowOf(from).peekNextStartedActivity();
        return new Object[]{AppHost.next(from), asked};
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    static void back(Activity to, Object[] opened) {
        Activity done = (Activity) opened[0];
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult((Intent) opened[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The device: location permission and a GPS fix here, English chosen on the first run. */
    static void device(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        new SessionManager(app).setLanguage("en");
    }

    /** MainActivity as the launcher opens it after the first run: its search tab, at this device position. */
    static Activity openSearchTab(double lat, double lon) {
        device(lat, lon);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1500);
        return main;
    }

    static void until(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppHost.idle(500);
        assertTrue("timed out", done.getAsBoolean());
    }

    static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((VehicleSearchModel) list.getAdapter().getItem(i)).getVehicleId());
        return out;
    }

    @SuppressWarnings("unchecked")
    static String name(ListView list, int i) {
        return ((HashMap<String, String>) list.getAdapter().getItem(i)).get("name");
    }

    /** Taps the cell of this day of the month shown (the grid starts with the last days of the month before). */
    static void tapDay(Activity calendar, int dayOfMonth) {
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        int i = 0;
        Calendar c = Calendar.getInstance();
        do c.setTime(((CalendarData) grid.getAdapter().getItem(i++)).getDate()); while (c.get(Calendar.DAY_OF_MONTH) != 1);
        i += dayOfMonth - 2;
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(map);
    }

    static List<String> listOf(String... s) {
        return java.util.Arrays.asList(s);
    }
}
