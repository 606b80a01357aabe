/*
 * Robolectric tests of the profile screens against the stub server: another user's profile reached
 * from a car's detail with its reviews and cars, editing one's own profile, photo and password,
 * and leaving the profile screen. Data is seeded through server routes with post and ok, some
 * state is set straight in the stub stores (Bookings.setStatus), and results are read back through
 * Users.get. After a click, AppHost.next is used to get the activity that the click started, and
 * idle calls let replies arrive before assertions.
 */
package co.cymedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import co.cymedor.Activity.ActivityMobileVerification;
import co.cymedor.Activity.ActivityProfileEdit;
import co.cymedor.Activity.ActivityReviews;
import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.Activity.ActivityUserVehicleDetail;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.MainActivity;
import host.AppHost;
import stubserver.Bookings;
import stubserver.Users;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The public profile of oneself and of another user, its reviews and cars; editing the profile, photo and password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    static { AppHost.startServer(); }

    /** An owner with two listed cars, each rented once (completed) and reviewed by the renter: {owner id, first car}. */
    private static String[] ownerWithCarsAndReviews() {
        User owner = register("Olga"), renter = user("Rita");
        // This bio is the text later asserted on the profile seen by another user.
        ok(post("users/update-profile", owner.token, "user_id", owner.id, "first_name", "Olga", "last_name", "Owner",
                "email", owner.email, "bio", "I rent out family cars."));
        String[] cars = new String[2];
        for (int i = 0; i < 2; i++) {
            // The model ids differ per car: i = 0 gives "101" and i = 1 gives "102".
            cars[i] = listed(owner, "model_id", "10" + (i + 1));
            String booking = book(renter, cars[i], 3, 4);
            ok(post("booking/approve-booking", owner.token, "user_id", owner.id, "booking_id", booking));
            // The status is set directly in the stub's booking store before the renter adds the
            // review.
            Bookings.setStatus(booking, "completed");
            // Each car thus ends with one completed rental and one review, which give the counts
            // of 2 asserted on the profile.
            ok(post("review/add-review", renter.token, "user_id", renter.id, "booking_id", booking, "review", "Great car " + (i + 1), "rating_given", "5"));
        }
        // Only the first car is returned; the test opens the owner's profile from that car's
        // detail.
        return new String[]{owner.id, cars[0]};
    }

    @Test
    public void anotherUsersProfileShowsCountsReviewsAndCars() throws Exception {
        String[] owner = ownerWithCarsAndReviews();
        // A third user is logged in, so the profile opened is someone else's.
        login(register("Vera"));
        Activity car = Robolectric.buildActivity(ActivityVehicleDetail.class,
                new Intent().putExtra("vehicle_id", owner[1])).setup().get();
        AppHost.idle(1500);
        car.findViewById(R.id.tv_contact).performClick();
        Activity profile = AppHost.next(car);
        assertTrue(profile instanceof ActivityUserProfile);
        AppHost.idle(1500);
        AppHost.screenshot(profile, "other_profile");
        assertEquals("Olga", text(profile, R.id.tv_profile_name));
        assertEquals("2", text(profile, R.id.tv_car_count));
        assertEquals("2", text(profile, R.id.tv_reviews_count));
        assertEquals("2", text(profile, R.id.tv_rental_count));
        assertEquals("I rent out family cars.", text(profile, R.id.tv_bio));
        // assertNotEquals lets the edit button be either INVISIBLE or GONE on another user's
        // profile.
        assertNotEquals(View.VISIBLE, profile.findViewById(R.id.tv_next).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_license).getVisibility());

        // Both sub-screens are started from the same profile activity, so each is fetched with
        // AppHost.next(profile) right after its click.
        profile.findViewById(R.id.rl_reviews).performClick();
        Activity reviews = AppHost.next(profile);
        assertTrue(reviews instanceof ActivityReviews);
        AppHost.idle(1500);
        AppHost.screenshot(reviews, "reviews");
        ListView list = reviews.findViewById(R.id.lv_reviews);
        assertEquals(2, list.getAdapter().getCount());

        profile.findViewById(R.id.rl_vehicle).performClick();
        Activity cars = AppHost.next(profile);
        assertTrue(cars instanceof ActivityUserVehicleDetail);
        AppHost.idle(1500);
        AppHost.screenshot(cars, "user_cars");
        // The cars screen is titled with the owner's first name.
        assertEquals("Olga", text(cars, R.id.tv_title));
        assertEquals(2, ((ListView) cars.findViewById(R.id.lv_user_vehicle_detail)).getAdapter().getCount());
    }

    @Test
    public void ownProfileEditSavesTheFieldsAndShowsThemAgain() throws Exception {
        User me = register("Rosa");
        login(me);
        // With no extras in the intent the screen shows the signed-in user's own profile, which
        // makes the edit button visible.
        Activity profile = start(ActivityUserProfile.class, new Intent());
        AppHost.screenshot(profile, "own_profile");
        assertEquals("Rosa", text(profile, R.id.tv_profile_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_next).getVisibility());

        profile.findViewById(R.id.tv_next).performClick();
        Activity edit = AppHost.next(profile);
        assertTrue(edit instanceof ActivityProfileEdit);
        AppHost.idle(1500);
        assertEquals("Rosa", text(edit, R.id.et_first_name));
        ((EditText) edit.findViewById(R.id.et_first_name)).setText("Rosalind");
        ((EditText) edit.findViewById(R.id.et_mobile_number)).setText("0812345678");
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Weekend driver.");
        edit.findViewById(R.id.tv_country_code).performClick();
        // The country code picker is the latest dialog shown, and its list holds the codes.
        ListView codes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_code);
        // Rows are built through the adapter and clicked with that row view; if "+66" is missing,
        // nothing is clicked and the assertion below fails.
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            View row = codes.getAdapter().getView(i, null, codes);
            if (((TextView) row.findViewById(R.id.tv_code)).getText().toString().equals("+66")) {
                codes.performItemClick(row, i, i);
                break;
            }
        }
        assertEquals("+66", text(edit, R.id.tv_country_code));
        AppHost.screenshot(edit, "profile_edit");
        edit.findViewById(R.id.tv_next).performClick();
        AppHost.idle(2000);

        assertTrue(edit.isFinishing());
        // The server must hold all four edited values, including the code picked from the dialog.
        Map<String, Object> u = Users.get(me.id);
        assertEquals("Rosalind", u.get("first_name"));
        assertEquals("0812345678", u.get("mobile_number"));
        assertEquals("+66", u.get("mobile_country_code"));
        assertEquals("Weekend driver.", u.get("bio"));
        // The save also starts the mobile verification screen, checked through the intent recorded
        // on the edit activity rather than by launching it.
        assertEquals(ActivityMobileVerification.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The profile activity, still alive behind the edit screen, has to show the new name and
        // bio after the save without being rebuilt.
        AppHost.idle(1500);
        AppHost.screenshot(profile, "own_profile_after_edit");
        assertEquals("Rosalind", text(profile, R.id.tv_profile_name));
        assertEquals("Weekend driver.", text(profile, R.id.tv_bio));
    }

    @Test
    public void profilePhotoIsUploadedAndShownAgain() throws Exception {
        User me = register("Pablo");
        login(me);
        Activity edit = start(ActivityProfileEdit.class, new Intent());
        ((EditText) edit.findViewById(R.id.et_mobile_number)).setText("0898765432");
        ((TextView) edit.findViewById(R.id.tv_country_code)).setText("+66");
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Likes photos.");

        File picked = new File(edit.getCacheDir(), "picked.jpg");
        // A solid red 64 by 64 JPEG at quality 90 in the cache dir stands as the picked gallery
        // image.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) { red.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        edit.findViewById(R.id.rl_change_profile_picture).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the chooser leads to the gallery, which is why the next intent
        // must be ACTION_PICK.
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the file URI back as the gallery's result, as if the user had chosen
        // that image.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        edit.findViewById(R.id.tv_next).performClick();
        AppHost.idle(3000);
        assertTrue(edit.isFinishing());
        String url = (String) Users.get(me.id).get("profile_image");
        // The URL is passed as the assertion message, so a failure shows what the server kept.
        assertTrue(url, url.startsWith("http"));

        // A new edit screen has to load the photo from the stored URL; the longer idle covers that
        // download.
        Activity again = Robolectric.buildActivity(ActivityProfileEdit.class).setup().get();
        AppHost.idle(2500);
        AppHost.screenshot(again, "profile_photo_again");
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_user_profile)).getDrawable()).getBitmap();
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Loose bounds are used because JPEG compression and scaling shift the colour a little
        // away from pure red (255, 0, 0).
        assertTrue(Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
    }

    @Test
    public void passwordChangeRefusesAWrongCurrentPasswordThenChangesIt() throws Exception {
        User me = register("Paula");
        login(me);
        Activity edit = start(ActivityProfileEdit.class, new Intent());
        edit.findViewById(R.id.tv_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first try must be refused and keep the dialog open; "secret1" has to match the
        // account's current password for the second try's toast.
        String[][] tries = {{"wrong-one", "Your current password is incorrect"}, {"secret1", "Your password has been changed"}};
        for (String[] t : tries) {
            ((EditText) dialog.findViewById(R.id.et_current_password)).setText(t[0]);
            ((EditText) dialog.findViewById(R.id.et_new_password)).setText("newsecret");
            ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("newsecret");
            // Both tries reuse the same dialog object fetched once before the loop.
            dialog.findViewById(R.id.tv_save).performClick();
            AppHost.idle(1500);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner
            // t == tries[0] compares references and is true only on the first pass: the dialog
            // stays open after a refusal and closes after a change.
            assertEquals(t == tries[0], dialog.isShowing());
        }
        // The stub keeps the password as sent, so the new one can be read back directly.
        assertEquals("newsecret", Users.get(me.id).get("password"));
    }

    @Test
    public void profileEditWithAnEmptyBioSendsNothing() throws Exception {
        User me = register("Bea");
        login(me);
        Activity edit = start(ActivityProfileEdit.class, new Intent());
        ((EditText) edit.findViewById(R.id.et_first_name)).setText("Beatrix");
        ((EditText) edit.findViewById(R.id.et_mobile_number)).setText("0811111111");
        ((TextView) edit.findViewById(R.id.tv_country_code)).setText("+66");
        // The bio was left empty while first name and mobile were filled.
        edit.findViewById(R.id.tv_next).performClick();
        AppHost.idle(1000);
        assertEquals(edit.getString(R.string.enter_biodata), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The server still has "Bea", so the changed first name was never sent.
        assertEquals("Bea", Users.get(me.id).get("first_name"));
    }

    @Test
    public void backFromAProfileOpenedAloneOpensTheAccountTab() throws Exception {
        login(register("Nina"));
        task(ActivityUserProfile.class, 1);                                 // opened from a notification while the app was closed
        Activity profile = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        AppHost.idle(1000);
        // With the profile alone in its task, back finishes it and starts MainActivity.
        profile.findViewById(R.id.iv_back).performClick();
        assertTrue(profile.isFinishing());
        Activity main = AppHost.next(profile);
        assertTrue(main instanceof MainActivity);
        AppHost.idle(1000);
        AppHost.screenshot(main, "back_to_account_tab");
        // page(main) must be 4, the account tab, and the toolbar title must read my_account to
        // match.
        assertEquals(4, page(main));
        assertEquals(main.getString(R.string.my_account), ((TextView) main.findViewById(R.id.app_toolbar).findViewById(R.id.tv_title)).getText().toString());
    }

    /** The user leaves the own profile while it loads and comes back; after it closes, a profile saved elsewhere no longer reaches it. */
    @Test
    public void ownProfileLeftWhileLoadingThenClosed() throws Exception {
        User me = register("Nina");
        login(me);
        // The screen is paused and stopped right after resume, while its load is still running;
        // the idle lets that load finish while the screen is stopped.
        ActivityController<ActivityUserProfile> c = Robolectric.buildActivity(ActivityUserProfile.class).create().start().resume();
        c.pause().stop();
        AppHost.idle(1500);
        c.restart().resume();
        // After restart no dialog may still be showing and the name must be there.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Nina", text(c.get(), R.id.tv_profile_name));

        task(MainActivity.class, 2);                                         // opened from the account tab
        c.get().findViewById(R.id.iv_back).performClick();
        // The screen is destroyed before the profile is saved elsewhere, so only a receiver left
        // registered could still react.
        c.pause().stop().destroy();
        ok(post("users/update-profile", me.token, "user_id", me.id, "first_name", "Nora", "last_name", "Tester", "email", me.email, "bio", ""));
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("profile_pic").putExtra("message", "refresh")); // as ActivityProfileEdit sends it after this save
        AppHost.idle(1500);
        assertEquals("Nina", text(c.get(), R.id.tv_profile_name));                     // the closed screen loaded nothing
    }
}
