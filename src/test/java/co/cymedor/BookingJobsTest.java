/*
 * Drives the booking and rental screens under Robolectric against the stub server, which the
 * static block starts once when the class loads. Each test sets up server state through the
 * Fixtures helpers (users, listed cars, bookings, direct posts), then taps views, waits with until
 * or AppHost.idle, and asserts on screen texts, toasts, dialogs, started intents and the server's
 * own records. Server data persists between tests, so cars and bookings from earlier tests remain
 * unless a test resets the store. The RxJava new-thread hook is global and is restored in a
 * finally block wherever a test slows it with LATE.
 */
package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import co.cymedor.Activity.ActivityAddMoreVehicle;
import co.cymedor.Activity.ActivityBookingDetail;
import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.Activity.ActivityPaymentNew;
import co.cymedor.Activity.ActivityThankYou;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MyRentalActivity;
import co.cymedor.Fragment.RentACarFragment;
import co.cymedor.retrofit.model.RentACarResponse;
import co.cymedor.views.customrating.CustomRatingBar;
import host.AppHost;
import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubserver.Bookings;

import java.util.Calendar;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a car and my rentals, run through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class BookingJobsTest {
    static { AppHost.startServer(); }

    /** Dates from the calendar, delivery to a picked place, a coupon, the saved card; then "select more" books a second car for the same dates. */
    @Test
    public void bookACarWithDeliveryAndCouponThenSelectMore() throws Exception {
        stubserver.Cars.reset();   // "select more" offers every free car on the server: only this test's two
        stubserver.Bookings.reset();
        User owner = user("Olga");
        // Both cars belong to one owner and charge a delivery fee; the second differs only in make
        // and model, which is how the select-more screen is told apart from the first car.
        String car1 = listed(owner, "delivery_fee", "20");
        String car2 = listed(owner, "make_id", "2", "model_id", "202", "delivery_fee", "20");
        User renter = user("Rita");
        login(renter);
        // Opens the booking detail directly with dates 10 and 12 days ahead, as the calendar would
        // pass them.
        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car1)
                .putExtra("from_date", dayFromNow(10)).putExtra("to_date", dayFromNow(12)));
        // Waits until the car has loaded and the terms dialog has its content before dismissing
        // that dialog.
        until(() -> !text(detail, R.id.tv_vehicle_name).isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();   // booking terms
        AppHost.screenshot(detail, "booking_1_booking_detail");
        assertEquals("Toyota Camry (2019)", text(detail, R.id.tv_vehicle_name));
        // Chooses delivery instead of pickup; the address must then be picked from the
        // suggestions, or the next step is refused, as the refusals test shows.
        detail.findViewById(R.id.rl_delivery).performClick();
        pickPlace(detail, "Siam Paragon");
        ((EditText) detail.findViewById(R.id.et_message)).setText("Hello, I need the car for a trip");
        detail.findViewById(R.id.tv_next).performClick();

        Activity confirm = next(detail);
        until(() -> text(confirm, R.id.tv_payment_method).equals("4242"));   // price, then the saved card
        AppHost.screenshot(confirm, "booking_2_confirm");
        assertEquals("(3.7 Km x ฿20.0/10Km)", text(confirm, R.id.tv_delivery_calc));
        assertEquals("฿2308.42", text(confirm, R.id.tv_book_total));   // (1800 + 300 + 7.40 + 50) + 7% tax
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("WELCOME10");
        confirm.findViewById(R.id.btn_apply).performClick();
        until(() -> text(confirm, R.id.tv_discount).equals("10%"));
        AppHost.screenshot(confirm, "booking_3_confirm_coupon");
        assertEquals("(3.7 Km x ฿20.0/10Km)", text(confirm, R.id.tv_delivery_calc));
        // The drop of 2308.42 − 2115.82 = 192.60 is the 180 discount plus its 7% tax, 180 × 1.07.
        assertEquals("฿2115.82", text(confirm, R.id.tv_book_total));  // 180 off the rent, delivery kept
        confirm.findViewById(R.id.tv_confirm).performClick();

        Activity thanks = next(confirm);
        assertTrue(thanks instanceof ActivityThankYou);
        // Thank-you content arrives in a dialog; waiting for its car list keeps the later reads
        // from racing the load.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_carlist) != null);
        AppHost.screenshot(thanks, "booking_4_thank_you");
        Dialog pending = ShadowDialog.getLatestDialog();                    // the pending cars' pictures
        assertEquals(6, ((RecyclerView) pending.findViewById(R.id.rv_carlist)).getAdapter().getItemCount());
        pending.findViewById(R.id.tv_selectMore).performClick();
        Activity more = next(thanks);
        RecyclerView cars = more.findViewById(R.id.rv_morevehicle);
        until(() -> cars.getAdapter() != null);
        AppHost.screenshot(more, "booking_5_select_more");
        assertEquals(1, cars.getAdapter().getItemCount());                  // the booked car is not free any more
        // RecyclerView creates child views only during layout, so without this measure and layout
        // pass getChildAt(0) would return null.
        cars.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        cars.layout(0, 0, 720, 1400);
        cars.getChildAt(0).findViewById(R.id.iv_vehicle_image).performClick();
        Activity detail2 = next(more);
        until(() -> !text(detail2, R.id.tv_vehicle_name).isEmpty());
        AppHost.screenshot(detail2, "booking_6_more_detail");
        assertEquals("Honda Civic (2019)", text(detail2, R.id.tv_vehicle_name));
        // The second car's booking detail must receive the first booking's pickup and return times
        // unchanged.
        assertEquals(text(detail, R.id.tv_pickup_time), text(detail2, R.id.tv_pickup_time));
        assertEquals(text(detail, R.id.tv_return_time), text(detail2, R.id.tv_return_time));
        // Routes newThread work through LATE so the price request finishes after the screen has
        // applied the stored coupon. The finally block restores the default scheduler so later
        // tests are not slowed.
        RxJavaHooks.setOnNewThreadScheduler(s -> LATE);                      // the prices come after the coupon could
        detail2.findViewById(R.id.tv_next).performClick();
        Activity confirm2 = next(detail2);
        try {
            until(() -> text(confirm2, R.id.tv_payment_method).equals("4242") && text(confirm2, R.id.tv_discount).equals("10%"));
        } finally {
            RxJavaHooks.setOnNewThreadScheduler(null);
        }
        AppHost.screenshot(confirm2, "booking_7_more_confirm");
        assertEquals("WELCOME10", text(confirm2, R.id.edt_coupen));         // the coupon carries over
        assertEquals("฿2107.9", text(confirm2, R.id.tv_book_total));
        confirm2.findViewById(R.id.tv_confirm).performClick();
        Activity thanks2 = next(confirm2);
        assertTrue(thanks2 instanceof ActivityThankYou);
        thanks2.findViewById(R.id.tv_next).performClick();                   // Done: back to the tabs, "select more" over
        assertTrue(next(thanks2) instanceof MainActivity);

        // Reads the renter's bookings straight from the server to check what the two confirms
        // stored.
        JsonArray rentals = post("booking/my-rentals", renter.token, "user_id", renter.id).getAsJsonArray("result");
        assertEquals(2, rentals.size());
        for (int i = 0; i < 2; i++) {
            JsonObject b = post("booking/my-rentACar-details", renter.token, "user_id", renter.id, "booking_id", rentals.get(i).getAsJsonObject().get("id").getAsString()).getAsJsonObject("data");
            assertEquals("pending", b.get("status").getAsString());
            // Index 0 is expected without a delivery address and index 1 with the place picked on
            // the first car.
            assertEquals(i == 0 ? "" : "Siam Paragon, 991 Rama I Rd, Pathum Wan, Bangkok 10330, Thailand", b.get("delivery_address").getAsString());
            assertEquals("Hello, I need the car for a trip", b.get("message").getAsString());
            // Both entries must share index 1's from_date, so the select-more booking kept the
            // first booking's start.
            assertEquals(rentals.get(1).getAsJsonObject().get("from_date"), b.get("from_date"));
        }
    }

    /** Select more with no connection: the loader closes and the screen asks to connect. */
    @Test
    public void selectMoreWithoutConnectionAsksToConnect() {
        // Clearing the active network makes the app see no connection before the screen starts.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(ActivityAddMoreVehicle.class, new Intent());
        // Every progress dialog created must be hidden by now, so the loader is not left spinning
        // behind the alert.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Back from the booking detail before the server has checked the dates: nothing opens after the screen is gone. */
    @Test
    public void leavingBeforeTheDatesAreCheckedOpensNothing() {
        String car = listed(user("Olav"), "make_id", "9", "model_id", "901");
        login(user("Rolf"));
        ActivityController<ActivityBookingDetail> c = Robolectric.buildActivity(ActivityBookingDetail.class, new Intent()
                .putExtra("vehicle_id", car).putExtra("from_date", dayFromNow(40)).putExtra("to_date", dayFromNow(41))).setup();
        // The car must be loaded first, so the later tap reaches the date check rather than an
        // empty screen.
        until(() -> !text(c.get(), R.id.tv_vehicle_name).isEmpty());
        ((EditText) c.get().findViewById(R.id.et_message)).setText("Hello there");
        RxJavaHooks.setOnNewThreadScheduler(s -> LATE);
        try {
            c.get().findViewById(R.id.tv_next).performClick();
            // The screen is destroyed while the slowed date check is still pending.
            c.pause().stop().destroy();
            AppHost.idle(8000);                                             // the answer's time, had the screen waited
        } finally {
            RxJavaHooks.setOnNewThreadScheduler(null);
        }
        // Robolectric records activities started from this screen; none may appear after it was
        // destroyed.
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
    }

    /** The booking calendar refuses a return in the next or the previous month when the month of the pickup is closed in between. */
    @Test
    public void calendarRefusesARangeAcrossAClosedDayOfAnotherMonth() throws Exception {
        User owner = user("Odo");
        String car = listed(owner, "make_id", "9", "model_id", "902");
        for (int[] day : new int[][]{{1, 20}, {2, 5}}) {                   // the 20th of next month, the 5th of the one after
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, day[0]);
            c.set(Calendar.DAY_OF_MONTH, day[1]);
            // Noon of the chosen day is sent, so the closed instant falls inside that day.
            c.set(Calendar.HOUR_OF_DAY, 12);
            // Dates are sent in epoch seconds, one closed day per request.
            ok(post("cars/update-availability", owner.token, "car_id", car, "dates[0]", String.valueOf(c.getTimeInMillis() / 1000)));
        }
        login(user("Rudi"));
        // Type book opens the renter's calendar for this car, which shows the days closed above.
        Activity cal = start(ActivityCalendar.class, new Intent().putExtra("vehicle_id", car).putExtra("type", "book"));
        tap(cal, R.id.calendar_next_button);
        tapDay(cal, 10);                                                    // pickup on the 10th, before the closed 20th
        tap(cal, R.id.calendar_next_button);
        // The range from the 10th of next month to the 3rd of the month after would span the
        // closed 20th.
        tapDay(cal, 3);
        assertEquals(cal.getString(R.string.invalid_date_range), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(cal, R.id.tv_return));
        AppHost.idle(300);
        AppHost.screenshot(cal, "booking_10_calendar_refused");

        tapDay(cal, 10);                                                    // pickup on the 10th, after the closed 5th
        // The new pickup is on the 10th of the month after; going back one month, the 25th as
        // return spans the closed 5th.
        tap(cal, R.id.calendar_prev_button);
        // Resets recorded toasts so the assert below cannot read the first refusal again.
        ShadowToast.reset();
        tapDay(cal, 25);
        assertEquals(cal.getString(R.string.invalid_date_range), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(cal, R.id.tv_return));
    }

    /** Instant booking: an empty message is refused first; then the booking goes straight to the approved rental. */
    @Test
    public void instantBookingGoesStraightToTheRental() throws Exception {
        User owner = user("Ivan");
        // The listing flag enables instant booking, which the vehicle screen shows as its button
        // label.
        String car = listed(owner, "make_id", "5", "model_id", "501", "delivery_fee", "20", "is_instant_booking_enabled", "1");
        User renter = user("Ines");
        login(renter);
        Activity vehicle = start(ActivityVehicleDetail.class, new Intent().putExtra("vehicle_id", car));   // as a search result opens it
        until(() -> text(vehicle, R.id.tv_book_now).equals("Instant booking"));
        AppHost.screenshot(vehicle, "booking_8_instant_car");
        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(4)).putExtra("to_date", dayFromNow(4)));
        // Without a message, tv_next only toasts and starts no screen.
        detail.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1500);
        assertEquals("Message required", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppHost.next(detail));
        ((EditText) detail.findViewById(R.id.et_message)).setText("Picking it up at nine");
        detail.findViewById(R.id.tv_next).performClick();
        Activity confirm = next(detail);
        until(() -> text(confirm, R.id.tv_payment_method).equals("4242"));
        assertEquals("฿1177", text(confirm, R.id.tv_book_total));  // one day, 9:00 to 16:29
        confirm.findViewById(R.id.tv_confirm).performClick();
        Activity rental = next(confirm);
        // An instant booking skips the thank-you screen and opens the rental, which shows Approved
        // and can be cancelled.
        assertTrue(rental instanceof MyRentalActivity);
        until(() -> text(rental, R.id.tv_status).equals("Approved"));
        AppHost.screenshot(rental, "booking_9_instant_rental");
        assertEquals("Approved", text(rental, R.id.tv_status));
        assertTrue(rental.findViewById(R.id.tv_cancel_booking).isEnabled());
        // Back from the rental starts the tabs, with fragment_position set to the bookings tab's
        // view id.
        rental.onBackPressed();
        Intent back = org.robolectric.Shadows.shadowOf(rental).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(R.id.rl_tab_booking, back.getIntExtra("fragment_position", 0));
    }

    /** The bookings tab lists the renter's rentals; one is cancelled with a reason (first left empty), another is reviewed once completed. */
    @Test
    public void myRentalsListCancelAndReview() throws Exception {
        User owner = user("Omar");
        String car1 = listed(owner, "make_id", "3", "model_id", "301", "delivery_fee", "20");
        String car2 = listed(owner, "make_id", "4", "model_id", "402", "delivery_fee", "20");
        User renter = user("Rosa");
        login(renter);
        // book takes day offsets from today: b1 runs from day 5 to 7, b2 from day 8 to 9.
        String b1 = book(renter, car1, 5, 7), b2 = book(renter, car2, 8, 9);

        MainActivity main = tab(R.id.rl_tab_booking);
        ListView rentals = list(main, RentACarFragment.class);
        until(() -> rentals.getAdapter().getCount() > 0);
        // Gives every request for page 1 time to land, so the count below is not read mid-load.
        AppHost.idle(2000);                                                  // every load of page 1 in
        AppHost.screenshot(main, "rentals_1_bookings_tab");
        assertEquals(2, rentals.getAdapter().getCount());
        // b2, booked later, is listed first, so position 1 holds b1.
        assertEquals(b2, ((RentACarResponse.Result) rentals.getItemAtPosition(0)).getId());
        rentals.performItemClick(null, 1, 0);
        Activity rental = next(main);
        until(() -> !text(rental, R.id.tv_total).isEmpty());
        AppHost.screenshot(rental, "rentals_2_my_rental");
        assertEquals("Pending", text(rental, R.id.tv_status));
        // The rental screen shows the car owner's name as its subtitle.
        assertEquals("Omar", text(rental, R.id.tv_sub_title));
        assertEquals("฿2300.5", text(rental, R.id.tv_total));
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:13.7563,100.5018?q=13.7563,100.5018")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        // Registering a resolver for the maps package lets the geo intent resolve, so the tap
        // starts it rather than falling through.
        shadowOf(rental.getPackageManager()).addResolveInfoForIntent(geo, maps);
        rental.findViewById(R.id.ll_address).performClick();
        assertEquals(geo.getData(), shadowOf(rental).getNextStartedActivity().getData());

        rental.findViewById(R.id.tv_cancel_booking).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // OK with an empty reason sets an error on the field and does not cancel.
        reason.findViewById(R.id.tv_ok).performClick();
        assertEquals("Enter reason to cancel booking", String.valueOf(((EditText) reason.findViewById(R.id.et_reason)).getError()));
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Plans changed");
        reason.findViewById(R.id.tv_ok).performClick();
        until(() -> text(rental, R.id.tv_status).equals("Cancelled"));
        AppHost.screenshot(rental, "rentals_3_cancelled");
        assertEquals("Cancelled", text(rental, R.id.tv_status));
        assertEquals("cancelled", booking(renter, b1).get("status").getAsString());
        assertEquals("Plans changed", booking(renter, b1).get("cancellation_reason").getAsString());
        // Closing the rental returns to the tabs, whose list must reload and show b1 as cancelled
        // at position 1.
        rental.finish();
        AppHost.idle(3000);
        AppHost.screenshot(main, "rentals_4_bookings_tab");
        assertEquals(2, rentals.getAdapter().getCount());
        assertEquals("cancelled", ((RentACarResponse.Result) rentals.getItemAtPosition(1)).getStatus());

        // Changes the status on the server only; the screen opened next reads it, and completion
        // disables cancelling and enables the review.
        Bookings.setStatus(b2, "completed");
        rentals.performItemClick(null, 0, 0);
        Activity done = next(main);
        until(() -> !text(done, R.id.tv_total).isEmpty());
        assertEquals("Completed", text(done, R.id.tv_status));
        assertTrue(!done.findViewById(R.id.tv_cancel_booking).isEnabled());
        View stars = done.findViewById(R.id.rb_rating);
        long t = SystemClock.uptimeMillis();
        // A touch at 70% of the rating bar's width sets the stars; the reopened screen at the end
        // expects a score of 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
        ((EditText) done.findViewById(R.id.et_review)).setText("Smooth ride, friendly owner");
        done.findViewById(R.id.tv_send_review).performClick();
        until(() -> "Review sent".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.screenshot(done, "rentals_5_reviewed");
        assertEquals("Review sent", ShadowToast.getTextOfLatestToast());

        Activity vehicle = start(ActivityVehicleDetail.class, new Intent().putExtra("vehicle_id", car2));
        vehicle.findViewById(R.id.ll_reviews).performClick();
        Activity reviews = next(vehicle);
        ListView list = reviews.findViewById(R.id.lv_reviews);
        until(() -> list.getAdapter() != null);
        AppHost.screenshot(reviews, "rentals_6_car_reviews");
        // The car's reviews list must hold exactly the one review just sent.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Smooth ride, friendly owner", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_description)).getText().toString());

        Activity again = start(MyRentalActivity.class, new Intent().putExtra("booking_id", b2));   // reopened: read-only, 4 stars
        until(() -> !text(again, R.id.tv_total).isEmpty());
        // Once a review exists, the review text field is gone and the stars show the saved score.
        assertEquals(View.GONE, again.findViewById(R.id.et_review).getVisibility());
        assertEquals(4f, ((CustomRatingBar) again.findViewById(R.id.rb_rating)).getScore(), 0);
    }

    /** The refusals on the way: an address not picked, dates another renter holds, a wrong coupon, dates taken meanwhile; no card saved: the card form first. */
    @Test
    public void bookingRefusesUnpickedAddressTakenDatesWrongCouponAndMissingCard() throws Exception {
        User owner = user("Oren"), other = user("Otto"), renter = user("Rene");
        String car = listed(owner, "make_id", "6", "model_id", "601", "delivery_fee", "20");
        // Another renter holds days 15 to 16, which overlap the 15 to 17 requested below.
        book(other, car, 15, 16);
        login(renter);
        Activity detail = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(15)).putExtra("to_date", dayFromNow(17)));
        until(() -> !text(detail, R.id.tv_vehicle_name).isEmpty());
        ((EditText) detail.findViewById(R.id.et_message)).setText("Hello there");
        // Delivery chosen with no address picked is refused locally before any server check.
        detail.findViewById(R.id.rl_delivery).performClick();
        detail.findViewById(R.id.tv_next).performClick();
        assertEquals("Invalid delivery address", ShadowToast.getTextOfLatestToast());
        // Switching back to pickup passes the local check, so the server's overlap refusal comes
        // next.
        detail.findViewById(R.id.rl_pickup).performClick();
        detail.findViewById(R.id.tv_next).performClick();
        until(() -> "The car is already booked for these dates".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, AppHost.next(detail));

        // Days 20 to 21 are still free here, so this booking reaches the price screen.
        Activity detail2 = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(20)).putExtra("to_date", dayFromNow(21)));
        until(() -> !text(detail2, R.id.tv_vehicle_name).isEmpty());
        ((EditText) detail2.findViewById(R.id.et_message)).setText("Hello there");
        detail2.findViewById(R.id.tv_next).performClick();
        Activity confirm = next(detail2);
        until(() -> text(confirm, R.id.tv_payment_method).equals("4242"));
        // Kept to prove that the rejected coupon leaves the total as it was.
        String total = text(confirm, R.id.tv_book_total);
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("NOPE10");
        confirm.findViewById(R.id.btn_apply).performClick();
        until(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(total, text(confirm, R.id.tv_book_total));
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_discount).getVisibility());
        ((EditText) confirm.findViewById(R.id.edt_coupen)).setText("");
        // A one-element array lets the anonymous receiver write a result the waiting lambda can
        // read; it records the message flag of the date_booked broadcast.
        boolean[] reload = new boolean[1];
        LocalBroadcastManager.getInstance(confirm).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { reload[0] = i.getBooleanExtra("message", false); }
        }, new IntentFilter("date_booked"));
        book(other, car, 20, 21);                                            // taken while the renter looks at the price
        confirm.findViewById(R.id.tv_confirm).performClick();
        until(() -> reload[0]);                                              // calendars left open by earlier tests reload and may toast after it
        // showedToast checks every toast shown, not only the latest, because other screens may
        // toast after this one.
        assertTrue(ShadowToast.showedToast("The car is already booked for these dates"));
        assertEquals(null, AppHost.next(confirm));

        // This user has no saved card, as the card form expected below shows.
        User cardless = user("Nora", false);
        login(cardless);
        Activity detail3 = start(ActivityBookingDetail.class, new Intent().putExtra("vehicle_id", car)
                .putExtra("from_date", dayFromNow(25)).putExtra("to_date", dayFromNow(26)));
        until(() -> !text(detail3, R.id.tv_vehicle_name).isEmpty());
        ((EditText) detail3.findViewById(R.id.et_message)).setText("Hi");
        detail3.findViewById(R.id.tv_next).performClick();
        // Without a card, tv_next opens the payment form instead of the confirm screen.
        assertTrue(next(detail3) instanceof ActivityPaymentNew);
        // No booking may exist on the server for this user.
        assertEquals(0, post("booking/my-rentals", cardless.token, "user_id", cardless.id).getAsJsonArray("result").size());
    }

    /** The rental screen: a cancel the server refuses (the rental is over), the review prompt on back, a review without stars. */
    @Test
    public void rentalRefusesLateCancelAndAsksForStars() throws Exception {
        User owner = user("Odin"), renter = user("Rhea");
        String car = listed(owner, "make_id", "7", "model_id", "701", "delivery_fee", "20");
        login(renter);
        String b = book(renter, car, 3, 4);
        // Opened from the rental path, which the back handling below depends on.
        Activity rental = start(MyRentalActivity.class, new Intent().putExtra("booking_id", b).putExtra("from", "rental"));
        until(() -> text(rental, R.id.tv_status).equals("Pending"));
        Bookings.setStatus(b, "completed");                                  // time passes while the screen is open
        rental.findViewById(R.id.tv_cancel_booking).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Too late");
        reason.findViewById(R.id.tv_ok).performClick();
        until(() -> "The booking can not be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel leaves the screen on Pending, while the server keeps its completed
        // status.
        assertEquals("Pending", text(rental, R.id.tv_status));
        assertEquals("completed", booking(renter, b).get("status").getAsString());

        // Reopened, the screen reads Completed and offers the review.
        Activity done = start(MyRentalActivity.class, new Intent().putExtra("booking_id", b).putExtra("from", "rental"));
        until(() -> text(done, R.id.tv_status).equals("Completed"));
        ((EditText) done.findViewById(R.id.et_review)).setText("Fine");
        done.findViewById(R.id.tv_send_review).performClick();
        // Text without stars is refused with a toast and nothing is sent.
        assertEquals("Rate car", ShadowToast.getTextOfLatestToast());
        task(MainActivity.class, 2);                                         // the device's task: the tabs, then this screen
        done.onBackPressed();                                                // first back: the review prompt
        assertTrue(!done.isFinishing());
        // Dismissing the prompt lets the second back finish the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        done.onBackPressed();
        assertTrue(done.isFinishing());
        // The stored review stays empty, since none was sent.
        assertEquals("", booking(renter, b).get("review").getAsString());
    }

    /** The rentals list pages by ten: the end of the list loads the eleventh, once back online if reached offline; coming back from a rental or from the other tab reloads page 1 without doubles; a new booking shows page 1 with it on top. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rentalsListPagesByTenWithoutDoubles() throws Exception {
        User owner = user("Opal"), renter = user("Ruth");
        String car = listed(owner, "make_id", "8", "model_id", "801", "delivery_fee", "20");
        login(renter);
        // Eleven two-day bookings from day 30 (i = 0: days 30–31; i = 10: days 50–51) never
        // overlap and fill one page of ten plus one more.
        for (int i = 0; i < 11; i++) book(renter, car, 30 + 2 * i, 31 + 2 * i);
        // A controller, rather than a started screen, lets the test drive pause, stop, restart and
        // resume.
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tabs.get();
        AppHost.idle(1000);
        main.findViewById(R.id.rl_tab_booking).performClick();
        ListView rentals = list(main, RentACarFragment.class);
        until(() -> rentals.getAdapter().getCount() > 0);
        AppHost.idle(2000);
        assertEquals(10, rentals.getAdapter().getCount());
        // Reaching the end while offline loads nothing; the second scroll, once online, must load
        // page 2.
        online(false);                                                       // the end reached offline first
        rentals.setSelection(9);
        AppHost.idle(1000);
        online(true);
        rentals.setSelection(9);                                             // scrolled to the end again
        // Footer views are subtracted so a loading footer is not counted as an eleventh rental.
        until(() -> rentals.getAdapter().getCount() - rentals.getFooterViewsCount() > 10);
        AppHost.idle(1000);
        AppHost.screenshot(main, "rentals_7_second_page");
        assertEquals(11, rentals.getAdapter().getCount());
        // Position 10 is the eleventh rental, the one page 2 loaded.
        rentals.performItemClick(null, 10, 0);
        Activity rental = next(main);
        tabs.pause().stop();
        rental.finish();
        // Returning restarts the tabs without recreating them, the path that reloads page 1 while
        // the list is still scrolled to the end.
        tabs.restart().resume();                                             // back on the tabs: page 1 again, then page 2 (still at the end)
        AppHost.idle(3000);
        java.util.Set<String> ids = new java.util.HashSet<>();
        // Collecting ids in a set makes any duplicate row show up as a count above the set's size.
        for (int i = 0; i < rentals.getAdapter().getCount(); i++) ids.add(((RentACarResponse.Result) rentals.getItemAtPosition(i)).getId());
        assertEquals(11, ids.size());
        assertEquals(11, rentals.getAdapter().getCount());

        // Switches to the other list and back, which reloads page 1 again.
        main.findViewById(R.id.tv_my_car_rentals).performClick();           // the other tab, and back
        main.findViewById(R.id.tv_my_rentals).performClick();
        AppHost.idle(3000);
        ids.clear();
        for (int i = 0; i < rentals.getAdapter().getCount(); i++) ids.add(((RentACarResponse.Result) rentals.getItemAtPosition(i)).getId());
        assertEquals(11, ids.size());
        assertEquals(11, rentals.getAdapter().getCount());

        String added = book(renter, car, 60, 61);                            // booked, as ActivityConfirm announces it
        // The new_booking broadcast resets the list to page 1, so it holds ten rows with the
        // latest booking first.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("new_booking").putExtra("message", "new_booking"));
        AppHost.idle(3000);
        assertEquals(10, rentals.getAdapter().getCount());
        assertEquals(added, ((RentACarResponse.Result) rentals.getItemAtPosition(0)).getId());
    }

    /** Starts each server call of the screens late, as a slow network does. */
    private static final Scheduler LATE = Schedulers.from(r -> new Thread(() -> {
        try { Thread.sleep(1000); } catch (InterruptedException e) { }
        r.run();
    }).start());

    /** Touches the address field, types, waits for the places suggestions and taps the first. */
    static void pickPlace(Activity detail, String typed) throws Exception {
        AutoCompleteTextView address = detail.findViewById(R.id.et_delivery_address);
        long t = SystemClock.uptimeMillis();
        // A touch at (1, 1) inside the field gives it focus before text is typed, so the
        // suggestions can open.
        address.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        address.setText(typed);
        Thread.sleep(1500);                                                  // the field's 1 s debounce
        AppHost.idle(2000);
        // Reads the AutoCompleteTextView's private mPopup field by reflection to reach the
        // suggestions list.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(address, "mPopup")).getListView();
        // Passes the view built for row 0, so the click carries a real row view rather than null.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
    }
}
