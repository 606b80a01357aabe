/*
 * Robolectric tests that sign up a fresh user, open MainActivity's account tab and drive it by
 * clicks, checking both the screens and the records kept by the stub server's Users. They cover
 * feedback being stored or refused for an empty subject, the screens and web pages the tab's rows
 * start, and logout ending the session. The AppHost.idle waits give the app's calls time to finish
 * before anything is asserted.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import co.cymedor.Activity.ActivityEarning;
import co.cymedor.Activity.ActivityPaymentMethod;
import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.Activity.FeedbackActivity;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.SessionManager;
import host.AppHost;
import stubserver.Users;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account tab (MyAccountFragment) with its links, FeedbackActivity, and logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTabJobsTest {
    static { AppHost.startServer(); }

    /**
     * Each caller passes its own first name, so every test runs as a newly registered user.
     */
    private MainActivity openAccountTab(String first) throws Exception {
        login(register(first));
        return tab(R.id.rl_tab_profile);
    }

    @Test
    public void accountTabShowsUserAndSendsFeedback() throws Exception {
        MainActivity main = openAccountTab("Nadia");
        AppHost.screenshot(main, "account_tab");
        // Opening the profile tab leaves the main pager on page 4; logout returns it to page 0.
        assertEquals(4, page(main));
        assertEquals("Nadia", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());

        main.findViewById(R.id.tv_send_feedback).performClick();
        Activity feedback = AppHost.next(main);
        assertTrue(feedback instanceof FeedbackActivity);
        AppHost.screenshot(feedback, "feedback");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("nadia@mail.example");
        ((EditText) feedback.findViewById(R.id.et_subject)).setText("Pickup");
        ((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("The pickup point was easy to find.");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Waits so the submit request can finish and the screen can close before it is checked.
        AppHost.idle(1500);
        assertTrue(feedback.isFinishing());
        // Takes the newest stored feedback, which is this submission's once the earlier waits are
        // done.
        Map<String, Object> kept = Users.feedbacks().get(Users.feedbacks().size() - 1);
        assertEquals("Pickup", kept.get("subject"));
        assertEquals("The pickup point was easy to find.", kept.get("feedback"));
        // The server keeps the session's user_id, so it knows who sent the feedback.
        assertEquals(new SessionManager(main).getUserDetail().get("user_id"), kept.get("user_id"));
    }

    @Test
    public void feedbackWithAnEmptySubjectIsNotSent() throws Exception {
        MainActivity main = openAccountTab("Omar");
        main.findViewById(R.id.tv_send_feedback).performClick();
        Activity feedback = AppHost.next(main);
        // The count is taken before submitting, so an unchanged size proves nothing was stored.
        int before = Users.feedbacks().size();
        ((EditText) feedback.findViewById(R.id.et_email)).setText("omar@mail.example");
        ((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("No subject here");
        feedback.findViewById(R.id.btn_submit).performClick();
        AppHost.idle(1000);
        // The subject field is left empty here, so the error is expected on it.
        assertNotNull(((EditText) feedback.findViewById(R.id.et_subject)).getError());
        assertFalse(feedback.isFinishing());
        assertEquals(before, Users.feedbacks().size());
    }

    @Test
    public void linksOpenTheirScreensAndLogOutEndsTheSession() throws Exception {
        MainActivity main = openAccountTab("Pia");
        int[] links = {R.id.tv_public_profile, R.id.tv_payment_method, R.id.tv_transfer_earnings};
        Class<?>[] screens = {ActivityUserProfile.class, ActivityPaymentMethod.class, ActivityEarning.class};
        // links and screens are parallel arrays: the row at index i must start the screen at index
        // i.
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.tv_terms_condition).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Constants.TERMS_OF_USE, terms.getDataString());
        main.findViewById(R.id.tv_privacy_and_cookie).performClick();
        assertEquals(Constants.PRIVACY_POLICY, shadowOf(main).getNextStartedActivity().getDataString());

        // Read before logout, because afterwards the session no longer holds the token.
        String token = new SessionManager(main).getUserDetail().get("user_token");
        main.findViewById(R.id.tv_log_out).performClick();
        AppHost.idle(1500);
        assertFalse(new SessionManager(main).isLoggedIn());
        // Logout also makes the server drop the token, not only the local session.
        assertNull(Users.byToken(token));
        assertEquals(0, page(main));
    }
}
