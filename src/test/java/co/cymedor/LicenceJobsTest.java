/*
 * Fills the driving licence form opened from the user's profile with generated photos, picker
 * dates and country rows, answering the dialogs and result intents the form opens. photo, date and
 * country each act on one field of the form that openForm returns. The assertions read both the
 * stub server's Users record and the SessionManager copy. One test submits a complete form and
 * follows the confirmation screen back to the profile. The other checks that two invalid inputs
 * are refused and the server record stays unchanged.
 */
package co.cymedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import co.cymedor.Activity.ActivityCountry;
import co.cymedor.Activity.ActivityLicenseVerification;
import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.Activity.ActivityVerifyLicense;
import co.cymedor.Utils.SessionManager;
import host.AppHost;
import stubserver.Users;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Driving licence verification from the own profile; the status becomes pending on the server and in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceJobsTest {
    static { AppHost.startServer(); }

    /**
     * Writes an 80×50 solid-colour JPEG into the form's cache directory and taps the tile. It then
     * presses the negative button of the dialog that appears and answers the started activity with
     * RESULT_OK and the file's URI. The tile id in the file name keeps the front and back photos
     * apart.
     */
    private static void photo(Activity form, int tile, int color) throws Exception {
        File f = new File(form.getCacheDir(), "licence_" + tile + ".jpg");
        Bitmap b = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        form.findViewById(tile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        // getNextStartedActivity takes the intent the negative button led to; receiveResult then
        // delivers the file URI to the form as that request's result.
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /**
     * Opens the field's date dialog and confirms the 10th of the current month, shifted by
     * yearsFromNow years. With current year Y and -30, it picks the 10th of this month in Y-30.
     */
    private static void date(Activity form, int field, int yearsFromNow) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Day 10 exists in every month, so the chosen date never rolls into the next month.
        picker.updateDate(c.get(Calendar.YEAR) + yearsFromNow, c.get(Calendar.MONTH), 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }

    /**
     * Opens the country list through pick and builds each row view to compare its tv_title text
     * with name. Only the first match is clicked; if no row matches, nothing is clicked.
     */
    private static void country(Activity form, int row, String name) throws Exception {
        pick(form, row, list -> {
            assertTrue(list instanceof ActivityCountry);
            ListView lv = list.findViewById(R.id.lv_reviews);
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getText().toString().equals(name)) {
                    lv.performItemClick(null, i, i);
                    break;
                }
        });
    }

    /**
     * Tapping the licence row on the profile must open ActivityVerifyLicense, which every test
     * then fills.
     */
    private static Activity openForm(Activity profile) {
        profile.findViewById(R.id.tv_license).performClick();
        Activity form = AppHost.next(profile);
        assertTrue(form instanceof ActivityVerifyLicense);
        return form;
    }

    @Test
    public void licenceIsSentAndBecomesPending() throws Exception {
        User lena = register("Lena");
        login(lena);
        Activity profile = start(ActivityUserProfile.class, new Intent());
        Activity form = openForm(profile);
        // The first name comes prefilled from the registered, logged-in user.
        assertEquals("Lena", ((EditText) form.findViewById(R.id.et_first_name)).getText().toString());
        photo(form, R.id.rl_license_front, Color.BLUE);
        photo(form, R.id.rl_license_back, Color.GREEN);
        // A birth date 30 years back, a first licence 5 years back and an expiry 3 years ahead
        // keep expiry after start.
        date(form, R.id.tv_birth_date, -30);
        ((EditText) form.findViewById(R.id.et_occupation)).setText("Teacher");
        form.findViewById(R.id.rl_female).performClick();
        country(form, R.id.rl_select_country_license, "Germany");
        country(form, R.id.rl_select_country_passport, "France");
        date(form, R.id.tv_first_license_date, -5);
        date(form, R.id.tv_license_expiry_date, 3);
        ((EditText) form.findViewById(R.id.et_license_number)).setText("DE-445566");
        ((EditText) form.findViewById(R.id.et_passport_number)).setText("FR1234567");
        AppHost.screenshot(form, "verify_license");
        form.findViewById(R.id.tv_next).performClick();
        // 3000 ms of idle time lets the submission reach the stub server before its record is
        // read.
        AppHost.idle(3000);

        @SuppressWarnings("unchecked")
        Map<String, Object> licence = (Map<String, Object>) Users.get(lena.id).get("licence");
        assertEquals(2, Users.get(lena.id).get("licence_verified"));
        assertEquals("Female", licence.get("sex"));
        // Countries are sent as id strings: the row titled Germany is expected as "5" and France
        // as "4".
        assertEquals("5", licence.get("licence_country"));
        assertEquals("4", licence.get("passport_country"));
        assertEquals("DE-445566", licence.get("licence_number"));
        // The stored back image is a URL, not the local cache file path.
        assertTrue(String.valueOf(licence.get("licence_back_image")).startsWith("http"));
        assertEquals(2, new SessionManager(form).getLicenseVerified());
        assertTrue(form.isFinishing());

        Activity done = AppHost.next(form);
        assertTrue(done instanceof ActivityLicenseVerification);
        AppHost.screenshot(done, "license_submitted");
        done.findViewById(R.id.tv_next).performClick();
        AppHost.idle(500);
        AppHost.screenshot(profile, "profile_pending");
        // Back on the profile, the licence row shows the pending label, and tapping it again
        // starts no activity.
        assertEquals(profile.getString(R.string.pending), ((TextView) profile.findViewById(R.id.tv_license)).getText().toString());
        profile.findViewById(R.id.tv_license).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void licenceFormRefusesMissingBackPhotoAndAnExpiryBeforeTheStart() throws Exception {
        User max = register("Max");
        login(max);
        Activity profile = start(ActivityUserProfile.class, new Intent());
        Activity form = openForm(profile);
        photo(form, R.id.rl_license_front, Color.BLUE);
        // Only the front photo is set, so submitting is refused with the back-image toast.
        form.findViewById(R.id.tv_next).performClick();
        assertEquals(form.getString(R.string.select_license_back_image), ShadowToast.getTextOfLatestToast());

        // A cancelled first-licence picker followed by a birth date must leave the first-licence
        // field at its hint text.
        form.findViewById(R.id.tv_first_license_date).performClick(); // the start picker cancelled, then a birth date picked
        ShadowDialog.getLatestDialog().cancel();
        date(form, R.id.tv_birth_date, -30);
        assertEquals(form.getString(R.string.first_license_date), text(form, R.id.tv_first_license_date));

        date(form, R.id.tv_first_license_date, -1);
        // An expiry 2 years back against a start 1 year back is refused: the expiry field is
        // cleared and a toast explains why.
        date(form, R.id.tv_license_expiry_date, -2);
        assertEquals("", ((TextView) form.findViewById(R.id.tv_license_expiry_date)).getText().toString());
        assertEquals(form.getString(R.string.check_start_expiry_date), ShadowToast.getTextOfLatestToast());
        AppHost.idle(500);
        // After the refusals, the server's licence_verified is still 0.
        assertEquals(0, Users.get(max.id).get("licence_verified"));
    }
}
