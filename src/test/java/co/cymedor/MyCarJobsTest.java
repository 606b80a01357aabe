/*
 * Drives the owner's car screens under Robolectric against a stub server started once for the
 * class. It covers the car tab's list, ActivityMyCar and each editor ActivityMyCar opens, and
 * checks both what the screens show and what the server's car record holds after each save. Each
 * test logs in a fixture user and creates cars through the Fixtures helpers. It fetches the car's
 * map from Cars once, before the edits, and asserts on that same map after later saves, so it
 * relies on the map reflecting them. Editors are opened with open, saved with tv_next and given a
 * fixed idle for the request before their state is read.
 */
package co.cymedor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import co.cymedor.Activity.ActivityDetail;
import co.cymedor.Activity.ActivityInstantBooking;
import co.cymedor.Activity.ActivityMyCar;
import co.cymedor.Activity.ActivityPaymentNew;
import co.cymedor.Activity.MainActivity;
import co.cymedor.retrofit.model.SearchResponse;
import host.AppHost;
import stubserver.ApiServer;
import stubserver.Cars;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-cars tab, ActivityMyCar and its edit screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCarJobsTest {
    static { AppHost.startServer(); }

    /** The owner's car as the listing screens sent it. */
    private static final String[] SMALL_CAR = {"estimated_value", "250000", "transmission", "Manual", "model_id", "102", "address", "Siam Paragon",
            "car_plate_number", "1AB 2345", "pickup_instruction", "Lobby", "feature_id", "2", "description", "Small and tidy", "photos", "2"};

    /**
     * Walks every editor of one listed car in turn. The order matters: the first steps use the
     * tab's list with both cars in it, and later checks read back values that earlier saves
     * stored.
     */
    @Test
    public void myCarsResumesListingAndEditsListedCar() throws Exception {
        User owner = user("Ann", false);
        login(owner);
        // Both cars are built from the same SMALL_CAR pairs, one listed and one made through car.
        // The tab's list therefore counts two rows, and each tap below picks its car by id.
        String listed = listed(owner, SMALL_CAR), unfinished = car(owner, 2, SMALL_CAR);
        Map<String, Object> car = Cars.car(listed);
        Activity main = tab(R.id.rl_tab_car);
        AppHost.screenshot(main, "my_car_1_my_cars");
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_list_car)).getAdapter().getCount());
        // The unfinished car does not open ActivityMyCar; the tap starts ActivityDetail with the
        // car as vehicle_id. Class name and id are joined into one string so that a failure shows
        // both.
        tapCar(main, unfinished);
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName() + " " + unfinished, resume.getComponent().getClassName() + " " + resume.getStringExtra("vehicle_id"));
        tapCar(main, listed);
        Activity myCar = AppHost.next(main);
        assertTrue(myCar instanceof ActivityMyCar);
        AppHost.screenshot(myCar, "my_car_2_my_car");

        // The plate comes prefilled from SMALL_CAR's car_plate_number. After saving, a fresh
        // editor opened from ActivityMyCar shows the new plate, so the change was read back rather
        // than only kept on the first screen.
        Activity location = open(myCar, R.id.ll_location);
        assertEquals("1AB 2345", text(location, R.id.et_plate_number));
        type(location, R.id.et_plate_number, "2CD 6789");
        tap(location, R.id.tv_next);
        AppHost.idle(1500);
        assertTrue(location.isFinishing());
        assertEquals("2CD 6789", open(myCar, R.id.ll_location).<TextView>findViewById(R.id.et_plate_number).getText().toString());

        Activity detail = open(myCar, R.id.ll_details);
        assertEquals("Small and tidy", text(detail, R.id.et_car_desc));
        // The car was made with Manual, so this tap switches it to Automatic before the
        // description is typed.
        tap(detail, R.id.rl_automatic);
        type(detail, R.id.et_car_desc, "Small, tidy and quiet. Call 081 234 5678");
        tap(detail, R.id.tv_next);
        AppHost.idle(1500);
        assertTrue(detail.isFinishing());
        // The phone number typed at the end of the description does not reach the stored text,
        // which ends at "Call". Features stays the single id 2 from SMALL_CAR's feature_id, shown
        // as [2].
        assertEquals("Automatic Small, tidy and quiet. Call [2]", car.get("transmission") + " " + car.get("description") + " " + car.get("features"));

        Activity price = open(myCar, R.id.ll_price);
        // The three prefilled prices fit a day rate of 600, a week of 7 days (4200) and a month of
        // 28 days (16800).
        assertEquals("600 4200 16800", text(price, R.id.et_price_day) + " " + text(price, R.id.et_price_week) + " " + text(price, R.id.et_price_month));
        tap(price, R.id.rl_enable_price);
        type(price, R.id.et_price_day, "700");
        tap(price, R.id.tv_next);
        AppHost.idle(1500);
        assertTrue(price.isFinishing());
        // Only the day price is retyped. The reopened editor shows 700 while the stored week price
        // stays 4200, not 7 × 700 = 4900, so the week is not recomputed on save.
        assertEquals("700 4200", text(open(myCar, R.id.ll_price), R.id.et_price_day) + " " + car.get("custom_price_week"));

        Activity delivery = open(myCar, R.id.ll_delivery);
        tap(delivery, R.id.rl_delivery_offer);
        // The fee is chosen from a list opened by ll_fee. Position 1 of that list is the row
        // showing 100, which is then stored as delivery_fee.
        pick(delivery, R.id.ll_fee, f -> ((ListView) f.findViewById(R.id.lv_reviews)).performItemClick(null, 1, 1));
        assertEquals("100", text(delivery, R.id.tv_fee));
        AppHost.screenshot(delivery, "my_car_3_delivery");
        tap(delivery, R.id.tv_next);
        AppHost.idle(1500);
        assertTrue(delivery.isFinishing());
        assertEquals("1 100", car.get("offers_delivery") + " " + car.get("delivery_fee"));

        Activity mileage = open(myCar, R.id.ll_mileage);
        assertEquals("200", text(mileage, R.id.et_mi_day));
        tap(mileage, R.id.rl_enable_milage);
        type(mileage, R.id.et_mi_day, "");
        tap(mileage, R.id.tv_next); // a limit left empty: refused on the field
        // The refusal shows as the field's error text, and the screen stays open.
        assertEquals(mileage.getString(R.string.enter_mileage_per_day), mileage.<TextView>findViewById(R.id.et_mi_day).getError().toString());
        assertFalse(mileage.isFinishing());
        type(mileage, R.id.et_mi_day, "250");
        type(mileage, R.id.et_mi_week, "1200");
        tap(mileage, R.id.tv_next);
        AppHost.idle(1500);
        assertTrue(mileage.isFinishing());
        // Day 250 and week 1200 are stored as typed, while the month limit reads 3000 without
        // being entered here.
        assertEquals("1 250 1200 3000", car.get("enable_custom_mileage") + " " + car.get("mileage_limit") + " "
                + car.get("mileage_limit_week") + " " + car.get("mileage_limit_month"));

        // One image file, to hand back as the gallery's pick.
        File[] photo = photos(1);
        Activity gallery = open(myCar, R.id.ll_photos);
        ListView photos = gallery.findViewById(R.id.lv_photos);
        // SMALL_CAR's photos pair gives the car two photos, so the gallery starts with two rows.
        assertEquals(2, photos.getAdapter().getCount());
        tap(gallery, R.id.img_upload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // gallery
        AppHost.idle(500);
        // The gallery choice starts an ACTION_PICK for a result. Answering it with the made
        // image's file Uri feeds the picked photo back, and the idle that follows covers the
        // upload.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo[0])));
        AppHost.idle(2000);
        assertEquals(3, photos.getAdapter().getCount());
        AppHost.screenshot(gallery, "my_car_4_photos");
        // The delete button is reached through a row view the adapter builds with getView, so the
        // first row need not be laid out on screen.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.tv_delete).performClick();
        AppHost.idle(1500);
        assertEquals(2, photos.getAdapter().getCount());
        // The list's row count matches the length of the server's photo list, so the delete
        // reached the server.
        assertEquals(photos.getAdapter().getCount(), ((List<?>) car.get("photos")).size());

        Activity instant = open(myCar, R.id.tv_instant_booking);
        tap(instant, R.id.rl_enable_instant_booking);
        // Instant booking is switched on together with a card filled in on the same screen, before
        // tv_apply saves it.
        fillCard(instant);
        AppHost.screenshot(instant, "my_car_5_instant_booking");
        tap(instant, R.id.tv_apply);
        AppHost.idle(3000);
        assertTrue(instant.isFinishing());
        assertEquals(1, car.get("is_instant_booking_enabled"));

        // with the card saved, switched off and left by the toolbar's back: saved, then closed
        Activity off = open(myCar, R.id.tv_instant_booking);
        tap(off, R.id.rl_enable_instant_booking);
        tap(off, R.id.iv_back);
        // Right after the back tap the screen is still open. It closes only once the save has come
        // back, which until waits for before the stored flag is read as 0.
        assertFalse(off.isFinishing());
        until(off::isFinishing);
        assertEquals(0, car.get("is_instant_booking_enabled"));
    }

    /** Whether the tick image of this id shows the tick. */
    private static boolean ticked(Activity a, int id) {
        // Compares the resource id the ImageView's drawable was created from, as Robolectric's
        // shadow records it, with tick_on. Any other drawable counts as unticked.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.tick_on;
    }

    /**
     * Makes single endpoints fail through ApiServer.DOWN and checks that the screens fall back to
     * what the server still holds.
     */
    @Test
    public void editsTheServerCannotTakeLeaveTheCarAsShown() throws Exception {
        User owner = user("Ann", false);
        login(owner);
        // The car is listed with custom_price 700, so enable_custom_price is already 1 on the
        // server before the price screen is tried.
        String id = listed(owner, "custom_price", "700");
        Map<String, Object> car = Cars.car(id);
        Activity main = tab(R.id.rl_tab_car);
        tapCar(main, id);
        Activity myCar = AppHost.next(main);
        // DOWN is static and shared, so the finally clears it even when an assertion fails. This
        // keeps later steps and tests from hitting failed endpoints.
        try {
            Activity detail = open(myCar, R.id.ll_details);
            ApiServer.DOWN.add("cars/update-transmission");
            tap(detail, R.id.rl_manual); // not saved: Automatic is shown again
            AppHost.idle(1500);
            AppHost.screenshot(detail, "my_car_6_transmission_not_saved");
            // Both ticks and the stored value are read in one string: the server's transmission
            // was never changed by the refused tap.
            assertEquals("true false Automatic", ticked(detail, R.id.iv_automatic_tick) + " " + ticked(detail, R.id.iv_manual_tick) + " " + car.get("transmission"));
            ApiServer.DOWN.clear();
            // With the endpoint back, the switch to Manual goes through, which sets up the reverse
            // failure below.
            tap(detail, R.id.rl_manual);
            AppHost.idle(1500);
            ApiServer.DOWN.add("cars/update-transmission");
            tap(detail, R.id.rl_automatic); // not saved: Manual is shown again
            AppHost.idle(1500);
            assertEquals("false true Manual", ticked(detail, R.id.iv_automatic_tick) + " " + ticked(detail, R.id.iv_manual_tick) + " " + car.get("transmission"));

            ApiServer.DOWN.add("cars/detail"); // the prices can't be loaded: said, and closed before a save could turn them off
            Activity price = open(myCar, R.id.ll_price);
            assertEquals("Server error!", ShadowToast.getTextOfLatestToast());
            assertTrue(price.isFinishing());
            // The stored flag still reads 1, so closing the screen early left the custom price on.
            assertEquals(1, car.get("enable_custom_price"));
        } finally {
            ApiServer.DOWN.clear();
        }

        // the photo can't be saved, the app's folder being blocked by a file of its name: said, and nothing uploaded
        File[] photo = photos(1);
        File folder = new File(Environment.getExternalStorageDirectory(), "CymeDor");
        // File.delete removes only empty folders, so the folder's files go first. The path is then
        // taken by a plain file, and createNewFile returns true only if nothing was left there.
        if (folder.isDirectory()) for (File f : folder.listFiles()) f.delete();
        folder.delete();
        assertTrue(folder.createNewFile());
        Activity gallery = open(myCar, R.id.ll_photos);
        tap(gallery, R.id.img_upload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // gallery
        AppHost.idle(500);
        // The gallery's pick is answered at once with the made image, as in the first test.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo[0])));
        AppHost.idle(2000);
        assertEquals(gallery.getString(R.string.cannot_upload_image), ShadowToast.getTextOfLatestToast());
        // Both the list and the server still hold one photo, the count the car had before the
        // attempt.
        assertEquals("1 1", ((ListView) gallery.findViewById(R.id.lv_photos)).getAdapter().getCount() + " " + ((List<?>) car.get("photos")).size());
    }

    /**
     * Moves one car through pending, listed, notlisted, listed again, rejected, pending and
     * deleted. Where the test needs a status set, it writes it directly in Cars.
     */
    @Test
    public void myCarListsUnlistsResubmitsAndDeletes() throws Exception {
        User owner = user("Ann", false);
        login(owner);
        // The car made through car starts pending, which the listing toggle refuses with the
        // car_under_verification dialog.
        String id = car(owner, 7, SMALL_CAR);
        Map<String, Object> car = Cars.car(id);
        Activity main = tab(R.id.rl_tab_car);
        tapCar(main, id);
        Activity myCar = AppHost.next(main);
        tap(myCar, R.id.rl_enable_listed); // still pending: refused
        assertEquals(myCar.getString(R.string.car_under_verification),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The status is changed in the stub store, then the tab and ActivityMyCar are opened again
        // so the screens read it fresh.
        Cars.setStatus(id, "listed", null);
        main = tab(R.id.rl_tab_car);
        tapCar(main, id);
        myCar = AppHost.next(main);
        // Unlisting asks for confirmation, and the dialog's positive button sends it.
        tap(myCar, R.id.rl_enable_listed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(1500);
        assertEquals("notlisted", car.get("status"));
        // The tab's list, opened before the change, shows the new status in its first row too.
        assertEquals("notlisted", ((SearchResponse.Result) ((ListView) main.findViewById(R.id.lv_list_car)).getAdapter().getItem(0)).getStatus());
        // Relisting is a single tap with no dialog to confirm.
        tap(myCar, R.id.rl_enable_listed);
        AppHost.idle(1500);
        assertEquals("listed", car.get("status"));

        // a card entered on ActivityPaymentNew for instant booking hands the car on to ActivityInstantBooking
        Activity payment = Robolectric.buildActivity(ActivityPaymentNew.class, new Intent().putExtra("from", "instantActivity")
                .putExtra("car_id", id)).setup().get();
        fillCard(payment);
        tap(payment, R.id.tv_next);
        AppHost.idle(3000);
        Activity instant = AppHost.next(payment);
        assertTrue(instant instanceof ActivityInstantBooking);
        AppHost.idle(1500);
        tap(instant, R.id.tv_next); // on with a card: saved for this car
        AppHost.idle(1500);
        assertEquals(1, car.get("is_instant_booking_enabled"));

        // A rejection with a reason lets tv_resubmit send the car back to pending and return to
        // MainActivity.
        Cars.setStatus(id, "rejected", "Blurry photos");
        main = tab(R.id.rl_tab_car);
        tapCar(main, id);
        myCar = AppHost.next(main);
        tap(myCar, R.id.tv_resubmit);
        AppHost.idle(1500);
        assertEquals("pending", car.get("status"));
        assertTrue(AppHost.next(myCar) instanceof MainActivity);

        main = tab(R.id.rl_tab_car);
        tapCar(main, id);
        myCar = AppHost.next(main);
        tap(myCar, R.id.tv_delete);
        AppHost.idle(1500);
        // After the delete the server has no record of the car, and the tab's list is empty
        // because this was the owner's only car.
        assertEquals(null, Cars.car(id));
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_list_car)).getAdapter().getCount());
    }
}
