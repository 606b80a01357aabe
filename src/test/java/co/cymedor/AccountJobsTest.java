/*
 * Drives the account screens under Robolectric against the server started through
 * AppHost.startServer when the class loads. Each test launches or builds activities, types into
 * fields, clicks views and settles queued work. It then checks toasts, field errors, dialogs,
 * started intents, the session and the server's own records, read through Users or a direct
 * request. The Fixtures helpers and AppHost do the launching, typing, settling and screenshots.
 * The tests cover email sign-up, login and logout, the social sign-in button (tv_register_fb),
 * password reset by deep link, mobile verification and rejections made locally or by the server.
 */
package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.cymedor.Activity.ActivityLogin;
import co.cymedor.Activity.ActivityMobileVerification;
import co.cymedor.Activity.ActivityRegister;
import co.cymedor.Activity.ActivityResetPassword;
import co.cymedor.Activity.ActivityVerifyLicense;
import co.cymedor.Activity.ActivityVerifyNumber;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.NewPasswordActivity;
import co.cymedor.Activity.SplashScreenActivity;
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

/** Register, login and logout, Facebook, passwords, mobile verification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    static { AppHost.startServer(); }

    /**
     * Built on the test application; the assertions on login state, user details, language and
     * mobile number all read it.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    /**
     * The error shown on the EditText with this id as a String, or null when none is set, so it
     * can be compared with a string resource.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The server's answer to a login with this email and password. */
    private static String loginAnswer(String email, String password) {
        // Asks the server directly, past the UI. It returns the message when the answer flags an
        // error and the user's id otherwise, so one assertEquals covers both outcomes.
        JsonObject r = post("users/login", null, "email", email, "password", password);
        return r.get("error").getAsBoolean() ? r.get("message").getAsString() : r.getAsJsonObject("user").get("id").getAsString();
    }

    /**
     * Fills all five sign-up fields, with the last name fixed, presses sign-up and then settles,
     * so the caller asserts on the finished outcome.
     */
    private void signUp(Activity register, String first, String email, String password, String retype) {
        type(register, R.id.et_first_name, first);
        type(register, R.id.et_last_name, "Tan");
        type(register, R.id.et_email, email);
        type(register, R.id.et_password, password);
        type(register, R.id.et_retype_password, retype);
        register.findViewById(R.id.tv_sign_up).performClick();
        settle();
    }

    @Test
    public void registerByEmailAndOpenTermsAndPrivacy() throws Exception {
        MainActivity main = launch();
        Activity login = open(open(main, R.id.rl_tab_profile), R.id.tv_login);
        Activity register = open(login, R.id.tv_sign_up);
        assertTrue(register instanceof ActivityRegister);
        AppHost.screenshot(register, "register");

        // Mismatched retype: the field error appears, nobody is logged in, and the server's login
        // answer shows the account was never created.
        signUp(register, "Mai", "mai@example.com", "pw5", "pw6");
        assertEquals(register.getString(R.string.unmatched_password), error(register, R.id.et_retype_password));
        assertFalse(session.isLoggedIn());
        assertEquals("Invalid email or password", loginAnswer("mai@example.com", "pw5"));

        signUp(register, "Mai", "mai@example.com", "pw5", "pw5");
        assertTrue(register.isFinishing());
        assertTrue(session.isLoggedIn());
        assertEquals("mai@example.com", session.getUserDetail().get("email"));
        // The stored user id must equal the one the server returns for a login with the new
        // credentials.
        assertEquals(session.getUserDetail().get("user_id"), loginAnswer("mai@example.com", "pw5"));
        assertEquals(4, page(main));

        register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        signUp(register, "Lin", "lin@example.com", "pw5b", "pw5b");
        assertEquals("lin@example.com", session.getUserDetail().get("email"));
        // A second sign-up with an email already used, on a fresh screen, must show the server's
        // refusal as a toast.
        signUp(Robolectric.buildActivity(ActivityRegister.class).setup().get(), "Lin", "lin@example.com", "pw", "pw");
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());

        // Terms and privacy must each start an activity whose data is the matching Constants URI;
        // the privacy one is also checked for ACTION_VIEW.
        register.findViewById(R.id.tv_terms_of_use).performClick();
        assertEquals(Uri.parse(Constants.TERMS_OF_USE), shadowOf(register).getNextStartedActivity().getData());
        register.findViewById(R.id.tv_privacy_policy).performClick();
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(Constants.PRIVACY_POLICY), privacy.getData());
    }

    @Test
    public void loginByEmailThenLogoutFromAccountTab() throws Exception {
        // Both accounts exist on the server before the app starts; the loop then logs each in and
        // out on the same main activity.
        for (String who : new String[]{"ada", "ben"})
            register(who, who + "@example.com", "pw-" + who);
        MainActivity main = launch();
        for (String who : new String[]{"ada", "ben"}) {
            Activity login = open(open(main, R.id.rl_tab_profile), R.id.tv_login);
            assertTrue(login instanceof ActivityLogin);
            type(login, R.id.et_email, who + "@example.com");
            // A wrong password must leave the login screen open and the session empty.
            type(login, R.id.et_password, "wrong");
            login.findViewById(R.id.tv_login).performClick();
            settle();
            assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
            assertFalse(session.isLoggedIn() || login.isFinishing());
            AppHost.screenshot(login, "login_" + who);

            type(login, R.id.et_password, "pw-" + who);
            login.findViewById(R.id.tv_login).performClick();
            settle();
            assertTrue(login.isFinishing() && session.isLoggedIn());
            String token = session.getUserDetail().get("user_token");
            // The stored token must resolve on the server to this same user.
            assertEquals(who + "@example.com", Users.byToken(token).get("email"));
            assertEquals(4, page(main));
            AppHost.screenshot(main, "account_" + who);

            main.findViewById(R.id.tv_log_out).performClick();
            settle();
            assertFalse(session.isLoggedIn());
            assertNull(session.getUserDetail().get("user_token"));
            // Logout must also void the token on the server, not only clear it from the session.
            assertNull(Users.byToken(token));
            assertEquals(0, page(main));
        }
    }

    @Test
    public void facebookSignUpWithCreatePasswordThenFacebookLogin() throws Exception {
        User known = register("Kai", "kai@example.com", "pw7k");
        MainActivity main = launch();
        Activity login = open(open(main, R.id.rl_tab_profile), R.id.tv_login);   // create-password dialog closed, then email login
        login.findViewById(R.id.tv_register_fb).performClick();
        settle();
        // Cancelling the dialog the social button opened must leave the screen working for the
        // email login that follows.
        ShadowDialog.getLatestDialog().cancel();
        type(login, R.id.et_email, known.email);
        type(login, R.id.et_password, known.password);
        login.findViewById(R.id.tv_login).performClick();
        settle();
        assertTrue(session.isLoggedIn() && login.isFinishing());
        main.findViewById(R.id.tv_log_out).performClick();
        settle();
        Activity register = open(open(main, R.id.rl_tab_profile), R.id.tv_sign_up);   // and email sign-up
        register.findViewById(R.id.tv_register_fb).performClick();
        settle();
        ShadowDialog.getLatestDialog().cancel();
        signUp(register, "Noa", "noa@example.com", "pw7", "pw7");
        assertTrue(session.isLoggedIn() && register.isFinishing());
        main.findViewById(R.id.tv_log_out).performClick();
        settle();

        register = open(open(main, R.id.rl_tab_profile), R.id.tv_sign_up);
        register.findViewById(R.id.tv_register_fb).performClick();
        settle();
        // This time the dialog is filled in. Its email comes from the social profile, and nothing
        // is logged in until a password is saved.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("alex.sample@example.com", ((TextView) dialog.findViewById(R.id.tv_email)).getText().toString());
        assertFalse(session.isLoggedIn());
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("fbpw1");
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("fbpw2");
        dialog.findViewById(R.id.tv_save).performClick();
        // The mismatch error is checked right after the click, with no settle in between.
        assertEquals(register.getString(R.string.unmatched_password), ((EditText) dialog.findViewById(R.id.et_confirm_password)).getError().toString());
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("fbpw1");
        dialog.findViewById(R.id.tv_save).performClick();
        settle();
        assertTrue(session.isLoggedIn() && register.isFinishing());
        String id = session.getUserDetail().get("user_id");
        assertEquals("Alex", session.getUserDetail().get("first_name"));
        // The password saved in the dialog must work for a plain email login to the same account.
        assertEquals(id, loginAnswer("alex.sample@example.com", "fbpw1"));
        assertEquals(4, page(main));

        main.findViewById(R.id.tv_log_out).performClick();
        settle();
        login = open(open(main, R.id.rl_tab_profile), R.id.tv_login);
        login.findViewById(R.id.tv_register_fb).performClick();
        settle();
        // Now that the account exists, the social button on the login screen signs in directly,
        // with no password dialog; the latest dialog is a progress dialog.
        assertTrue(session.isLoggedIn() && login.isFinishing());
        assertEquals(id, session.getUserDetail().get("user_id"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        AppHost.screenshot(main, "account_after_facebook");
    }

    @Test
    public void facebookProfileRequestFailsOrNetworkDropsAfterIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        for (Class<? extends Activity> type : java.util.Arrays.asList(ActivityLogin.class, ActivityRegister.class)) {
            Activity screen = start(type, new Intent());
            // With no active network the social button must show the retry toast and change
            // nothing; the network is restored before the next screen.
            shadowOf(cm).setActiveNetworkInfo(null);
            screen.findViewById(R.id.tv_register_fb).performClick();
            settle();
            assertEquals(screen.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
            assertFalse(session.isLoggedIn() || screen.isFinishing());
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        Activity register = start(ActivityRegister.class, new Intent());
        register.findViewById(R.id.tv_register_fb).performClick();
        // Runs main-looper tasks one at a time until a progress dialog is showing, so the network
        // can be dropped between sign-in and the rest.
        while (ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()))
            shadowOf(Looper.getMainLooper()).runOneTask();                 // signed in, the profile asked for
        shadowOf(cm).setActiveNetworkInfo(null);
        settle();
        // The later step meets the dropped network and shows an alert titled with
        // connect_to_internet, still without a login.
        assertEquals(register.getString(R.string.connect_to_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void forgotPasswordThenResetLinkSetsTheNewOne() throws Exception {
        register("Pim", "pim@example.com", "old8");
        MainActivity main = launch();
        Activity login = open(open(main, R.id.rl_tab_profile), R.id.tv_login);
        Activity reset = open(login, R.id.tv_forget_password);
        assertTrue(reset instanceof ActivityResetPassword);
        // An unknown email gets the server's refusal as a toast; a known one gets a dialog whose
        // positive button leads to MainActivity.
        type(reset, R.id.et_email, "nobody8@example.com");
        reset.findViewById(R.id.tv_send_email).performClick();
        settle();
        assertEquals("This email is not registered", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_email, "pim@example.com");
        reset.findViewById(R.id.tv_send_email).performClick();
        settle();
        AppHost.screenshot(reset, "reset_password");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // Builds the reset deep link with the token the server last issued for this email, and
        // resolves it to whichever activity in the package handles it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carhire-portal.example/app/reset-password/" + Users.lastResetToken("pim@example.com")));
        link.setClassName("co.cymedor", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The same link is opened twice: the first save changes the password and the second is
        // refused, so a token works only once.
        String[] answers = {"Your password has been changed", "This link is invalid or has expired"};
        for (String answer : answers) {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
            // Idles 3500 ms before taking the next activity the splash screen started.
            AppHost.idle(3500);
            Activity newPassword = AppHost.next(splash);
            assertTrue(newPassword instanceof NewPasswordActivity);
            type(newPassword, R.id.et_new_password, "new8");
            type(newPassword, R.id.et_confirm_new_password, "new9");
            newPassword.findViewById(R.id.tv_save_password).performClick();
            assertEquals(newPassword.getString(R.string.unmatched_password), error(newPassword, R.id.et_confirm_new_password));
            type(newPassword, R.id.et_confirm_new_password, "new8");
            newPassword.findViewById(R.id.tv_save_password).performClick();
            settle();
            assertEquals(answer, ShadowToast.getTextOfLatestToast());
            AppHost.screenshot(newPassword, "new_password");
        }

        // Afterwards the old password must fail and the new one must log in.
        login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.et_email, "pim@example.com");
        type(login, R.id.et_password, "old8");
        login.findViewById(R.id.tv_login).performClick();
        settle();
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "new8");
        login.findViewById(R.id.tv_login).performClick();
        settle();
        assertTrue(session.isLoggedIn());
        assertEquals("pim@example.com", session.getUserDetail().get("email"));
    }

    @Test
    public void verifyMobileWithCountryCodeWrongCodeAndResend() throws Exception {
        // Each row is a number, a country code as listed in the picker, and the dial code expected
        // on screen; each row gets a fresh account.
        String[][] numbers = {{"0898765409", "TH", "+66"}, {"0898765419", "KH", "+855"}};
        for (String[] n : numbers) {
            String id = login(register("Kim", "kim" + n[1] + "@example.com", "secret1")).getUserDetail().get("user_id");
            MainActivity main = launch();
            Activity verify = open(main, R.id.rl_tab_car);
            assertTrue(verify instanceof ActivityVerifyNumber);
            // Without the leading zero only nine digits are left, which the ten-digit check
            // rejects.
            type(verify, R.id.et_mobile_number, n[0].substring(1));
            verify.findViewById(R.id.tv_next).performClick();
            assertEquals(verify.getString(R.string.enter_ten_digit_mobile_number), error(verify, R.id.et_mobile_number));
            type(verify, R.id.et_mobile_number, n[0]);
            verify.findViewById(R.id.tv_country_code).performClick();
            ListView codes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_code);
            int row = 0;
            while (!((String[]) codes.getAdapter().getItem(row))[0].equals(n[1])) row++;
            codes.performItemClick(codes.getAdapter().getView(row, null, codes), row, row);
            assertEquals(n[2], ((TextView) verify.findViewById(R.id.tv_country_code)).getText().toString());
            AppHost.screenshot(verify, "verify_number_" + n[1]);
            verify.findViewById(R.id.tv_next).performClick();
            settle();
            Activity code = AppHost.next(verify);
            assertTrue(code instanceof ActivityMobileVerification);
            assertEquals(n[2] + " " + n[0], ((TextView) code.findViewById(R.id.tv_number)).getText().toString());

            String sent = Users.lastCode(n[0]);
            // A code one above the last one sent, kept to four digits; e.g. a sent 9999 becomes
            // 0000.
            type(code, R.id.et_verification_code, String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
            code.findViewById(R.id.tv_verify).performClick();
            settle();
            assertEquals("Invalid verification code", ShadowToast.getTextOfLatestToast());
            code.findViewById(R.id.tv_resend_code).performClick();
            settle();
            // Resend issues a new code, so the later lastCode lookup reads the new one.
            assertEquals("Request Send", ShadowToast.getTextOfLatestToast());
            AppHost.screenshot(code, "code_" + n[1]);
            type(code, R.id.et_verification_code, Users.lastCode(n[0]));
            code.findViewById(R.id.tv_verify).performClick();
            settle();
            assertTrue(code.isFinishing() && session.isMobileVerified());
            // The server's record must hold both the verified flag and the chosen dial code.
            assertEquals(1, Users.get(id).get("mobile_verified"));
            assertEquals(n[2], Users.get(id).get("mobile_country_code"));
            main.findViewById(R.id.rl_tab_car).performClick();
            assertEquals(1, page(main));
        }
    }

    /** Book Now without a number, on a phone whose SIM reports a short number; back from the code to the number and on. */
    @Test
    public void numberInTheBookingFlowKeepsTheCar() throws Exception {
        // A car listed by one user, and a second user, logged in, who has no verified number yet.
        String car = listed(register("Otto"));
        login(register("Kim", "kim.book@example.com", "secret1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The phone reports a seven-digit number and country th, which the screen must prefill as
        // they are, with +66.
        shadowOf(phone).setLine1Number("5551234");
        shadowOf(phone).setNetworkCountryIso("th");
        Activity verify = start(ActivityVerifyNumber.class, new Intent().putExtra("vehicle_id", car).putExtra("type", "book"));
        assertEquals("5551234", text(verify, R.id.et_mobile_number));
        assertEquals("+66", text(verify, R.id.tv_country_code));
        type(verify, R.id.et_mobile_number, "0898765429");
        verify.findViewById(R.id.tv_next).performClick();
        Activity code = next(verify);
        // Back from the code screen must return to the number screen with the typed number kept.
        code.onBackPressed();
        verify = AppHost.next(code);
        assertEquals("0898765429", text(verify, R.id.et_mobile_number));
        verify.findViewById(R.id.tv_next).performClick();
        code = AppHost.next(verify);
        assertTrue(code instanceof ActivityMobileVerification);
        type(code, R.id.et_verification_code, Users.lastCode("0898765429"));
        code.findViewById(R.id.tv_verify).performClick();
        settle();
        // Verifying inside the booking flow must open the licence screen with the same vehicle_id
        // and type extras, so the booking goes on.
        Intent licence = shadowOf(code).getNextStartedActivity();
        assertEquals(ActivityVerifyLicense.class.getName(), licence.getComponent().getClassName());
        assertEquals(car, licence.getStringExtra("vehicle_id"));
        assertEquals("book", licence.getStringExtra("type"));
    }

    @Test
    public void formsRejectBadInputBeforeAskingTheServer() throws Exception {
        Activity register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        // A first name with a space gets a field error; the long name below gets a length toast
        // instead.
        signUp(register, "Mai Lee", "r1@example.com", "pw", "pw");
        assertEquals(register.getString(R.string.invalid_first_name), error(register, R.id.et_first_name));
        signUp(register, "Maximilianus", "r1@example.com", "pw", "pw");
        assertEquals(register.getString(R.string.text_length_should_less_than), ShadowToast.getTextOfLatestToast());
        signUp(register, "Mai", "r1@example", "pw", "pw");
        assertEquals(register.getString(R.string.invalid_email), error(register, R.id.et_email));
        assertFalse(session.isLoggedIn());
        // None of the bad sign-ups reached the server: it still has no such account.
        assertEquals("Invalid email or password", loginAnswer("r1@example.com", "pw"));

        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.email_error), error(login, R.id.et_email));
        assertEquals(login.getString(R.string.password_error), error(login, R.id.et_password));

        Activity code = Robolectric.buildActivity(ActivityMobileVerification.class).setup().get();
        code.findViewById(R.id.tv_verify).performClick();
        assertEquals(code.getString(R.string.enter_verification_code), error(code, R.id.et_verification_code));
        type(code, R.id.et_verification_code, "123");
        code.findViewById(R.id.tv_verify).performClick();
        assertEquals(code.getString(R.string.enter_four_digit_code), error(code, R.id.et_verification_code));

        Activity reset = Robolectric.buildActivity(ActivityResetPassword.class).setup().get();
        reset.findViewById(R.id.tv_send_email).performClick();
        assertEquals(reset.getString(R.string.enter_email), error(reset, R.id.et_email));
        // Every rejection here is local: no dialog, such as a progress dialog, is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void serverRefusesTakenNumberAndLanguageChangeWithBadToken() throws Exception {
        // One account already holds this number, so the second account's request for it must be
        // refused.
        mobile(register("Kim", "r2a@example.com", "secret1"), "0811111119", true);
        User other = register("Kim", "r2b@example.com", "secret1");
        login(other);
        Activity verify = Robolectric.buildActivity(ActivityVerifyNumber.class).setup().get();
        type(verify, R.id.et_mobile_number, "0811111119");
        verify.findViewById(R.id.tv_next).performClick();
        settle();
        assertEquals("This mobile number is already in use", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        // The refused number must not be stored: the session's number stays empty.
        assertEquals("", session.getMobileNumber());

        post("users/logout", other.token, "user_id", other.id);           // logged out on another device: the app's token is gone
        MainActivity main = launch();
        main.findViewById(R.id.rl_tab_profile).performClick();
        main.findViewById(R.id.ll_lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_thai).performClick();
        // With the token gone, choosing Thai must fail on the server. The dialog stays open, and
        // the language stays en both in the session and on screen.
        settle();
        assertTrue(dialog.isShowing());
        assertEquals("en", session.getLanguage());
        assertEquals("en", ((TextView) main.findViewById(R.id.tv_language)).getText().toString());
    }
}
