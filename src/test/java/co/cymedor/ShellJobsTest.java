/*
 * Robolectric tests of the main screen's shell: switching language from the profile tab, the guest
 * gate in front of the tabs, reopening main after a login, and the car share link. They launch
 * MainActivity through the Fixtures helpers, follow each started activity with AppHost.next, and
 * let network work finish with settle or AppHost.idle before checking the server's stored user,
 * the app session, the locale and which tab page is shown.
 */
package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.cymedor.Activity.ActivityRegister;
import co.cymedor.Activity.ActivitySkip;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.ActivityVerifyNumber;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.SessionManager;
import host.AppHost;
import stubserver.Users;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language change, the guest gate, the car share link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {
    static { AppHost.startServer(); }

    /**
     * A separate SessionManager over the same application, so it reads and clears the session the
     * app itself stores.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    /** Opens the language dialog from the toolbar and taps a row in it. */
    private static Dialog language(Activity main, int row) {
        main.findViewById(R.id.ll_lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        // settle runs after the tap so the server call and the relocalising are done before the
        // dialog is returned and checked.
        settle();
        return dialog;
    }

    @Test
    public void languageChangeTellsServerAndRelocalises() throws Exception {
        String id = login(register("Kim")).getUserDetail().get("user_id");
        MainActivity main = launch();
        main.findViewById(R.id.rl_tab_profile).performClick();
        AppHost.idle(500);
        AppHost.screenshot(main, "main_profile");
        // Each row gives the code the session stores, the language the server and locale get, and
        // the label shown; Indonesian is stored as in but sent and applied as id.
        String[][] choices = {{"th", "th", "th"}, {"in", "id", "In"}};
        int[] rows = {R.id.ll_thai, R.id.ll_indonesian};
        for (int i = 0; i < rows.length; i++) {
            assertFalse(language(main, rows[i]).isShowing());
            assertEquals(choices[i][1], Users.get(id).get("language"));
            assertEquals(choices[i][0], session.getLanguage());
            assertEquals(choices[i][1], main.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(choices[i][2], ((TextView) main.findViewById(R.id.tv_language)).getText().toString());
            // Page 4, the profile tab, stays shown after each change.
            assertEquals(4, page(main));
        }
        AppHost.screenshot(main, "main_indonesian");
    }

    @Test
    public void guestGateLogsInOrSignsUpThenOpensTheTab() throws Exception {
        mobile(register("Ann", "ann@example.com", "pw3"), "0812345603", false);
        MainActivity main = launch();
        main.findViewById(R.id.rl_tab_car).performClick();
        // A guest tapping the cars tab is sent to ActivitySkip instead of the tab.
        Activity skip = AppHost.next(main);
        assertTrue(skip instanceof ActivitySkip);
        AppHost.screenshot(skip, "skip");
        skip.findViewById(R.id.tv_login).performClick();
        assertTrue(skip.isFinishing());
        Activity login = AppHost.next(skip);
        AppHost.idle(300);
        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "pw3");
        login.findViewById(R.id.tv_login).performClick();
        settle();
        assertTrue(login.isFinishing());
        // After the login the main screen has moved to page 1, the cars tab titled My cars.
        assertEquals(1, page(main));
        assertEquals(main.getString(R.string.my_cars), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

        // Clearing the session makes the user a guest again, so the profile tab goes through the
        // gate once more.
        session.clearSession();
        main.findViewById(R.id.rl_tab_profile).performClick();
        skip = AppHost.next(main);
        skip.findViewById(R.id.tv_sign_up).performClick();
        Activity register = AppHost.next(skip);
        assertTrue(register instanceof ActivityRegister);
        type(register, R.id.et_first_name, "Bo");
        type(register, R.id.et_last_name, "Ng");
        type(register, R.id.et_email, "bo@example.com");
        type(register, R.id.et_password, "pw3b");
        type(register, R.id.et_retype_password, "pw3b");
        register.findViewById(R.id.tv_sign_up).performClick();
        settle();
        assertTrue(register.isFinishing());
        // Signing up from the gate finishes the register screen and lands on page 4, the tab that
        // was tapped.
        assertEquals(4, page(main));
        AppHost.screenshot(main, "main_profile_after_sign_up");

        main.findViewById(R.id.rl_tab_notification).performClick();
        // For the just-signed-up user the notification tab opens ActivityVerifyNumber instead.
        assertTrue(AppHost.next(main) instanceof co.cymedor.Activity.ActivityVerifyNumber);
    }

    @Test
    public void mainOpenedAnewOpensTheTabOnceAfterALogin() {
        login(register("Lou"));
        // Opened anew, as a CLEAR_TOP start of it does: the old one ends and a new one is made.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(500);
        // What ActivityLogin sends once logged in from the guest gate of the cars tab.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("refresh_viewpager")
                .putExtra("message", true).putExtra("fragment_id", R.id.rl_tab_car));
        AppHost.idle(300);
        // Exactly one verify-number start follows the broadcast; a second would mean the destroyed
        // main screen still reacted to it too.
        assertEquals(ActivityVerifyNumber.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void carShareLinkOpensMainThenTheCar() throws Exception {
        User owner = register("Kim");
        String[][] cars = {{"1", "101", "Toyota Camry"}, {"2", "202", "Honda Civic"}};
        for (String[] car : cars) {
            String id = car(owner, 1, "make_id", car[0], "model_id", car[1]);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SHARE_URL + id));
            // Clearing the component lets the package manager resolve the link by intent filters,
            // which must land on MainActivity.
            link.setComponent(null);
            android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
            assertEquals(MainActivity.class.getName(), target.activityInfo.name);
            // The resolved class is then set explicitly so Robolectric can build that activity
            // with the link.
            link.setClassName("co.cymedor", target.activityInfo.name);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            // MainActivity passes the link on by starting the car's detail, whose title shows the
            // make and model once loaded.
            Activity detail = AppHost.next(main);
            assertTrue(detail instanceof ActivityVehicleDetail);
            settle();
            assertEquals(car[2], ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            AppHost.screenshot(detail, "detail_" + id);
        }
    }
}
