/*
 * Lists a car through every screen from MainActivity's my-cars tab: about, location, detail,
 * availability, price, photo upload, instant booking and congrats. Each screen is reached by
 * tapping next on the one before. After each step the test reads the car record the stub server
 * keeps under the vehicle_id the location screen receives, so the assertions check what the app
 * sent. A second test opens the instant booking step for a blacklisted owner's car. A third checks
 * the application's phone number filter.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import co.cymedor.Activity.ActivityAbout;
import co.cymedor.Activity.ActivityCarAvailability;
import co.cymedor.Activity.ActivityCarPrice;
import co.cymedor.Activity.ActivityCongrats;
import co.cymedor.Activity.ActivityDetail;
import co.cymedor.Activity.ActivityInstantBooking;
import co.cymedor.Activity.ActivityLocation;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.UploadImageActivity;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.model.SearchResponse;
import host.AppHost;
import stubserver.Cars;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listing a car through all its screens, from the my-cars tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListingJobsTest {
    static { AppHost.startServer(); }

    @Test
    public void listCarThroughAllSteps() throws Exception {
        SessionManager s = login(user("Ann", false));
        File[] photos = photos(2);
        Activity main = start(MainActivity.class, new Intent());
        tap(main, R.id.rl_tab_car);
        // Switching to the car tab loads the list; the idle time lets the empty list settle before
        // the screenshot.
        AppHost.idle(1500);
        AppHost.screenshot(main, "listing_1_my_cars_empty");
        tap(main, R.id.ll_add_car);
        Activity about = AppHost.next(main);
        assertTrue(about instanceof ActivityAbout);
        AppHost.idle(1500);

        // The type, make and model pickers all use the lv_vehicle_make list view; positions 2, 1
        // and 1 give SUV, Honda and Civic in the record checked below.
        pick(about, R.id.ll_vehicle_type, t -> ((ListView) t.findViewById(R.id.lv_vehicle_make)).performItemClick(null, 2, 2));
        pick(about, R.id.ll_vehicle_make, t -> ((ListView) t.findViewById(R.id.lv_vehicle_make)).performItemClick(null, 1, 1));
        pick(about, R.id.ll_vehicle_model, t -> ((ListView) t.findViewById(R.id.lv_vehicle_make)).performItemClick(null, 1, 1));
        tap(about, R.id.ll_year);
        chooseInDialog(1);
        tap(about, R.id.ll_seat);
        // Index 6 of the seat dialog gives the 7 total_seats asserted after the about step.
        chooseInDialog(6);
        tap(about, R.id.ll_mileage);
        chooseInDialog(0);
        type(about, R.id.et_estimated_value, "450000");
        // The field shows a thousands separator while typing, yet the record below stores 450000
        // without it.
        assertEquals("450,000", ((TextView) about.findViewById(R.id.et_estimated_value)).getText().toString());
        tap(about, R.id.tv_next); // no transmission yet: refused
        assertEquals(about.getString(R.string.select_transmission), ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity is null because the refused next opened no screen.
        assertEquals(null, shadowOf(about).peekNextStartedActivity());
        tap(about, R.id.rl_automatic);
        AppHost.screenshot(about, "listing_2_about");
        tap(about, R.id.tv_next);
        Activity location = next(about);
        assertTrue(location instanceof ActivityLocation);
        String carId = location.getIntent().getStringExtra("vehicle_id");
        // The record exists once the about step is submitted. The same map is read after each
        // later step and reflects every update the server receives.
        Map<String, Object> car = Cars.car(carId);
        assertEquals("SUV Honda Civic 7 Automatic 450000", car.get("vehicle_type_title") + " " + car.get("make_title") + " "
                + car.get("model_title") + " " + car.get("total_seats") + " " + car.get("transmission") + " " + car.get("estimated_value"));

        pick(location, R.id.tv_address, a -> {
            tap(a, R.id.tv_text);
            AppHost.idle(500);
            type(a, R.id.et_address_search, "central");
            // 8000 ms covers the typing pause and the result fetch before row 0 is clicked.
            AppHost.idle(8000); // the search waits for a second of no typing
            ListView lv = a.findViewById(R.id.lv_address);
            lv.performItemClick(null, 0, 0);
        });
        type(location, R.id.et_plate_number, "1KT 4321");
        type(location, R.id.et_instruction, "Meet at the north gate");
        AppHost.screenshot(location, "listing_3_location");
        tap(location, R.id.tv_next);
        Activity detail = next(location);
        assertTrue(detail instanceof ActivityDetail);
        // Row 0 for the query "central" is stored as the address CentralWorld, alongside the typed
        // plate number.
        assertEquals("CentralWorld 1KT 4321", car.get("address") + " " + car.get("car_plate_number"));

        AppHost.idle(1500);
        pick(detail, R.id.tv_features, t -> {
            ListView lv = t.findViewById(R.id.lv_vehicle_make);
            lv.performItemClick(null, 0, 0);
            // Feature rows 0 and 2 are stored as feature ids [1, 3].
            lv.performItemClick(null, 2, 2);
            tap(t, R.id.tv_next);
        });
        type(detail, R.id.et_car_desc, "Clean family SUV");
        AppHost.screenshot(detail, "listing_4_detail");
        tap(detail, R.id.tv_next);
        Activity availability = next(detail);
        assertTrue(availability instanceof ActivityCarAvailability);
        assertEquals("[1, 3] Clean family SUV", car.get("features") + " " + car.get("description"));

        tap(availability, R.id.rl_everyday);
        AppHost.screenshot(availability, "listing_5_availability");
        tap(availability, R.id.tv_next);
        Activity price = next(availability);
        assertTrue(price instanceof ActivityCarPrice);
        AppHost.idle(1500);
        // The day price arrives prefilled with 900. Tapping rl_enable_price is what yields
        // enable_custom_price 1 with the three typed prices.
        assertEquals("900", ((TextView) price.findViewById(R.id.et_price_day)).getText().toString());
        tap(price, R.id.rl_enable_price);
        type(price, R.id.et_price_day, "1000");
        type(price, R.id.et_price_week, "6500");
        type(price, R.id.et_price_month, "25000");
        AppHost.screenshot(price, "listing_6_price");
        tap(price, R.id.tv_next);
        Activity upload = next(price);
        assertTrue(upload instanceof UploadImageActivity);
        assertEquals("1 1000 6500 25000", car.get("enable_custom_price") + " " + car.get("custom_price") + " "
                + car.get("custom_price_week") + " " + car.get("custom_price_month"));

        pick(upload, R.id.tv_upload_image, g -> {
            GridView grid = g.findViewById(R.id.gridview_image);
            grid.performItemClick(null, 0, 0);
            // Two grid cells are selected, matching the two photos the record holds after the
            // upload step.
            grid.performItemClick(null, 1, 1);
            AppHost.idle(500);
            AppHost.screenshot(g, "listing_7_photo_picker");
            tap(g, R.id.tv_next);
        });
        AppHost.idle(1000);
        AppHost.screenshot(upload, "listing_8_upload");
        tap(upload, R.id.tv_next);
        Activity instant = next(upload);
        assertTrue(instant instanceof ActivityInstantBooking);
        assertEquals(2, ((List<?>) car.get("photos")).size());

        AppHost.idle(1500);
        fillCard(instant);
        AppHost.screenshot(instant, "listing_9_instant_booking");
        tap(instant, R.id.tv_apply);
        Activity congrats = next(instant);
        assertTrue(congrats instanceof ActivityCongrats);
        AppHost.screenshot(congrats, "listing_10_congrats");
        // Completing the flow leaves status pending, step_completed 7 and instant booking enabled,
        // and the session marks payment as set.
        assertEquals("pending 7 1", car.get("status") + " " + car.get("step_completed") + " " + car.get("is_instant_booking_enabled"));
        assertTrue(s.isPaymentSet());

        AppHost.idle(1500);
        ListView cars = main.findViewById(R.id.lv_list_car);
        // The still-open main activity's list now has one row, whose id, status and step match the
        // new car.
        assertEquals(1, cars.getAdapter().getCount());
        SearchResponse.Result row = (SearchResponse.Result) cars.getAdapter().getItem(0);
        assertEquals(carId + " pending 7", row.getId() + " " + row.getStatus() + " " + row.getStepCompleted());
        AppHost.screenshot(main, "listing_11_my_cars");
    }

    @Test
    public void blacklistedOwnerWithCardSubmitsTheCarWithoutInstantBooking() throws Exception {
        User owner = user("Bea");
        String id = car(owner, 6);
        // The stub user record is flagged before login, and the instant booking screen starts
        // directly with the car's id and the UploadImageActivity origin.
        stubserver.Users.get(owner.id).put("is_black_listed", 1);
        login(owner);
        Activity instant = start(ActivityInstantBooking.class, new Intent().putExtra("vehicle_id", id).putExtra("from", "UploadImageActivity"));
        // Tapping tv_next rather than tv_apply, with no card form filled, still reaches congrats.
        // The car becomes pending at step 7 but with instant booking 0.
        tap(instant, R.id.tv_next);
        assertTrue(next(instant) instanceof ActivityCongrats);
        Map<String, Object> car = Cars.car(id);
        assertEquals("pending 7 0", car.get("status") + " " + car.get("step_completed") + " " + car.get("is_instant_booking_enabled"));
    }

    @Test
    public void phoneNumberEndingATextIsFilteredOutAsInTheMiddle() {
        CymeDorApplication app = CymeDorApplication.getInstance();
        // Only the digit run is removed and its surrounding spaces stay, so a mid-text number
        // leaves two spaces and a trailing one leaves "call " with its space.
        assertEquals("call  now", app.filterNumber("call 12345678 now"));
        assertEquals("call ", app.filterNumber("call 12345678"));
    }
}
