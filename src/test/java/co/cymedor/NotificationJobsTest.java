/*
 * Checks MainActivity's notifications tab against the records the stub server keeps for bookings
 * and messages posted by fixture users. It covers the unread badge, the rows, where a tap on each
 * row leads, and loading by pages of a hundred. Users, cars, bookings and messages are made
 * through the server's API before the owner logs in, so the list is filled by the app's own
 * requests. The first test traces a small list row by row; the second fills more than one page and
 * drives the end of the list offline and online.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Fragment.MyNotificationFragment;
import co.cymedor.retrofit.model.NotificationResponse;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The notifications tab lists what the server recorded for the user; the badge shows unread ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationJobsTest {
    static { AppHost.startServer(); }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Two bookings and a message give the owner four rows, and a tap on each kind of row goes to a
     * different place.
     */
    @Test
    public void tabListsTheRecordedNotificationsAndEachOpensItsScreen() throws Exception {
        User owner = user("Nora"), rita = user("Nils"), ravi = user("Nina");
        String car = listed(owner);
        String b1 = book(rita, car, 3, 5);
        book(ravi, car, 6, 8);
        // The message is posted under the first booking by the second renter, to the owner.
        post("users/send-message", ravi.token, "booking_id", b1, "from_user", ravi.id, "to_user", owner.id, "message", "Hello?");
        login(owner);
        co.cymedor.Utils.Constants.ISNOTIFICATION_ADDED = true;             // as a push leaves it: the tab loads on resume and when shown
        MainActivity main = start(MainActivity.class, new Intent());
        View badge = main.findViewById(R.id.tv_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        AppHost.screenshot(main, "notifications_1_main_with_badge");

        // Opening the tab hides the badge that was shown before.
        main.findViewById(R.id.rl_tab_notification).performClick();
        AppHost.idle(1500);
        assertEquals(View.GONE, badge.getVisibility());
        ListView list = list(main, MyNotificationFragment.class);
        AppHost.screenshot(main, "notifications_2_notifications");
        // Rows run from the latest record to the earliest. The message posted last is row 0, the
        // second booking row 1, the first booking row 2, and the oldest record row 3.
        assertEquals(4, list.getAdapter().getCount());
        String[] targets = {"message", "my_car_rentals_detail", "my_car_rentals_detail", "my_car_list"};
        for (int i = 0; i < 4; i++) assertEquals(targets[i], item(list, i).getMobileTarget());
        // getChildAt counts visible rows, so child 2 is position 2 only while the list sits at its
        // top with all four rows in view.
        assertEquals("Nils", ((TextView) list.getChildAt(2).findViewById(R.id.tv_profile_name)).getText().toString());

        // A booking row starts MyCarRentalActivity with the booking's id. The shadow only records
        // the intent, so the screen is started from it by hand.
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCarRentalActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(b1, open.getStringExtra("booking_id"));
        Activity detail = start(MyCarRentalActivity.class, open);
        assertEquals("Nils", ((TextView) detail.findViewById(R.id.tv_title_name)).getText().toString());

        // A message row starts no activity, while the my_car_list row switches MainActivity to
        // page 1 instead.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(null, 3, 3);
        AppHost.idle(500);
        assertEquals(1, page(main));

        // Listing them read them all: a new start shows no badge.
        MainActivity again = start(MainActivity.class, new Intent());
        assertEquals(View.GONE, again.findViewById(R.id.tv_badge).getVisibility());
    }

    /** Opened on the tab; the end reached offline shows the loading row, which takes no taps; back online, the end loads the next page. */
    @Test
    public void scrollingToTheEndLoadsTheNextPageOfAHundred() {
        User owner = user("Paul"), renter = user("Pia");
        String booking = book(renter, listed(owner), 3, 5);
        // The 101 messages fill more than one page of 100. The full list is 103 rows, two more
        // than the messages, so the second page brings 3.
        for (int i = 0; i < 101; i++)
            post("users/send-message", renter.token, "booking_id", booking, "from_user", renter.id, "to_user", owner.id, "message", "m" + i);
        login(owner);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("fragment_position", R.id.rl_tab_notification));
        ListView list = list(main, MyNotificationFragment.class);
        // Waits for the first page of 100 to arrive.
        until(() -> list.getAdapter().getCount() == 100);
        online(false);
        // From row 94, four scrolls of 300 px reach the end of the list and bring the loading
        // footer into view as its last child.
        list.setSelection(94);
        AppHost.idle(500);
        for (int i = 0; i < 4; i++) {                                       // scrolled to the end and on: the loading row in view
            list.scrollListBy(300);
            AppHost.idle(200);
        }
        View footer = list.getChildAt(list.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        // A down and an up at the footer's centre make a tap on it; offline, the rows stay at 100.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(500);
        // With a footer added, the list's adapter counts the footer views too, so they are
        // subtracted to count rows.
        assertEquals(100, list.getAdapter().getCount() - list.getFooterViewsCount());
        online(true);
        // Back online, selecting row 99 reaches the end again, which loads the second page.
        list.setSelection(99);
        AppHost.idle(2000);
        assertEquals(103, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    private static NotificationResponse.Result item(ListView list, int i) {
        return (NotificationResponse.Result) list.getAdapter().getItem(i);
    }
}
