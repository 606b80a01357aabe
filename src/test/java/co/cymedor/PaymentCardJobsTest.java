/*
 * Tests card entry from MainActivity's profile tab through ActivityPaymentMethod to
 * ActivityPaymentNew, and what the stub server keeps in the user's record. enterCard fills and
 * submits the whole form. The first test saves two cards in turn and checks the digits shown and
 * the stored details. The second checks that a one-word name is refused before any card is stored.
 */
package co.cymedor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Map;

import co.cymedor.Activity.ActivityPaymentMethod;
import co.cymedor.Activity.ActivityPaymentNew;
import co.cymedor.Activity.MainActivity;
import host.AppHost;
import stubserver.Users;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.*;

/** The payment method screen shows the saved card; ActivityPaymentNew tokenises a card and the server keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentCardJobsTest {
    static { AppHost.startServer(); }

    /**
     * Month and year are spinner positions, and the year uses position 1 + yearsAhead. The tests
     * show month position 4 stored as month 4, and year position 3 as the current year plus 2.
     */
    private static void enterCard(Activity form, String name, String number, int month, int yearsAhead) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_credit_card_number)).setText(number);
        ((Spinner) form.findViewById(R.id.spinner_month)).setSelection(month);
        ((Spinner) form.findViewById(R.id.spinner_year)).setSelection(1 + yearsAhead);
        ((EditText) form.findViewById(R.id.et_security_code)).setText("123");
        ((EditText) form.findViewById(R.id.et_post_code)).setText("10110");
        ((EditText) form.findViewById(R.id.et_city)).setText("Bangkok");
        ((EditText) form.findViewById(R.id.et_fullAddress)).setText("1 Sukhumvit Road");
        // Lets the entered values settle before submitting, then waits for the save.
        AppHost.idle(300);
        form.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1500);
    }

    @Test
    public void savedCardsShowTheirLastDigits() throws Exception {
        User quinn = register("Quinn");
        login(quinn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_profile).performClick();
        AppHost.idle(1000);
        main.findViewById(R.id.tv_payment_method).performClick();
        Activity method = AppHost.next(main);
        assertTrue(method instanceof ActivityPaymentMethod);
        AppHost.idle(1000);
        TextView digits = method.findViewById(R.id.tv_credit_card_last_digit);

        // The current year, compared below with the stored expiration year two ahead.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Each pair holds a card number and the last four digits expected on the method screen.
        String[][] cards = {{"4242424242424242", "4242"}, {"5555555555554444", "4444"}};
        for (int i = 0; i < cards.length; i++) {
            method.findViewById(R.id.tv_payment_method).performClick();
            Activity form = AppHost.next(method);
            assertTrue(form instanceof ActivityPaymentNew);
            AppHost.idle(1000);
            // On the second pass the number field's hint shows the first card's last digits,
            // masked.
            if (i == 1) assertEquals("**** 4242", ((EditText) form.findViewById(R.id.et_credit_card_number)).getHint().toString());
            AppHost.screenshot(form, "payment_new_" + i);
            enterCard(form, "Quinn Tester", cards[i][0], 3 + i, 2);
            assertTrue(form.isFinishing());
            AppHost.idle(1000);
            AppHost.screenshot(method, "payment_method_" + i);
            // The same digits view is read after the form closes, so the method screen updates it
            // in place.
            assertEquals(cards[i][1], digits.getText().toString());
        }
        // The server's user record holds the second card only: its brand, month 4 from position 3
        // + 1, the year two ahead and the address typed in the form.
        @SuppressWarnings("unchecked")
        Map<String, Object> card = (Map<String, Object>) Users.get(quinn.id).get("card");
        assertEquals("MasterCard", card.get("brand"));
        assertEquals(4, card.get("expiration_month"));
        assertEquals(year + 2, card.get("expiration_year"));
        assertEquals("1 Sukhumvit Road", card.get("user_address"));
    }

    @Test
    public void cardWithAOneWordNameIsNotSent() throws Exception {
        User uma = register("Uma");
        login(uma);
        Activity form = Robolectric.buildActivity(ActivityPaymentNew.class).setup().get();
        AppHost.idle(500);
        // A one-word name is refused on the field with enter_full_name. The form stays open and no
        // card is stored in the user's record.
        enterCard(form, "Uma", "4242424242424242", 5, 1);
        assertEquals(form.getString(R.string.enter_full_name), ((EditText) form.findViewById(R.id.et_name)).getError().toString());
        assertFalse(form.isFinishing());
        assertNull(Users.get(uma.id).get("card"));
    }
}
