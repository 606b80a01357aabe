/*
 * Robolectric tests that drive the payout flow against the stub server started in the static
 * block, then check both the screens and what the server's Users store kept. The choose helper
 * opens the bank / account type picker from a row of the form, finds the list row with the wanted
 * title and clicks it, so the picker's result is back in the form before its save button is
 * pressed. Each test logs a user in before building an activity, and AppHost.idle pauses let the
 * asynchronous requests answer before anything is asserted.
 */
package co.cymedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import co.cymedor.Activity.ActivityBankAccountNew;
import co.cymedor.Activity.ActivityEarning;
import co.cymedor.Activity.SelectBankAndAccountActivity;
import host.AppHost;
import stubserver.Users;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.*;

/** The earnings screen, the payout account form and the bank / account type picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayoutJobsTest {
    static { AppHost.startServer(); }

    /** Opens the picker from the form, taps the row with this text and hands its result back. */
    private static void choose(Activity form, int field, String row) throws Exception {
        // The lambda gets the activity that the click on the field started; if that is not the
        // picker, the assertion fails the test.
        pick(form, field, picker -> {
            assertTrue(picker instanceof SelectBankAndAccountActivity);
            ListView list = picker.findViewById(R.id.lv_bank);
            // Rows are built through the adapter's getView rather than read from the laid-out
            // children, so a match is found even for rows off screen; if no title matches, nothing
            // is clicked and the loop just ends.
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString().equals(row)) {
                    // The screenshot is named after the field id and taken before the click, so it
                    // shows the picker still open.
                    AppHost.screenshot(picker, "picker_" + field);
                    // With a null view, position and id are both i; the picker's own item listener
                    // decides what goes back to the form.
                    list.performItemClick(null, i, i);
                    break;
                }
        });
    }

    @Test
    public void payoutAccountIsSavedAndShownAgain() throws Exception {
        User sara = register("Sara");
        login(sara);
        Activity earning = Robolectric.buildActivity(ActivityEarning.class).setup().get();
        AppHost.idle(1000);
        TextView digits = earning.findViewById(R.id.tv_account_last_digit);
        // Each row holds the account number, the account type label, the bank label and the
        // bank_brand code the server is expected to store.
        String[][] accounts = {{"1234567890", "Corporation", "Kasikornbank", "kbank"}, {"5555000011", "Individual", "Bangkok Bank", "bbl"}};
        // The first pass saves with no account yet; the second reopens the form, checks that it is
        // filled from the first save, and overwrites it.
        for (int i = 0; i < accounts.length; i++) {
            earning.findViewById(R.id.tv_change_account).performClick();
            Activity form = AppHost.next(earning);
            assertTrue(form instanceof ActivityBankAccountNew);
            AppHost.idle(1000);
            if (i == 1) {
                // The hint masks all but the last four digits of the first number: "1234567890"
                // shows as "**** 7890".
                assertEquals("**** 7890", ((EditText) form.findViewById(R.id.et_account_number)).getHint().toString());
                assertEquals("Kasikornbank", ((TextView) form.findViewById(R.id.tv_bank_name)).getText().toString());
            }
            ((EditText) form.findViewById(R.id.et_account_name)).setText("Sara Payee");
            ((EditText) form.findViewById(R.id.et_email)).setText("sara@mail.example");
            ((EditText) form.findViewById(R.id.et_account_number)).setText(accounts[i][0]);
            choose(form, R.id.ll_account_type, accounts[i][1]);
            choose(form, R.id.ll_bank_name, accounts[i][2]);
            AppHost.screenshot(form, "bank_account_" + i);
            form.findViewById(R.id.tv_next).performClick();
            AppHost.idle(1500);
            // A successful save closes the form by itself.
            assertTrue(form.isFinishing());
            AppHost.idle(1000);
            AppHost.screenshot(earning, "earning_" + i);
            // substring(6) of a ten-digit number keeps its last four digits, e.g. "5555000011"
            // gives "0011"; digits was looked up before the loop, so the earning screen must
            // update that same view.
            assertEquals(accounts[i][0].substring(6), digits.getText().toString());
            @SuppressWarnings("unchecked")
            Map<String, Object> kept = (Map<String, Object>) Users.get(sara.id).get("account");
            assertEquals(accounts[i][3], kept.get("bank_brand"));
            // The server keeps the type lowercased, so "Corporation" is expected as "corporation".
            assertEquals(accounts[i][1].toLowerCase(), kept.get("account_type"));
        }
    }

    /** A saved account's reload asked for while the screen's first load is on its way: no dialog left open, the account shown. */
    @Test
    public void reloadWhileTheFirstLoadRunsLeavesNoDialogOpen() throws Exception {
        User tom = register("Tom");
        // The account is stored on the server before login, so the screen's first load already
        // finds it.
        ok(post("users/update-deposite-account", tom.token, "user_id", tom.id, "account_name", "Tom Payee", "email", "tom@mail.example",
                "account_type", "individual", "bank_brand", "kbank", "account_number", "1234567890"));
        login(tom);
        ActivityController<ActivityEarning> c = Robolectric.buildActivity(ActivityEarning.class).create();
        // sendBroadcastSync delivers at once, after create but before start and resume, so the
        // reload is asked for while the first load runs.
        LocalBroadcastManager.getInstance(c.get()).sendBroadcastSync(new Intent("last_four_account").putExtra("message", true)); // as ActivityBankAccountNew sends it after a save
        c.start().resume().visible();
        AppHost.idle(2000);
        // Every dialog shown in the test must be closed, so neither load may leave its progress
        // dialog up.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("7890", text(c.get(), R.id.tv_account_last_digit));
    }

    @Test
    public void accountNameWithoutASpaceIsNotSaved() throws Exception {
        User tom = register("Tom");
        login(tom);
        Activity form = Robolectric.buildActivity(ActivityBankAccountNew.class).setup().get();
        ((EditText) form.findViewById(R.id.et_account_name)).setText("Tom");
        ((EditText) form.findViewById(R.id.et_email)).setText("tom@mail.example");
        ((EditText) form.findViewById(R.id.et_account_number)).setText("9876543210");
        choose(form, R.id.ll_account_type, "Individual");
        choose(form, R.id.ll_bank_name, "Krungthai Bank");
        // "Tom" has no space, so the full-name check refuses it.
        form.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1000);
        assertEquals(form.getString(R.string.enter_full_name), ((EditText) form.findViewById(R.id.et_account_name)).getError().toString());
        assertFalse(form.isFinishing());
        // No account reached the server, so the name check runs before any request is sent.
        assertNull(Users.get(tom.id).get("account"));
    }
}
