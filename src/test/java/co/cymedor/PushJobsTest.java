/*
 * Robolectric tests of FirebaseMessageHandler: each push's data is built from what the stub server
 * recorded, its newest notification plus the booking details, and handed to a freshly created
 * handler service. Assertions read the posted notifications through the shadow
 * NotificationManager, the lists in MainActivity's fragments and the intents started from the
 * application or from TransparentActivity's dialog. The tests vary the fixture task, the process
 * importance on the shadow ActivityManager and the PowerManager's interactive flag to cover the
 * app in front, a chat open, another app in front, the app in the background, no task and the
 * screen off.
 */
package co.cymedor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MessageActivity;
import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Activity.TransparentActivity;
import co.cymedor.FCM.FirebaseMessageHandler;
import co.cymedor.Utils.Constants;
import co.cymedor.Fragment.MyCarRentalFragment;
import co.cymedor.Fragment.MyNotificationFragment;
import co.cymedor.retrofit.model.MyCarRentalResponse;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push with the data of a server event posts a notification, refreshes the open lists and routes to its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {
    static { AppHost.startServer(); }

    /**
     * Both are read from the application Robolectric gives each test, so the notification counts
     * asserted come only from that test's pushes.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void bookingPushRefreshesTheListsAndOpensTheBooking() throws Exception {
        User owner = user("Pedro"), renter = user("Petra");
        Constants.ISNOTIFICATION_ADDED = false; // as in a fresh app, where no push has raised it yet
        String car = listed(owner);
        book(renter, car, 3, 5);
        login(owner);
        MainActivity main = carRentalsTab();
        ListView rentals = list(main, MyCarRentalFragment.class);
        // One booking exists before the push, so the count of 2 later proves the push refreshed
        // the list.
        assertEquals(1, rentals.getAdapter().getCount());

        // The second booking is made after the list has loaded, so only the push can bring it in.
        String b2 = book(renter, car, 7, 9);
        task(MainActivity.class, 1);
        push(owner, b2);
        assertEquals(1, shadowOf(notifications).size());
        // substring(0, 36) checks only the start of the text: "Petra asks to book your Toyota
        // Camry" is 36 characters and whatever follows is not compared.
        assertEquals("Petra asks to book your Toyota Camry", content(shadowOf(notifications).getAllNotifications().get(0)).substring(0, 36));
        assertEquals(2, rentals.getAdapter().getCount());
        // The newly pushed booking must come first in the list.
        assertEquals(b2, ((MyCarRentalResponse.Result) rentals.getAdapter().getItem(0)).getId());
        assertEquals(1, list(main, MyNotificationFragment.class).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_badge).getVisibility());

        // Besides refreshing the lists, the push started TransparentActivity over main, whose
        // dialog repeats the message.
        Activity transparent = AppHost.next(main);
        assertTrue(transparent instanceof TransparentActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().startsWith("Petra asks to book"));
        // The dialog's action opens the booking detail, which shows the renter's name and the
        // pending status.
        dialog.findViewById(R.id.dialog_action).performClick();
        Activity detail = AppHost.next(transparent);
        AppHost.idle(1000);
        AppHost.screenshot(detail, "push_1_booking_from_push");
        assertTrue(detail instanceof MyCarRentalActivity);
        assertEquals("Petra", ((TextView) detail.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals(app.getString(R.string.pending), ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void messagePushOpensTheChatAndIsDroppedWhileAChatIsOpen() throws Exception {
        User owner = user("Quinn"), renter = user("Quentin");
        String booking = book(renter, listed(owner), 3, 5);
        // The reply of this post is not checked; it only makes the message the owner's newest
        // server event.
        post("users/send-message", renter.token, "booking_id", booking, "from_user", renter.id, "to_user", owner.id, "message", "Where are the keys?");
        login(owner);
        task(MainActivity.class, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push(owner, booking);
        Activity transparent = AppHost.next(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();
        // The chat is built from the intent the transparent activity recorded, so it runs as a
        // real open screen for the next pushes.
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(transparent).getNextStartedActivity()).setup();
        AppHost.idle(1500);
        AppHost.screenshot(chat.get(), "push_2_chat_from_push");
        assertTrue(((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString().startsWith("Quentin"));

        // While the chat is open, pushes are dropped: no second notification, no screen.
        push(owner, booking);
        assertEquals(1, shadowOf(notifications).size());
        // No screen at all was started for the dropped push.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the chat closed and another app in front, only the notification is posted.
        chat.pause().stop();
        // Another app's component is now reported as the task in front.
        task(new ComponentName("com.example.other", "com.example.other.Main"), 1);
        push(owner, booking);
        assertEquals(2, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Likewise with the app in the background, though its own task is still listed.
        task(MainActivity.class, 1);
        // The app's own process is reported as cached, i.e. in the background, even though its
        // task still names MainActivity.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        push(owner, booking);
        // Each of the last two pushes added one notification and started nothing, giving 3.
        assertEquals(3, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushesToAClosedAppOpenTheirOwnBookingAlsoFromTheScreenOffDialog() throws Exception {
        User owner = user("Rosa"), renter = user("Raul");
        String car = listed(owner);
        String b1 = book(renter, car, 3, 5);
        // data reads only the newest notification, so each push's data is taken right after its
        // booking, before the next booking records a newer event.
        Map<String, String> first = data(owner, b1);
        String b2 = book(renter, car, 7, 9);
        Map<String, String> second = data(owner, b2);
        // The app has no task: each push posts a notification that opens its own booking.
        push(first);
        push(second);
        Set<String> opened = new HashSet<>();
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications())
            opened.add(new JSONObject(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("result")).getString("id"));
        // Both ids must be found, so the second notification did not replace the first one's
        // target.
        assertEquals(new HashSet<>(java.util.Arrays.asList(b1, b2)), opened);

        // A target the app doesn't know opens the app.
        Map<String, String> other = new HashMap<>(first);
        // A target the handler does not route makes the notification open MainActivity; exactly
        // one of the three points there.
        other.put("mobile_target", "promotion");
        push(other);
        assertEquals(3, shadowOf(notifications).size());
        assertEquals(1, shadowOf(notifications).getAllNotifications().stream().filter(n -> MainActivity.class.getName()
                .equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())).count());

        // With the screen off, the dialog over the lock screen shows the message and opens the booking.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // With the screen off, the push starts an activity from the application instead of only
        // posting.
        push(second);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<TransparentActivity> transparent = Robolectric.buildActivity(TransparentActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the push's message word for word.
        assertEquals(second.get("message"), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_action).performClick();
        Intent detail = shadowOf(transparent.get()).getNextStartedActivity();
        assertEquals(MyCarRentalActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(b2, new JSONObject(detail.getStringExtra("result")).getString("id"));
        // Closed, it lets the screen go off again.
        assertTrue(transparent.get().isFinishing());
        transparent.pause().stop().destroy();
        // The latest wake lock taken must be released by the time the transparent activity is
        // destroyed.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private void push(User user, String booking) {
        // The data is read from the server at the moment of the push, so it describes the newest
        // event then recorded.
        push(data(user, booking));
    }

    /** The data of a push of the latest event the server recorded for the user, with the booking as the user sees it. */
    private Map<String, String> data(User user, String booking) {
        // per_page 1 on page 1 returns just the newest notification for the user.
        JsonObject note = post("users/notification", user.token, "user_id", user.id, "per_page", "1", "page_number", "1").getAsJsonArray("result").get(0).getAsJsonObject();
        // The booking detail is merged with the booking's entry from the rentals list; list fields
        // only fill keys the detail lacks, so detail values win. Only the first 50 rentals are
        // searched, and a booking not among them keeps just its detail.
        JsonObject result = post("booking/my-car-rentACar-details", user.token, "user_id", user.id, "booking_id", booking).getAsJsonObject("data");
        for (JsonElement e : post("booking/my-car-rentals", user.token, "user_id", user.id, "per_page", "50", "page_number", "1").getAsJsonArray("result"))
            if (e.getAsJsonObject().get("id").getAsString().equals(booking))
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) if (!result.has(f.getKey())) result.add(f.getKey(), f.getValue());
        Map<String, String> data = new HashMap<>();
        data.put("id", note.get("id").getAsString());
        data.put("message", note.get("content").getAsString());
        data.put("mobile_target", note.get("mobile_target").getAsString());
        data.put("mobile_target_id", note.get("mobile_target_id").getAsString());
        // Every push built here names the rentals detail as sub-target, whatever the event was.
        data.put("mobile_sub_target", "my_car_rentals_detail");
        // The whole notification travels as a JSON string next to the fields taken from it.
        data.put("notification", note.toString());
        data.put("result", result.toString());
        return data;
    }

    /** Hands the handler a push with this data. */
    private void push(Map<String, String> data) {
        // A new service is created for every push, so no instance state carries over between
        // pushes; the idle lets posted work and started screens settle.
        Robolectric.buildService(FirebaseMessageHandler.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        AppHost.idle(500);
    }

    private static String content(android.app.Notification n) {
        // String.valueOf gives "null" when the notification has no text instead of throwing.
        return String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
    }
}
