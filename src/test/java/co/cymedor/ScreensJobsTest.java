package co.cymedor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.cymedor.Activity.ActivityAddMoreVehicle;
import co.cymedor.Activity.ActivitySuggestCars;
import co.cymedor.Activity.ActivityVehicleAdded;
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

/** J28: the screens nothing in the code starts, and BackgrondService, open or start when started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest {
    static { AppHost.startServer(); }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void suggestCarsShowsItsLayout() throws Exception {
        // Declared persistAcrossReboots, so the system creates it with a PersistableBundle.
        ActivityController<ActivitySuggestCars> c = Robolectric.buildActivity(ActivitySuggestCars.class);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnCreate(c.get(), null, new android.os.PersistableBundle());
        Activity a = c.start().postCreate(null).resume().visible().get();
        AppHost.screenshot(a, "j28_1_suggest_cars");
        List<android.view.View> found = new ArrayList<>();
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
        AppHost.screenshot(a, "j28_2_vehicle_added");
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.rv_carlist)).getAdapter().getItemCount());
        a.findViewById(R.id.tv_selectMore).performClick();
        assertTrue(Constants.ISMORE_SELECT);
        assertTrue(a.isFinishing());
        assertEquals(ActivityAddMoreVehicle.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login(user("Vince"));
        Activity none = start(ActivityVehicleAdded.class, new Intent());
        assertNull(((RecyclerView) none.findViewById(R.id.rv_carlist)).getAdapter());
    }

    @Test
    public void transparentScreensShowTheMessageAndClose() throws Exception {
        Activity black = Robolectric.buildActivity(TransparentActivityBlack.class,
                new Intent(app, TransparentActivityBlack.class).putExtra("message", "Your booking starts tomorrow")).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Your booking starts tomorrow", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_dismiss).performClick();
        assertTrue(black.isFinishing());

        Activity note = Robolectric.buildActivity(TransparentActivityNotification.class,
                new Intent(app, TransparentActivityNotification.class).putExtra("message", "Car approved")).setup().get();
        AppHost.screenshot(note, "j28_3_transparent_notification");
        assertEquals("Car approved", ((TextView) note.findViewById(R.id.txtMessage)).getText().toString());
        AppHost.idle(2000);
        assertFalse(note.isFinishing());
        AppHost.idle(1500);
        assertTrue(note.isFinishing());
    }

    @Test
    public void backgroundServiceRunsInTheForeground() {
        Service s = Robolectric.buildService(BackgrondService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        assertTrue(shadowOf(s).getLastForegroundNotification().contentIntent != null);
    }
}
