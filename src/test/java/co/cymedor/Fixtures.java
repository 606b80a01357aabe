package co.cymedor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.SplashScreenActivity;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.CalendarData;
import co.cymedor.model.VehicleSearchModel;
import co.cymedor.retrofit.model.SearchResponse;
import host.AppHost;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' one helper. Users, cars and bookings are made through the server replacement's routes,
 * sent as the app's screens send them; a login is stored as ActivityLogin stores the server's answer;
 * and the steps drive the screens and wait for their answers.
 */
final class Fixtures {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A user the server holds: its id, access token, email and password. */
    static final class User {
        final String id, token, email, password;

        User(String id, String token, String email, String password) {
            this.id = id;
            this.token = token;
            this.email = email;
            this.password = password;
        }
    }

    // ---- the server

    /**
     * POSTs the key/value pairs to BASE_URL + path as a form, or as multipart with a small PNG under each
     * name in files; returns the JSON answer, a refusal too.
     */
    static JsonObject post(String path, String token, Map<String, String> files, String... kv) {
        RequestBody body;
        if (files == null) {
            okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
            body = form.build();
        } else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < kv.length; i += 2) form.addFormDataPart(kv[i], kv[i + 1]);
            for (Map.Entry<String, String> f : files.entrySet())
                form.addFormDataPart(f.getKey(), f.getValue(), RequestBody.create(MediaType.parse("image/png"), png(Color.BLUE)));
            body = form.build();
        }
        Request.Builder r = new Request.Builder().url(Constants.BASE_URL + path).post(body).header("lang", "en");
        if (token != null) r.header("access-token", token);
        try (okhttp3.Response res = HTTP.newCall(r.build()).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    static JsonObject post(String path, String token, String... kv) {
        return post(path, token, null, kv);
    }

    /** The answer, failing the test when the server refused. */
    static JsonObject ok(JsonObject answer) {
        assertTrue(String.valueOf(answer), !answer.get("error").getAsBoolean());
        return answer;
    }

    /** Registers a user as ActivityRegister does. */
    static User register(String first, String email, String password) {
        JsonObject r = ok(post("users/register", null, "first_name", first, "last_name", "Tester", "email", email, "password", password));
        return new User(r.getAsJsonObject("user").get("id").getAsString(), r.get("access_token").getAsString(), email, password);
    }

    /** Registers a user with an email of its own and the password "secret1". */
    static User register(String first) {
        return register(first, first.toLowerCase() + SEQ.incrementAndGet() + "." + System.nanoTime() + "@mail.example", "secret1");
    }

    /** A user who can list and book: registered, with a verified mobile number and, if asked, a saved card. */
    static User user(String first, boolean card) {
        User u = register(first);
        mobile(u, String.format("07%08d", SEQ.incrementAndGet()), true);
        if (card) card(u);
        return u;
    }

    static User user(String first) {
        return user(first, true);
    }

    /** Sends the number as ActivityVerifyNumber does and, if verified, the code the server sent, as ActivityMobileVerification does. */
    static void mobile(User u, String number, boolean verified) {
        ok(post("users/verify-mobile", u.token, "user_id", u.id, "mobile_number", number, "mobile_country_code", "+66"));
        if (verified) ok(post("users/verify-mobile-code", u.token, "user_id", u.id, "mobile_verification_code", stubserver.Users.lastCode(number)));
    }

    /** Saves a Visa card as ActivityPaymentNew does, with the token the payment gateway gives for it. */
    private static void card(User u) {
        Map<String, Object> card = new HashMap<>();
        card.put("last_digits", "4242");
        card.put("brand", "Visa");
        stubserver.Users.cardToken("tokn_" + u.id, card);
        ok(post("users/update-card-information", u.token, "user_id", u.id, "token_id", "tokn_" + u.id, "user_address", "1 Main Rd"));
    }

    /** Logs in and stores the server's answer in the session as ActivityLogin does; English is the chosen language. */
    static SessionManager login(User u) {
        JsonObject r = ok(post("users/login", null, "email", u.email, "password", u.password)), user = r.getAsJsonObject("user");
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.setLanguage("en");
        s.setLoggedIn(true);
        s.setUserDetail(user.get("id").getAsString(), user.get("first_name").getAsString(), user.get("last_name").getAsString(),
                user.get("email").getAsString(), r.get("access_token").getAsString());
        s.setBankAccount(user.get("deposite_info_updated").getAsInt() == 1);
        s.setPayment(user.get("payment_info_updated").getAsInt() == 1);
        s.setMobileNumber(user.get("mobile_number").getAsString());
        s.setCountryCode(user.get("mobile_country_code").getAsString());
        s.setMobileVerified(user.get("mobile_verified").getAsInt() == 1);
        s.setLicenseVerified(user.get("licence_verified").getAsInt());
        return s;
    }

    /** The listing screens' fields, with what a test gives in place of the defaults. */
    private static Map<String, String> carFields(String... given) {
        Map<String, String> f = new HashMap<>();
        String[] defaults = {"make_id", "1", "model_id", "101", "vehicle_type_id", "1", "estimated_value", "500000", "transmission", "Automatic",
                "loc_lat", "13.7563", "loc_lon", "100.5018", "address", "Democracy Monument, Bangkok", "car_plate_number", "",
                "pickup_instruction", "Call me at the gate", "feature_id", "1", "description", "Clean car", "custom_price", "0",
                "photos", "1", "delivery_fee", "0", "is_instant_booking_enabled", "0"};
        for (String[] kv : new String[][]{defaults, given}) for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        return f;
    }

    /**
     * A car of the owner, sent through listing steps 1 to `steps` as the listing screens send them, with the
     * given fields in place of the defaults: "feature_id" takes a comma list; "custom_price" above 0 turns
     * the custom price on (a week at 6 days, a month at 25); "photos" is how many step 6 uploads; a
     * "delivery_fee" above 0 offers delivery as the car's delivery screen does.
     */
    static String car(User owner, int steps, String... given) {
        Map<String, String> f = carFields(given);
        String instant = f.get("is_instant_booking_enabled");
        String id = ok(post("cars/add", owner.token, "user_id", owner.id, "make_id", f.get("make_id"), "model_id", f.get("model_id"),
                "vehicle_type_id", f.get("vehicle_type_id"), "estimated_value", f.get("estimated_value"), "year_made", "2019", "total_seats", "5",
                "transmission", f.get("transmission"), "mileage_used", "0-10,000 km", "is_instant_booking_enabled", instant)).get("car_id").getAsString();
        String[] features = f.get("feature_id").split(",");
        String[] step3 = new String[2 * features.length + 2];
        for (int i = 0; i < features.length; i++) { step3[2 * i] = "feature_id[" + i + "]"; step3[2 * i + 1] = features[i]; }
        step3[step3.length - 2] = "description";
        step3[step3.length - 1] = f.get("description");
        long price = Long.parseLong(f.get("custom_price"));
        Map<String, String> photos = new HashMap<>();
        for (int i = 0; i < Integer.parseInt(f.get("photos")); i++) photos.put("photo[" + i + "]", "car_" + i + ".png");
        String plate = f.get("car_plate_number").isEmpty() ? "AB " + id : f.get("car_plate_number");
        String[][] stepFields = {{"loc_lat", f.get("loc_lat"), "loc_lon", f.get("loc_lon"), "address", f.get("address"), "car_plate_number", plate,
                "pickup_instruction", f.get("pickup_instruction")}, step3, {"availability_type", "Everyday"},
                price > 0 ? new String[]{"enable_custom_price", "1", "custom_price", "" + price, "custom_price_week", "" + 6 * price,
                        "custom_price_month", "" + 25 * price} : new String[]{"enable_custom_price", "0"},
                {}, {"is_instant_booking_enabled", instant}};
        for (int step = 2; step <= steps; step++) {
            String[] kv = java.util.Arrays.copyOf(new String[]{"user_id", owner.id, "car_id", id, "step", "" + step}, 6 + stepFields[step - 2].length);
            System.arraycopy(stepFields[step - 2], 0, kv, 6, stepFields[step - 2].length);
            ok(post("V2/cars/update-car", owner.token, step == 6 ? photos : null, kv));
        }
        if (!f.get("delivery_fee").equals("0"))
            ok(post("cars/update-delivery-option", owner.token, "user_id", owner.id, "car_id", id, "offers_delivery", "1", "delivery_fee", f.get("delivery_fee")));
        return id;
    }

    /** A car through all seven steps, then approved by the admin: "listed". */
    static String listed(User owner, String... given) {
        String id = car(owner, 7, given);
        stubserver.Cars.setStatus(id, "listed", null);
        return id;
    }

    /** A booking as ActivityConfirm sends it, from 16:31 on the day `from` days ahead to midnight of day `to`. */
    static String book(User renter, String car, int from, int to) {
        return ok(post("booking", renter.token, "car_id", car, "user_id", renter.id, "from_date", String.valueOf(dayFromNow(from) / 1000 + 59460),
                "to_date", String.valueOf(dayFromNow(to) / 1000), "delivery_option", "0", "message", "Hi")).get("booking_id").getAsString();
    }

    /** The booking as the renter's rental screen reads it. */
    static JsonObject booking(User renter, String id) {
        return ok(post("booking/my-rentACar-details", renter.token, "user_id", renter.id, "booking_id", id)).getAsJsonObject("data");
    }

    /** Midnight of the day n days from today, in ms, as the calendar hands it on. */
    static long dayFromNow(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- the device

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

    /** Location permission and a GPS fix here; English chosen on the first run. */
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

    /** The device's task list: one task whose base and top are the given screen, with this many screens. */
    static void task(ComponentName base, int activities) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.baseActivity = base;
        t.topActivity = base;
        t.numActivities = activities;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
    }

    static void task(Class<? extends Activity> base, int activities) {
        task(new ComponentName(RuntimeEnvironment.getApplication(), base), activities);
    }

    /** PNG photos written for the run, in a media store that lists just them. */
    static File[] photos(int n) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera" + System.nanoTime());
        dir.mkdirs();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = new File(dir, "car_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(files[i])) { out.write(png(i % 2 == 0 ? Color.RED : Color.BLUE)); }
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

    /** A 64 x 48 PNG of one colour. */
    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ---- the screens

    /** The screen built and shown with this intent, its first answers in. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        AppHost.idle(1500);
        return a;
    }

    /** MainActivity with this tab tapped. */
    static MainActivity tab(int tabId) {
        MainActivity main = start(MainActivity.class, new Intent());
        tap(main, tabId);
        AppHost.idle(1500);
        return main;
    }

    /** The bookings tab's "My car rentals" page. */
    static MainActivity carRentalsTab() {
        MainActivity main = tab(R.id.rl_tab_booking);
        tap(main, R.id.tv_my_car_rentals);
        AppHost.idle(1500);
        return main;
    }

    /** MainActivity as the launcher opens it after the first run: its search tab, at this device position. */
    static MainActivity searchTab(double lat, double lon) {
        device(lat, lon);
        return start(MainActivity.class, new Intent());
    }

    /** The main pager's page. */
    static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.non_swipeable_view_pager)).getCurrentItem();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view, then starts the screen it asked for and lets it load. */
    static Activity open(Activity from, int id) {
        tap(from, id);
        Activity next = AppHost.next(from);
        AppHost.idle(1500);
        return next;
    }

    /** The screen the given one starts, once it has started one, with its first answers in. */
    static Activity next(Activity from) {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = AppHost.next(from)) != null);
        AppHost.idle(1000);
        return next[0];
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    static void back(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A step taken on a screen. */
    interface Step {
        void on(Activity screen) throws Exception;
    }

    /** Opens the picker the view starts for a result, lets `act` choose in it, and hands its result back. */
    static void pick(Activity from, int id, Step act) throws Exception {
        Activity picker = open(from, id);
        act.on(picker);
        AppHost.idle(1500);
        back(from, picker);
    }

    /** Taps row `pos` of the list in the dialog shown last (the year, seat and mileage choosers). */
    static void chooseInDialog(int pos) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_year);
        lv.performItemClick(null, pos, pos);
    }

    /** The list (lv_notification) of the given fragment, among the activity's fragments and theirs, once it has a view. */
    static ListView list(FragmentActivity a, Class<? extends Fragment> type) {
        Fragment[] f = new Fragment[1];
        until(() -> (f[0] = find(a.getSupportFragmentManager().getFragments(), type)) != null && f[0].getView() != null);
        return f[0].getView().findViewById(R.id.lv_notification);
    }

    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The car ids of the search list, in its order. */
    static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((VehicleSearchModel) list.getAdapter().getItem(i)).getVehicleId());
        return out;
    }

    /** The name of row i of the places suggestions. */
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

    /** The markers on the map stand-in. */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(map);
    }

    /** Taps the row of this car in the my-cars list. */
    static void tapCar(Activity main, String id) {
        ListView lv = main.findViewById(R.id.lv_list_car);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (String.valueOf(((SearchResponse.Result) lv.getAdapter().getItem(i)).getId()).equals(id)) {
                lv.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("car " + id + " not in my cars");
    }

    /** A MasterCard typed into the card form of ActivityInstantBooking or ActivityPaymentNew. */
    static void fillCard(Activity a) {
        type(a, R.id.et_name, "Ann Owner");
        type(a, R.id.et_credit_card_number, "5555555555554444");
        type(a, R.id.et_security_code, "321");
        type(a, R.id.et_post_code, "10110");
        type(a, R.id.et_city, "Bangkok");
        type(a, R.id.et_fullAddress, "1 Sukhumvit Rd");
        ((Spinner) a.findViewById(R.id.spinner_month)).setSelection(6, true);
        ((Spinner) a.findViewById(R.id.spinner_year)).setSelection(3, true);
        AppHost.idle(500);
    }

    /** Idles the main looper, letting the server's answers in, until done; fails after about 15 s. */
    static void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 150);
            AppHost.idle(500);
        }
    }

    /** Waits until no progress dialog shows: the server call behind it has answered. */
    static void settle() {
        AppHost.idle(200);
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
        AppHost.idle(200);
    }

    /** Runs the main looper task by task until this progress view shows: a request is on its way, its answer not yet in. */
    static void sent(android.view.View progress) throws InterruptedException {
        for (int i = 0; progress.getVisibility() != android.view.View.VISIBLE; i++) {
            assertTrue("never sent", i < 1000);
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
    }

    /** The device's network on or off, as the app's connectivity check reads it. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
