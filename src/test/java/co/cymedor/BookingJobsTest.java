package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import co.cymedor.Activity.ActivityBookingDetail;
import co.cymedor.Activity.ActivityConfirm;
import co.cymedor.Activity.ActivityThankYou;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MyRentalActivity;
import co.cymedor.Fragment.BookingFragment;
import co.cymedor.Fragment.RentACarFragment;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.model.RentACarResponse;
import co.cymedor.views.customrating.CustomRatingBar;
import co.cymedor.Utils.Constants;
import host.AppHost;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.Bookings;
import stubserver.Cars;
import stubserver.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 (book a car) and J20 (my rentals), run through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class BookingJobsTest {
    static { AppHost.startServer(); }

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** J19: dates from the calendar, delivery to a picked place, a coupon, the saved card; then "select more" books a second car for the same dates. */
    @Test
    public void j19BookACarWithDeliveryAndCouponThenSelectMore() throws Exception {
        stubserver.Cars.reset();   // "select more" offers every free car on the server: only this test's two
        stubserver.Bookings.reset();
        String[] owner = user("Olga");
        String car1 = car(owner[2], "1", "101", false), car2 = car(owner[2], "2", "202", false);
        String[] renter = user("Rita");
        login(renter);
        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car1)
                .putExtra("from_date", dayFromNow(10)).putExtra("to_date", dayFromNow(12)));
        until(() -> !text(detail, R.id.tv_vehicle_name).isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();   // booking terms
        AppHost.screenshot(detail, "j19_1_booking_detail");
        assertEquals("Toyota Camry (2019)", text(detail, R.id.tv_vehicle_name));
        detail.findViewById(R.id.rl_delivery).performClick();
        pickPlace(detail, "Siam Paragon");
        ((EditText) detail.findViewById(R.id.et_message)).setText("Hello, I need the car for a trip");
        detail.findViewById(R.id.tv_next).performClick();

        Activity confirm = nextOf(detail);
        until(() -> text(confirm, R.id.tv_payment_method).equals("4242"));   // price, then the saved card
        AppHost.screenshot(confirm, "j19_2_confirm");
        assertEquals("(3.7 Km x ฿20.0/10Km)", text(confirm, R.id.tv_delivery_calc));
        assertEquals("฿2308.42", text(confirm, R.id.tv_book_total));   // (1800 + 300 + 7.40 + 50) + 7% tax
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("WELCOME10");
        confirm.findViewById(R.id.btn_apply).performClick();
        until(() -> text(confirm, R.id.tv_discount).equals("10%"));
        AppHost.screenshot(confirm, "j19_3_confirm_coupon");
        assertEquals("(3.7 Km x ฿20.0/10Km)", text(confirm, R.id.tv_delivery_calc));
        assertEquals("฿2115.82", text(confirm, R.id.tv_book_total));  // 180 off the rent, delivery kept
        confirm.findViewById(R.id.tv_confirm).performClick();

        Activity thanks = nextOf(confirm);
        assertTrue(thanks instanceof ActivityThankYou);
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_carlist) != null);
        AppHost.screenshot(thanks, "j19_4_thank_you");
        Dialog pending = ShadowDialog.getLatestDialog();                    // the pending cars' pictures
        assertEquals(6, ((RecyclerView) pending.findViewById(R.id.rv_carlist)).getAdapter().getItemCount());
        pending.findViewById(R.id.tv_selectMore).performClick();
        Activity more = nextOf(thanks);
        RecyclerView cars = more.findViewById(R.id.rv_morevehicle);
        until(() -> cars.getAdapter() != null);
        AppHost.screenshot(more, "j19_5_select_more");
        assertEquals(1, cars.getAdapter().getItemCount());                  // the booked car is not free any more
        cars.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        cars.layout(0, 0, 720, 1400);
        cars.getChildAt(0).findViewById(R.id.iv_vehicle_image).performClick();
        Activity detail2 = nextOf(more);
        until(() -> !text(detail2, R.id.tv_vehicle_name).isEmpty());
        AppHost.screenshot(detail2, "j19_6_more_detail");
        assertEquals("Honda Civic (2019)", text(detail2, R.id.tv_vehicle_name));
        assertEquals(text(detail, R.id.tv_pickup_time), text(detail2, R.id.tv_pickup_time));
        assertEquals(text(detail, R.id.tv_return_time), text(detail2, R.id.tv_return_time));
        detail2.findViewById(R.id.tv_next).performClick();
        Activity confirm2 = nextOf(detail2);
        until(() -> text(confirm2, R.id.tv_payment_method).equals("4242") && text(confirm2, R.id.tv_discount).equals("10%"));
        AppHost.screenshot(confirm2, "j19_7_more_confirm");
        assertEquals("WELCOME10", text(confirm2, R.id.edt_coupen));         // the coupon carries over
        assertEquals("฿2107.9", text(confirm2, R.id.tv_book_total));
        confirm2.findViewById(R.id.tv_confirm).performClick();
        Activity thanks2 = nextOf(confirm2);
        assertTrue(thanks2 instanceof ActivityThankYou);
        thanks2.findViewById(R.id.tv_next).performClick();                   // Done: back to the tabs, "select more" over
        assertTrue(nextOf(thanks2) instanceof MainActivity);

        JsonArray rentals = post("booking/my-rentals", renter[2], "user_id", renter[1]).getAsJsonArray("result");
        assertEquals(2, rentals.size());
        for (int i = 0; i < 2; i++) {
            JsonObject b = post("booking/my-rentACar-details", renter[2], "user_id", renter[1], "booking_id", rentals.get(i).getAsJsonObject().get("id").getAsString()).getAsJsonObject("data");
            assertEquals("pending", b.get("status").getAsString());
            assertEquals(i == 0 ? "" : "Siam Paragon, 991 Rama I Rd, Pathum Wan, Bangkok 10330, Thailand", b.get("delivery_address").getAsString());
            assertEquals("Hello, I need the car for a trip", b.get("message").getAsString());
            assertEquals(rentals.get(1).getAsJsonObject().get("from_date"), b.get("from_date"));
        }
    }

    /** J19, instant booking: an empty message is refused first; then the booking goes straight to the approved rental. */
    @Test
    public void j19InstantBookingGoesStraightToTheRental() throws Exception {
        String[] owner = user("Ivan");
        String car = car(owner[2], "5", "501", true);
        String[] renter = user("Ines");
        login(renter);
        Activity vehicle = start(ActivityVehicleDetail.class, new Intent().putExtra("vehicle_id", car));   // as a search result opens it
        until(() -> text(vehicle, R.id.tv_book_now).equals("Instant booking"));
        AppHost.screenshot(vehicle, "j19_8_instant_car");
        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(4)).putExtra("to_date", dayFromNow(4)));
        detail.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1500);
        assertEquals("Message required", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppHost.next(detail));
        ((EditText) detail.findViewById(R.id.et_message)).setText("Picking it up at nine");
        detail.findViewById(R.id.tv_next).performClick();
        Activity confirm = nextOf(detail);
        until(() -> text(confirm, R.id.tv_payment_method).equals("4242"));
        assertEquals("฿1177", text(confirm, R.id.tv_book_total));  // one day, 9:00 to 16:29
        confirm.findViewById(R.id.tv_confirm).performClick();
        Activity rental = nextOf(confirm);
        assertTrue(rental instanceof MyRentalActivity);
        until(() -> text(rental, R.id.tv_status).equals("Approved"));
        AppHost.screenshot(rental, "j19_9_instant_rental");
        assertEquals("Approved", text(rental, R.id.tv_status));
        assertTrue(rental.findViewById(R.id.tv_cancel_booking).isEnabled());
        rental.onBackPressed();
        Intent back = org.robolectric.Shadows.shadowOf(rental).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(R.id.rl_tab_booking, back.getIntExtra("fragment_position", 0));
    }

    /** J20: the bookings tab lists the renter's rentals; one is cancelled with a reason (first left empty), another is reviewed once completed. */
    @Test
    public void j20MyRentalsListCancelAndReview() throws Exception {
        String[] owner = user("Omar");
        String car1 = car(owner[2], "3", "301", false), car2 = car(owner[2], "4", "402", false);
        String[] renter = user("Rosa");
        login(renter);
        String b1 = book(renter, car1, 5, 7), b2 = book(renter, car2, 8, 9);

        Activity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rl_tab_booking).performClick();
        until(() -> rentACar(main) != null);
        ListView rentals = rentACar(main).getView().findViewById(R.id.lv_notification);
        until(() -> rentals.getAdapter().getCount() > 0);
        AppHost.idle(2000);                                                  // every load of page 1 in
        AppHost.screenshot(main, "j20_1_bookings_tab");
        assertEquals(2, rentals.getAdapter().getCount());
        assertEquals(b2, ((RentACarResponse.Result) rentals.getItemAtPosition(0)).getId());
        rentals.performItemClick(null, 1, 0);
        Activity rental = nextOf(main);
        until(() -> !text(rental, R.id.tv_total).isEmpty());
        AppHost.screenshot(rental, "j20_2_my_rental");
        assertEquals("Pending", text(rental, R.id.tv_status));
        assertEquals("Omar", text(rental, R.id.tv_sub_title));
        assertEquals("฿2300.5", text(rental, R.id.tv_total));
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:13.7563,100.5018?q=13.7563,100.5018")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(rental.getPackageManager()).addResolveInfoForIntent(geo, maps);
        rental.findViewById(R.id.ll_address).performClick();
        assertEquals(geo.getData(), shadowOf(rental).getNextStartedActivity().getData());

        rental.findViewById(R.id.tv_cancel_booking).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.tv_ok).performClick();
        assertEquals("Enter reason to cancel booking", String.valueOf(((EditText) reason.findViewById(R.id.et_reason)).getError()));
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Plans changed");
        reason.findViewById(R.id.tv_ok).performClick();
        until(() -> text(rental, R.id.tv_status).equals("Cancelled"));
        AppHost.screenshot(rental, "j20_3_cancelled");
        assertEquals("Cancelled", text(rental, R.id.tv_status));
        assertEquals("cancelled", detail(renter, b1).get("status").getAsString());
        assertEquals("Plans changed", detail(renter, b1).get("cancellation_reason").getAsString());
        rental.finish();
        AppHost.idle(3000);
        AppHost.screenshot(main, "j20_4_bookings_tab");
        assertEquals(2, rentals.getAdapter().getCount());
        assertEquals("cancelled", ((RentACarResponse.Result) rentals.getItemAtPosition(1)).getStatus());

        Bookings.setStatus(b2, "completed");
        rentals.performItemClick(null, 0, 0);
        Activity done = nextOf(main);
        until(() -> !text(done, R.id.tv_total).isEmpty());
        assertEquals("Completed", text(done, R.id.tv_status));
        assertTrue(!done.findViewById(R.id.tv_cancel_booking).isEnabled());
        View stars = done.findViewById(R.id.rb_rating);
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
        ((EditText) done.findViewById(R.id.et_review)).setText("Smooth ride, friendly owner");
        done.findViewById(R.id.tv_send_review).performClick();
        until(() -> "Review sent".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.screenshot(done, "j20_5_reviewed");
        assertEquals("Review sent", ShadowToast.getTextOfLatestToast());

        Activity vehicle = start(ActivityVehicleDetail.class, new Intent().putExtra("vehicle_id", car2));
        vehicle.findViewById(R.id.ll_reviews).performClick();
        Activity reviews = nextOf(vehicle);
        ListView list = reviews.findViewById(R.id.lv_reviews);
        until(() -> list.getAdapter() != null);
        AppHost.screenshot(reviews, "j20_6_car_reviews");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Smooth ride, friendly owner", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_description)).getText().toString());

        Activity again = start(MyRentalActivity.class, new Intent().putExtra("booking_id", b2));   // reopened: read-only, 4 stars
        until(() -> !text(again, R.id.tv_total).isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.et_review).getVisibility());
        assertEquals(4f, ((CustomRatingBar) again.findViewById(R.id.rb_rating)).getScore(), 0);
    }

    /** The refusals on the way: an address not picked, dates another renter holds, a wrong coupon, dates taken meanwhile, no card on the server. */
    @Test
    public void bookingRefusesUnpickedAddressTakenDatesWrongCouponAndMissingCard() throws Exception {
        String[] owner = user("Oren"), other = user("Otto"), renter = user("Rene");
        String car = car(owner[2], "6", "601", false);
        book(other, car, 15, 16);
        login(renter);
        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(15)).putExtra("to_date", dayFromNow(17)));
        until(() -> !text(detail, R.id.tv_vehicle_name).isEmpty());
        ((EditText) detail.findViewById(R.id.et_message)).setText("Hello there");
        detail.findViewById(R.id.rl_delivery).performClick();
        detail.findViewById(R.id.tv_next).performClick();
        assertEquals("Invalid delivery address", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.rl_pickup).performClick();
        detail.findViewById(R.id.tv_next).performClick();
        until(() -> "The car is already booked for these dates".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, AppHost.next(detail));

        Activity detail2 = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(20)).putExtra("to_date", dayFromNow(21)));
        until(() -> !text(detail2, R.id.tv_vehicle_name).isEmpty());
        ((EditText) detail2.findViewById(R.id.et_message)).setText("Hello there");
        detail2.findViewById(R.id.tv_next).performClick();
        Activity confirm = nextOf(detail2);
        until(() -> text(confirm, R.id.tv_payment_method).equals("4242"));
        String total = text(confirm, R.id.tv_book_total);
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("NOPE10");
        confirm.findViewById(R.id.btn_apply).performClick();
        until(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(total, text(confirm, R.id.tv_book_total));
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_discount).getVisibility());
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("");
        boolean[] reload = new boolean[1];
        LocalBroadcastManager.getInstance(confirm).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { reload[0] = i.getBooleanExtra("message", false); }
        }, new IntentFilter("date_booked"));
        book(other, car, 20, 21);                                            // taken while the renter looks at the price
        confirm.findViewById(R.id.tv_confirm).performClick();
        until(() -> reload[0]);                                              // calendars left open by earlier tests reload and may toast after it
        assertTrue(ShadowToast.showedToast("The car is already booked for these dates"));
        assertEquals(null, AppHost.next(confirm));

        String[] cardless = user("Nora", false);
        login(cardless);                                                     // the session says a card is saved, the server has none
        Activity confirm2 = start(ActivityConfirm.class, new Intent().putExtra("vehicle_id", car).putExtra("place_id", "")
                .putExtra("from_date", dayFromNow(25) + 59460000L).putExtra("to_date", dayFromNow(26)).putExtra("message", "Hi"));
        until(() -> !text(confirm2, R.id.tv_book_total).isEmpty());
        confirm2.findViewById(R.id.tv_confirm).performClick();
        until(() -> "Please add a credit card before booking".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, AppHost.next(confirm2));
        assertEquals(0, post("booking/my-rentals", cardless[2], "user_id", cardless[1]).getAsJsonArray("result").size());
    }

    /** The rental screen: a cancel the server refuses (the rental is over), the review prompt on back, a review without stars. */
    @Test
    public void rentalRefusesLateCancelAndAsksForStars() throws Exception {
        String[] owner = user("Odin"), renter = user("Rhea");
        String car = car(owner[2], "7", "701", false);
        login(renter);
        String b = book(renter, car, 3, 4);
        Activity rental = start(MyRentalActivity.class, new Intent().putExtra("booking_id", b).putExtra("from", "rental"));
        until(() -> text(rental, R.id.tv_status).equals("Pending"));
        Bookings.setStatus(b, "completed");                                  // time passes while the screen is open
        rental.findViewById(R.id.tv_cancel_booking).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Too late");
        reason.findViewById(R.id.tv_ok).performClick();
        until(() -> "The booking can not be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", text(rental, R.id.tv_status));
        assertEquals("completed", detail(renter, b).get("status").getAsString());

        Activity done = start(MyRentalActivity.class, new Intent().putExtra("booking_id", b).putExtra("from", "rental"));
        until(() -> text(done, R.id.tv_status).equals("Completed"));
        ((EditText) done.findViewById(R.id.et_review)).setText("Fine");
        done.findViewById(R.id.tv_send_review).performClick();
        assertEquals("Rate car", ShadowToast.getTextOfLatestToast());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();   // the device's task: the tabs, then this screen
        task.numActivities = 2;
        task.baseActivity = new ComponentName(done, MainActivity.class);
        shadowOf((ActivityManager) done.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        done.onBackPressed();                                                // first back: the review prompt
        assertTrue(!done.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        done.onBackPressed();
        assertTrue(done.isFinishing());
        assertEquals("", detail(renter, b).get("review").getAsString());
    }

    /** The rentals list pages by ten: the end of the list loads the eleventh; coming back from a rental reloads them without doubles. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rentalsListPagesByTenWithoutDoubles() throws Exception {
        String[] owner = user("Opal"), renter = user("Ruth");
        String car = car(owner[2], "8", "801", false);
        login(renter);
        for (int i = 0; i < 11; i++) book(renter, car, 30 + 2 * i, 31 + 2 * i);
        Activity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rl_tab_booking).performClick();
        until(() -> rentACar(main) != null);
        ListView rentals = rentACar(main).getView().findViewById(R.id.lv_notification);
        until(() -> rentals.getAdapter().getCount() > 0);
        AppHost.idle(2000);
        assertEquals(10, rentals.getAdapter().getCount());
        rentals.setSelection(9);                                             // scrolled to the end
        until(() -> rentals.getAdapter().getCount() > 10);
        AppHost.idle(1000);
        AppHost.screenshot(main, "j20_7_second_page");
        assertEquals(11, rentals.getAdapter().getCount());
        rentals.performItemClick(null, 10, 0);
        Activity rental = nextOf(main);
        rental.finish();
        AppHost.idle(3000);
        assertEquals(11, new java.util.HashSet<>(java.util.Arrays.asList(ids(rentals))).size());
        assertEquals(11, rentals.getAdapter().getCount());
    }

    // ---- setup through the server's own routes, as the app's screens would send them

    /** Idles the main looper (letting the server's answers in) until done, for at most about 15 s. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) AppHost.idle(500);
    }

    /** The screen the given one started, once it has started one, with its first answers in. */
    static Activity nextOf(Activity from) {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = AppHost.next(from)) != null);
        AppHost.idle(1000);
        return next[0];
    }

    /** The bookings tab's first page, as the tab built it. */
    static Fragment rentACar(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof BookingFragment) for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof RentACarFragment && c.getView() != null) return c;
        return null;
    }

    static String[] ids(ListView list) {
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) out[i] = ((RentACarResponse.Result) list.getItemAtPosition(i)).getId();
        return out;
    }

    /** Touches the address field, types, waits for the places suggestions and taps the first. */
    static void pickPlace(Activity detail, String typed) throws Exception {
        AutoCompleteTextView address = detail.findViewById(R.id.et_delivery_address);
        long t = SystemClock.uptimeMillis();
        address.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        address.setText(typed);
        Thread.sleep(1500);                                                  // the field's 1 s debounce
        AppHost.idle(2000);
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(address, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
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
        Request.Builder b = new Request.Builder().url(Constants.BASE_URL + path).post(body);
        if (token != null) b.header("access-token", token);
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    static JsonObject post(String path, String token, String... kv) throws Exception {
        JsonObject o = Api10.post(path, token, kv);
        assertTrue(path + ": " + o, !o.get("error").getAsBoolean());
        return o;
    }

    /** A booking made as ActivityConfirm sends it, from 16:31 on day "from" to midnight of day "to". */
    static String book(String[] u, String car, int from, int to) throws Exception {
        return post("booking", u[2], "car_id", car, "user_id", u[1], "from_date", String.valueOf(dayFromNow(from) / 1000 + 59460),
                "to_date", String.valueOf(dayFromNow(to) / 1000), "delivery_option", "0", "message", "Hi").get("booking_id").getAsString();
    }

    static JsonObject detail(String[] u, String booking) throws Exception {
        return post("booking/my-rentACar-details", u[2], "user_id", u[1], "booking_id", booking).getAsJsonObject("data");
    }

    static String[] user(String name) throws Exception {
        return user(name, true);
    }

    /** Registers a user, with a card saved as ActivityPaymentNew saves it: {name, id, token}. */
    static String[] user(String name, boolean card) throws Exception {
        JsonObject o = post("users/register", null, "email", name + System.nanoTime() + "@mail.example", "password", "secret1",
                "first_name", name, "last_name", "Tester");
        String id = o.getAsJsonObject("user").get("id").getAsString(), token = o.get("access_token").getAsString();
        if (!card) return new String[]{name, id, token};
        Map<String, Object> digits = new HashMap<>();
        digits.put("last_digits", "4242");
        Users.cardToken("tokn_" + id, digits);
        post("users/update-card-information", token, "user_id", id, "token_id", "tokn_" + id, "user_address", "1 Main Rd");
        return new String[]{name, id, token};
    }

    /** Stores the session as ActivityLogin does after a login. */
    static void login(String[] u) {
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.setLanguage("en");
        s.setLoggedIn(true);
        s.setUserDetail(u[1], u[0], "Tester", u[0] + "@mail.example", u[2]);
        s.setPayment(true);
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

