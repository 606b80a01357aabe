package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import co.cymedor.Activity.ActivityBookingDetail;
import co.cymedor.Activity.ActivityConfirm;
import co.cymedor.Activity.ActivityThankYou;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Fragment.BookingFragment;
import co.cymedor.Fragment.RentACarFragment;
import co.cymedor.Utils.SessionManager;
import host.AppHost;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.Cars;
import stubserver.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19 (book a car) and J20 (my rentals), run through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class BookingJobsTest {
    static { AppHost.startServer(); }

    private static final OkHttpClient HTTP = new OkHttpClient();

    @Test
    public void j19BookACarWithDeliveryAndCouponThenSelectMore() throws Exception {
        String[] owner = user("Olga");
        String car1 = car(owner[2], "1", "101", false), car2 = car(owner[2], "2", "202", false);
        String[] renter = user("Rita");
        login(renter, true);
        long from = dayFromNow(10), to = dayFromNow(12);

        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car1)
                .putExtra("from_date", from).putExtra("to_date", to));
        AppHost.screenshot(detail, "j19_1_terms");
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.tv_ok).performClick();
        AppHost.screenshot(detail, "j19_2_booking_detail");
        detail.findViewById(R.id.rl_delivery).performClick();
        AutoCompleteTextView address = detail.findViewById(R.id.et_delivery_address);
        long t = SystemClock.uptimeMillis();
        address.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        address.setText("Siam Paragon");
        Thread.sleep(1500);
        AppHost.idle(2000);
        System.out.println("T " + ShadowToast.getTextOfLatestToast());
        System.out.println("popup " + address.isPopupShowing() + " adapter " + address.getAdapter() + " " + (address.getAdapter()==null?-1:address.getAdapter().getCount()));
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(address, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ((EditText) detail.findViewById(R.id.et_message)).setText("Hello, I need the car for a trip");
        detail.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1500);
        AppHost.screenshot(detail, "j19_3_booking_detail_filled");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Activity confirm = AppHost.next(detail);
        AppHost.idle(2000);
        AppHost.screenshot(confirm, "j19_4_confirm");
        System.out.println(text(confirm, R.id.tv_book_total) + " " + text(confirm, R.id.tv_payment_method) + " " + text(confirm, R.id.tv_delivery_fee));
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("WELCOME10");
        confirm.findViewById(R.id.btn_apply).performClick();
        AppHost.idle(1500);
        AppHost.screenshot(confirm, "j19_5_confirm_coupon");
        System.out.println(text(confirm, R.id.tv_book_total) + " " + text(confirm, R.id.tv_discount) + " " + text(confirm, R.id.tv_delivery_fee));
        confirm.findViewById(R.id.tv_confirm).performClick();
        AppHost.idle(1500);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Activity thanks = AppHost.next(confirm);
        AppHost.idle(1500);
        AppHost.screenshot(thanks, "j19_6_thank_you");
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.tv_selectMore).performClick();
        Activity select = AppHost.next(thanks);
        AppHost.idle(2000);
        AppHost.screenshot(select, "j19_7_select_more");
        RecyclerView list = select.findViewById(R.id.rv_morevehicle);
        System.out.println("more count " + list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.iv_vehicle_image).performClick();
        Activity detail2 = AppHost.next(select);
        AppHost.idle(1500);
        AppHost.screenshot(detail2, "j19_8_more_detail");
        System.out.println(text(detail2, R.id.tv_pickup_time) + " " + text(detail2, R.id.tv_return_time) + " " + text(detail2, R.id.tv_vehicle_name));
        detail2.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1500);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Activity confirm2 = AppHost.next(detail2);
        AppHost.idle(2000);
        AppHost.screenshot(confirm2, "j19_9_more_confirm");
        System.out.println(text(confirm2, R.id.tv_book_total) + " " + text(confirm2, R.id.tv_discount) + " " + text(confirm2, R.id.edt_coupen));
        confirm2.findViewById(R.id.tv_confirm).performClick();
        AppHost.idle(1500);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Activity thanks2 = AppHost.next(confirm2);
        AppHost.idle(1500);
        AppHost.screenshot(thanks2, "j19_10_thank_you");
        System.out.println(thanks2);
        JsonObject rentals = post("booking/my-rentals", renter[2], "user_id", renter[1]);
        System.out.println(rentals);
    }

    @Test
    public void j20MyRentalsListCancelAndReview() throws Exception {
        String[] owner = user("Omar");
        String car1 = car(owner[2], "3", "301", false), car2 = car(owner[2], "4", "402", false);
        String[] renter = user("Rosa");
        login(renter, true);
        String b1 = post("booking", renter[2], "car_id", car1, "user_id", renter[1], "from_date", String.valueOf(dayFromNow(5) / 1000 + 60000),
                "to_date", String.valueOf(dayFromNow(7) / 1000), "delivery_option", "0", "message", "Hi").get("booking_id").getAsString();
        String b2 = post("booking", renter[2], "car_id", car2, "user_id", renter[1], "from_date", String.valueOf(dayFromNow(8) / 1000 + 60000),
                "to_date", String.valueOf(dayFromNow(9) / 1000), "delivery_option", "0", "message", "Hi").get("booking_id").getAsString();

        Activity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rl_tab_booking).performClick();
        AppHost.idle(3000);
        AppHost.screenshot(main, "j20_1_bookings_tab");
        ListView rentals = rentACar(main).getView().findViewById(R.id.lv_notification);
        System.out.println("rows " + rentals.getAdapter().getCount());
        rentals.performItemClick(null, 1, 0);
        Activity rental = AppHost.next(main);
        AppHost.idle(1500);
        AppHost.screenshot(rental, "j20_2_my_rental");
        System.out.println(text(rental, R.id.tv_status) + " " + text(rental, R.id.tv_total) + " " + text(rental, R.id.tv_title_name));
        rental.findViewById(R.id.tv_cancel_booking).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.tv_ok).performClick();
        System.out.println("err " + ((EditText) reason.findViewById(R.id.et_reason)).getError());
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Plans changed");
        reason.findViewById(R.id.tv_ok).performClick();
        AppHost.idle(1500);
        AppHost.screenshot(rental, "j20_3_cancelled");
        System.out.println(text(rental, R.id.tv_status) + " " + post("booking/my-rentals", renter[2], "user_id", renter[1]));
        rental.finish();
        AppHost.idle(1500);
        AppHost.screenshot(main, "j20_4_bookings_tab");
        System.out.println("rows " + rentals.getAdapter().getCount());
    }

    // ---- setup through the server's own routes, as the app's screens would send them

    /** The bookings tab's first page, as the tab built it. */
    static Fragment rentACar(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof BookingFragment) for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof RentACarFragment) return c;
        throw new AssertionError("no RentACarFragment");
    }

    static Activity start(Class<? extends Activity> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        AppHost.idle(1500);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

    static JsonObject post(String path, String token, RequestBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(System.getProperty("cymedor.base_url") + path).post(body);
        if (token != null) b.header("access-token", token);
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    static JsonObject post(String path, String token, String... kv) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        JsonObject o = post(path, token, f.build());
        assertTrue(path + ": " + o, !o.get("error").getAsBoolean());
        return o;
    }

    /** Registers a user with a saved card: {name, id, token}. */
    static String[] user(String name) throws Exception {
        JsonObject o = post("users/register", null, "email", name + System.nanoTime() + "@mail.example", "password", "secret1",
                "first_name", name, "last_name", "Tester");
        String id = o.getAsJsonObject("user").get("id").getAsString(), token = o.get("access_token").getAsString();
        Map<String, Object> card = new HashMap<>();
        card.put("last_digits", "4242");
        Users.cardToken("tokn_" + id, card);
        post("users/update-card-information", token, "user_id", id, "token_id", "tokn_" + id, "user_address", "1 Main Rd");
        return new String[]{name, id, token};
    }

    /** Stores the session as ActivityLogin does after a login. */
    static void login(String[] u, boolean card) {
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.setLanguage("en");
        s.setLoggedIn(true);
        s.setUserDetail(u[1], u[0], "Tester", u[0] + "@mail.example", u[2]);
        s.setPayment(card);
        s.setMobileNumber("0812345678");
        s.setMobileVerified(true);
        s.setLicenseVerified(1);
    }

    /** Lists a car through the listing steps, delivering at 20 per 10 km; the admin's approval makes it "listed". */
    static String car(String ownerToken, String make, String model, boolean instant) throws Exception {
        String id = post("cars/add", ownerToken, "make_id", make, "model_id", model, "vehicle_type_id", "1", "estimated_value", "500000",
                "year_made", "2019", "total_seats", "5", "transmission", "Automatic").get("car_id").getAsString();
        post("V2/cars/update-car", ownerToken, "car_id", id, "step", "2", "loc_lat", "13.7563", "loc_lon", "100.5018",
                "address", "Democracy Monument, Bangkok", "car_plate_number", "AB 12" + id, "pickup_instruction", "Call me at the gate");
        post("V2/cars/update-car", ownerToken, "car_id", id, "step", "3", "feature_id[0]", "1", "description", "Clean car");
        post("V2/cars/update-car", ownerToken, "car_id", id, "step", "4", "availability_type", "Everyday");
        post("V2/cars/update-car", ownerToken, "car_id", id, "step", "5", "enable_custom_price", "0");
        post("V2/cars/update-car", ownerToken, new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("car_id", id)
                .addFormDataPart("step", "6").addFormDataPart("photo[0]", "car.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build());
        post("V2/cars/update-car", ownerToken, "car_id", id, "step", "7", "is_instant_booking_enabled", instant ? "1" : "0");
        post("cars/update-delivery-option", ownerToken, "car_id", id, "offers_delivery", "1", "delivery_fee", "20");
        Cars.setStatus(id, "listed", null);
        return id;
    }
}
