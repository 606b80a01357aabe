/*
 * Drives a first launch under Robolectric against the AppHost server. It grants runtime
 * permissions, resolves the package's launcher intent and waits out the splash screen. It then
 * taps Thai in the language panel and checks the stored language and the activity that opens next.
 */
package co.cymedor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.SplashScreenActivity;
import co.cymedor.Utils.SessionManager;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run from the launcher shows the language picker, stores the choice, opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static { AppHost.startServer(); }

    @Test
    public void firstRunPicksLanguageAndOpensMain() {
        // Permissions are granted on the shadow application before the activity is built, so any
        // check made during setup already sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("co.cymedor");
        // The launcher intent must resolve to the splash screen; if the manifest's launcher entry
        // moved, this fails before any UI is touched.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The language panel is only checked after 3500 ms of simulated idle time, so splash
        // delays shorter than that have already run.
        AppHost.idle(3500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_language).getVisibility());

        splash.findViewById(R.id.tv_thai).performClick();
        AppHost.idle(1000);
        // The tap on tv_thai is expected to persist "th" through SessionManager, read here from a
        // fresh instance on the same context.
        assertEquals("th", new SessionManager(splash).getLanguage());
        Activity main = AppHost.next(splash);
        assertTrue(main instanceof MainActivity);
    }
}
