/*
 * Robolectric tests that build screens and the background service straight through Robolectric
 * controllers, then check what each shows, what it starts and what it leaves behind once closed.
 * Data comes from the Fixtures helpers talking to the server that AppHost starts in the static
 * block, and AppHost.screenshot records each screen once it reaches the checked state. Checks read
 * the latest dialog, started activity, foreground notification or wake lock from Robolectric
 * shadows, so each one has to come after the step that produces it.
 */
package co.cymedor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import co.cymedor.Activity.ActivityAddMoreVehicle;
import co.cymedor.Activity.ActivitySuggestCars;
import co.cymedor.Activity.ActivityVehicleAdded;
import co.cymedor.Activity.TransparentActivity;
import co.cymedor.Activity.TransparentActivityBlack;
import co.cymedor.Activity.TransparentActivityNotification;
import co.cymedor.Utils.BackgrondService;
import co.cymedor.Utils.Constants;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the code starts, and BackgrondService, open or start when started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest {
    static { AppHost.startServer(); }

    /**
     * Robolectric's application, used to build explicit intents and to reach the keyguard,
     * notification and power system services the checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void suggestCarsShowsItsLayout() throws Exception {
        // Declared persistAcrossReboots, so the system creates it with a PersistableBundle.
        ActivityController<ActivitySuggestCars> c = Robolectric.buildActivity(ActivitySuggestCars.class);
        // Only the three-argument onCreate is run this way; the controller's own create is never
        // called, so the lifecycle below carries on from start.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnCreate(c.get(), null, new android.os.PersistableBundle());
        Activity a = c.start().postCreate(null).resume().visible().get();
        AppHost.screenshot(a, "screens_1_suggest_cars");
        List<android.view.View> found = new ArrayList<>();
        // Flag 1 is FIND_VIEWS_WITH_TEXT, which matches views whose text contains the string,
        // ignoring case; the cast holds because the list is built as an ArrayList.
        a.getWindow().getDecorView().findViewsWithText((ArrayList<android.view.View>) found, a.getString(R.string.suggested_cars), 1);
        assertEquals(1, found.size());
    }

    @Test
    public void vehicleAddedShowsThePendingRequestsCarsOrNothing() throws Exception {
        User renter = user("Vera");
        book(renter, listed(user("Vlad")), 5, 7);
        book(renter, listed(user("Viktor")), 5, 7);
        login(renter);
        Activity a = start(ActivityVehicleAdded.class, new Intent());
        AppHost.screenshot(a, "screens_2_vehicle_added");
        // The adapter holds the rows the renter's two bookings produce; a user with none gets no
        // adapter at all, as checked at the end of this test.
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.rv_carlist)).getAdapter().getItemCount());
        a.findViewById(R.id.tv_selectMore).performClick();
        // Select more sets the static Constants.ISMORE_SELECT flag, finishes this screen and
        // starts ActivityAddMoreVehicle in its place.
        assertTrue(Constants.ISMORE_SELECT);
        assertTrue(a.isFinishing());
        assertEquals(ActivityAddMoreVehicle.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login(user("Vince"));
        Activity none = start(ActivityVehicleAdded.class, new Intent());
        assertNull(((RecyclerView) none.findViewById(R.id.rv_carlist)).getAdapter());
    }

    @Test
    public void transparentScreensShowTheMessageAndClose() throws Exception {
        ActivityController<TransparentActivityBlack> black = Robolectric.buildActivity(TransparentActivityBlack.class,
                new Intent(app, TransparentActivityBlack.class).putExtra("message", "Your booking starts tomorrow")).setup();
        // setup has already shown the dialog, so the latest dialog is this screen's; with only a
        // message extra passed, the title reads Message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Your booking starts tomorrow", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Dismiss closes the dialog and also finishes the host activity.
        dialog.findViewById(R.id.dialog_dismiss).performClick();
        assertTrue(black.get().isFinishing());
        // Gone, it gives back the lock screen and lets the screen go off.
        black.pause().stop().destroy();
        // A new lock is asked of the keyguard service here; Robolectric's shadow hands back one
        // shared lock, so its state is the one the screen left.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
        assertTrue(keyguard.isEnabled());
        // The latest wake lock created, read after destroy, must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The push dialog without a payload shows its message, and its action just closes it.
        Activity plain = Robolectric.buildActivity(TransparentActivity.class, new Intent(app, TransparentActivity.class)
                .putExtra("clickAction", "my_car_list").putExtra("message", "Car approved")).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Car approved", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Although clickAction names a screen, with no payload the action button only finishes,
        // and no next activity is started.
        dialog.findViewById(R.id.dialog_action).performClick();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        Activity note = Robolectric.buildActivity(TransparentActivityNotification.class,
                new Intent(app, TransparentActivityNotification.class).putExtra("message", "Car approved")).setup().get();
        AppHost.screenshot(note, "screens_3_transparent_notification");
        assertEquals("Car approved", ((TextView) note.findViewById(R.id.txtMessage)).getText().toString());
        // The notification screen closes on its own: still open 2000 ms after setup, finishing by
        // 3500 ms.
        AppHost.idle(2000);
        assertFalse(note.isFinishing());
        AppHost.idle(1500);
        assertTrue(note.isFinishing());
    }

    @Test
    public void backgroundServiceRunsInTheForeground() {
        // startCommand(0, 1) passes no flags and start id 1, as a first start from the system
        // would.
        ServiceController<BackgrondService> c = Robolectric.buildService(BackgrondService.class).create().startCommand(0, 1);
        Service s = c.get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertNotNull(n);
        // The notification must carry an intent to open when it is tapped.
        assertTrue(n.contentIntent != null);
        // What the platform asks of a foreground notification: an icon and an existing channel.
        assertNotNull(n.getSmallIcon());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
        // Started again by the system and then stopped, it holds no wake lock.
        c.startCommand(0, 2).destroy();
        // Checked after destroy, so a lock taken by either start must have been released by then.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
