/*
 * Exercises the owner's side of bookings: the car-rentals list in MainActivity's bookings tab, and
 * MyCarRentalActivity's approve and reject with the rejection dialog. It also checks the review
 * shown once a booking is completed, and that the screens stay unchanged when the server refuses
 * or a broadcast concerns another booking. Renters book the owner's listed car through fixture
 * helpers before the owner logs in. The list rows and the detail screen are then checked against
 * each other and against the server's booking status, with completion set directly in the stub
 * store. The last test pages the list by ten across going offline, switching tabs, and the
 * activity being stopped and restarted.
 */
package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Fragment.MyCarRentalFragment;
import co.cymedor.Fragment.RentACarFragment;
import co.cymedor.retrofit.model.MyCarRentalResponse;
import co.cymedor.retrofit.model.RentACarResponse;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The owner answers bookings on the car from the car-rentals tab and MyCarRentalActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnerBookingJobsTest {
    static { AppHost.startServer(); }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Three bookings by two renters. The first is approved, the second rejected with a reason, and
     * the third approved, completed on the server and reviewed; the renter's own list is checked
     * at the end.
     */
    @Test
    public void ownerApprovesRejectsAndSeesTheReview() throws Exception {
        User owner = user("Olga"), rita = user("Rita"), ravi = user("Ravi");
        String car = listed(owner);
        String b1 = book(rita, car, 3, 5), b2 = book(ravi, car, 6, 8), b3 = book(rita, car, 9, 11);
        login(owner);
        // Each of the three bookings gives one row in the owner's car-rentals list.
        MainActivity main = carRentalsTab();
        ListView list = list(main, MyCarRentalFragment.class);
        assertEquals(3, list.getAdapter().getCount());
        AppHost.screenshot(main, "owner_bookings_1_car_rentals");

        MyCarRentalActivity detail = openRow(main, list, b1);
        AppHost.screenshot(detail, "owner_bookings_2_detail_pending");
        // Approving updates the status text and hides reject. The row in the list, which stays
        // open under the detail, reads approved as well.
        detail.findViewById(R.id.tv_approve).performClick();
        AppHost.idle(1500);
        assertEquals(app.getString(R.string.approved), text(detail, R.id.tv_status));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_reject).getVisibility());
        assertEquals("approved", row(list, b1).getStatus());

        MyCarRentalActivity second = openRow(main, list, b2);
        second.findViewById(R.id.tv_reject).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.screenshot(second, "owner_bookings_3_reject_dialog");
        // The reason field is still empty, so the OK tap sets an error on it and leaves the dialog
        // showing.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.et_reason)).getError());
        assertTrue(dialog.isShowing());
        answerReason("Sorry, not free");
        assertEquals(app.getString(R.string.rejected), text(second, R.id.tv_status));
        assertEquals("rejected", row(list, b2).getStatus());
        // Once the booking is rejected, approve is disabled and the toast confirms the rejection.
        assertFalse(second.findViewById(R.id.tv_approve).isEnabled());
        assertEquals("Booking rejected", ShadowToast.getTextOfLatestToast());

        openRow(main, list, b3).findViewById(R.id.tv_approve).performClick();
        AppHost.idle(1500);
        // The booking is marked completed in the stub store, then the renter posts a review of 4
        // under it through the API.
        stubserver.Bookings.setStatus(b3, "completed");
        post("review/add-review", rita.token, "user_id", rita.id, "booking_id", b3, "rating_given", "4", "review", "Clean car, kind owner");
        // Opened again, the detail shows completed and the ll_reviews block holding the review
        // text.
        MyCarRentalActivity reviewed = openRow(main, list, b3);
        AppHost.screenshot(reviewed, "owner_bookings_4_detail_reviewed");
        assertEquals(app.getString(R.string.completed), text(reviewed, R.id.tv_status));
        assertEquals(View.VISIBLE, reviewed.findViewById(R.id.ll_reviews).getVisibility());
        assertEquals("Clean car, kind owner", text(reviewed, R.id.tv_review));

        // As the renter, the rentals list holds both of this renter's bookings: the completed
        // third one first and the approved first one second.
        login(rita);
        MainActivity renter = tab(R.id.rl_tab_booking);
        ListView rentals = list(renter, RentACarFragment.class);
        AppHost.screenshot(renter, "owner_bookings_5_renter_rentals");
        assertEquals("completed", ((RentACarResponse.Result) rentals.getAdapter().getItem(0)).getStatus());
        assertEquals("approved", ((RentACarResponse.Result) rentals.getAdapter().getItem(1)).getStatus());
    }

    /**
     * With MyCarRentalActivity started on its own, back from it starts MainActivity rather than
     * only closing.
     */
    @Test
    public void backFromANotificationOpenedDetailGoesToTheCarRentalsTab() {
        User owner = user("Omar"), renter = user("Rosa");
        String booking = book(renter, listed(owner), 4, 6);
        login(owner);
        MyCarRentalActivity detail = detail(booking);
        task(MyCarRentalActivity.class, 1);
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
        Activity main = AppHost.next(detail);
        AppHost.idle(1500);
        assertTrue(main instanceof MainActivity);
        // MainActivity lands on page 3, with the bookings pager on item 1, the car-rentals tab.
        assertEquals(3, page(main));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager_booking)).getCurrentItem());
    }

    @Test
    public void answersTheServerRefusesLeaveTheScreenAsItWas() {
        User owner = user("Otto"), renter = user("Remy");
        String car = listed(owner);
        String booking = book(renter, car, 5, 7);
        login(owner);
        MyCarRentalActivity detail = detail(booking);
        // The renter cancels while the owner looks at the request: the approval is refused.
        post("booking/cancel-booking", renter.token, "user_id", renter.id, "booking_id", booking, "cancellation_reason", "Plans changed");
        // The cancel went through the API, so the screen still shows pending, and the refusal
        // arrives only as the server's toast.
        detail.findViewById(R.id.tv_approve).performClick();
        AppHost.idle(1500);
        assertEquals("The booking is cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.pending), text(detail, R.id.tv_status));

        // A request whose pickup time has come can no longer be answered: both buttons are off.
        long now = System.currentTimeMillis() / 1000;
        String late = post("booking", renter.token, "user_id", renter.id, "car_id", car, "from_date", String.valueOf(now - 60),
                "to_date", String.valueOf(now + 86400)).get("booking_id").getAsString();
        MyCarRentalActivity lateDetail = detail(late);
        assertFalse(lateDetail.findViewById(R.id.tv_approve).isEnabled());
        assertFalse(lateDetail.findViewById(R.id.tv_reject).isEnabled());
    }

    @Test
    public void aNoticeOfAnotherBookingLeavesTheOpenOneAsItIs() {
        User owner = user("Oleg"), renter = user("Remi");
        String car = listed(owner);
        String shown = book(renter, car, 3, 5), other = book(renter, car, 7, 9);
        login(owner);
        MyCarRentalActivity detail = detail(shown);
        // The second booking is cancelled while the first is on screen.
        post("booking/cancel-booking", renter.token, "user_id", renter.id, "booking_id", other, "cancellation_reason", "Plans changed");
        // the push of the cancellation, handed on as FirebaseMessageHandler does
        for (JsonElement e : post("booking/my-car-rentals", owner.token, "user_id", owner.id, "per_page", "10", "page_number", "1").getAsJsonArray("result"))
            if (e.getAsJsonObject().get("id").getAsString().equals(other))
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new_car_booking")
                        .putExtra("message", "notification_of_my_car_booking").putExtra("my_car_rental_data", e.toString()));
        AppHost.idle(500);
        // The open booking keeps its pending status and its enabled approve button.
        assertEquals(app.getString(R.string.pending), text(detail, R.id.tv_status));
        assertTrue(detail.findViewById(R.id.tv_approve).isEnabled());
    }

    /** The car-rentals list pages by ten: a page asked for offline loads at the end once back online; shown again or resumed, each booking is listed once; back on the bookings tab, the marked tab is the page shown. */
    @Test
    public void carRentalsListPagesAfterAFailedPageWithoutDoubles() throws Exception {
        User owner = user("Odette"), renter = user("Ruben");
        String car = listed(owner);
        // Eleven bookings on the day pairs 30–31, 32–33 and so on up to 50–51 never overlap. They
        // fill one page of ten plus one row on the next page.
        for (int i = 0; i < 11; i++) book(renter, car, 30 + 2 * i, 31 + 2 * i);
        login(owner);
        // The controller is kept so that the activity can be paused, stopped, restarted and
        // resumed later.
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tabs.get();
        AppHost.idle(1000);
        tap(main, R.id.rl_tab_booking);
        AppHost.idle(1000);
        tap(main, R.id.tv_my_car_rentals);
        ListView list = list(main, MyCarRentalFragment.class);
        until(() -> rows(list).size() == 10);
        AppHost.idle(2000);                                                 // every load of page 1 in
        // Selecting the last row offline asks for page 2, and that request fails. Online again,
        // the same selection asks once more and the eleventh row arrives.
        online(false);
        list.setSelection(9);
        AppHost.idle(1000);
        online(true);
        list.setSelection(9);
        until(() -> rows(list).size() > 10);
        AppHost.screenshot(main, "owner_bookings_6_car_rentals_second_page");
        tap(main, R.id.tv_my_rentals);                                      // the other tab, and back
        tap(main, R.id.tv_my_car_rentals);
        AppHost.idle(3000);
        // The set of ids and the list's length are both 11, so no booking was listed twice after
        // switching tabs.
        assertEquals(11, new java.util.HashSet<>(rows(list)).size());
        assertEquals(11, rows(list).size());
        tabs.pause().stop();                                                // another screen, and back
        tabs.restart().resume();
        AppHost.idle(3000);
        // After the stop and restart, the reload on resume still gives eleven distinct rows.
        assertEquals(11, new java.util.HashSet<>(rows(list)).size());
        assertEquals(11, rows(list).size());

        tap(main, R.id.rl_tab_profile);
        tap(main, R.id.rl_tab_booking);
        AppHost.idle(1000);
        // Back from profile, the pager is on item 0, and the first tab's text is white while the
        // car-rentals tab's is black.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager_booking)).getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_my_rentals)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.tv_my_car_rentals)).getCurrentTextColor());
    }

    /** The booking ids of the list's rows, the loading row left out. */
    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Footer views sit after the adapter's rows in getCount, so the loop stops before them.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            ids.add(((MyCarRentalResponse.Result) list.getAdapter().getItem(i)).getId());
        return ids;
    }

    /**
     * Starts MyCarRentalActivity for one booking id, the only extra it is given here.
     */
    private static MyCarRentalActivity detail(String booking) {
        return start(MyCarRentalActivity.class, new Intent().putExtra("booking_id", booking));
    }

    /**
     * Fills the reason in the latest dialog, which must be the open rejection dialog, confirms it
     * and waits for the server's answer.
     */
    private static void answerReason(String reason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText(reason);
        dialog.findViewById(R.id.tv_ok).performClick();
        AppHost.idle(1500);
    }

    /**
     * Clicks the row whose id matches, then takes the next activity MainActivity started. The cast
     * fails if that activity is not a MyCarRentalActivity.
     */
    private static MyCarRentalActivity openRow(Activity main, ListView list, String booking) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MyCarRentalResponse.Result) list.getAdapter().getItem(i)).getId().equals(booking)) list.performItemClick(null, i, i);
        MyCarRentalActivity a = (MyCarRentalActivity) AppHost.next(main);
        AppHost.idle(1500);
        return a;
    }

    private static MyCarRentalResponse.Result row(ListView list, String booking) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MyCarRentalResponse.Result) list.getAdapter().getItem(i)).getId().equals(booking))
                return (MyCarRentalResponse.Result) list.getAdapter().getItem(i);
        // A missing booking fails the test with its id rather than returning null.
        throw new AssertionError("no row " + booking);
    }
}
