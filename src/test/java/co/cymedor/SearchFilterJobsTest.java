/*
 * Robolectric tests of the search filter reached from the search tab: each sets the filter's
 * controls, goes through the makes and features screens, saves or cancels, and waits until the
 * search list shows an expected list of car ids. Cars are listed at latitudes a thousandth of a
 * degree apart from the searched position, and the unfiltered list is asserted to follow their
 * listing order, so any change in it comes from a filter or the sort. Each sub-screen is left
 * through its back arrow before back hands control to the screen beneath, and results are polled
 * with until because the new search answers later.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import co.cymedor.Activity.ActivitySearchFilter;
import co.cymedor.Activity.VehicleFeatureActivity;
import co.cymedor.Activity.VehicleMakeActivity;
import co.cymedor.retrofit.model.CarMakeResponse;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search filter (price, transmission, types, makes, features, instant booking, sort) and what the search then finds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFilterJobsTest {
    static { AppHost.startServer(); }

    @Test
    public void filterBySeveralRulesAndSortByPrice() throws Exception {
        User owner = register("Fay");
        double lat = 12.30, lon = 101.90;
        // Of these seven cars only toyota and mazda are meant to pass every rule set below; nissan
        // has no features, notInstant lacks instant booking, manual has a manual gearbox, bmw is
        // neither of the two makes picked, and sedan fails at least one rule.
        String sedan = listed(owner, "estimated_value", "250000", "loc_lat", "" + (lat + 0.001), "loc_lon", "" + lon, "feature_id", "1,3",
                "is_instant_booking_enabled", "1");
        String mazda = listed(owner, "make_id", "4", "model_id", "403", "vehicle_type_id", "3", "estimated_value", "1500000",
                "loc_lat", "" + (lat + 0.002), "loc_lon", "" + lon, "feature_id", "1,2,3", "delivery_fee", "300",
                "is_instant_booking_enabled", "1");
        String bmw = listed(owner, "make_id", "8", "model_id", "803", "vehicle_type_id", "3", "estimated_value", "5000000",
                "loc_lat", "" + (lat + 0.003), "loc_lon", "" + lon, "feature_id", "1,3", "is_instant_booking_enabled", "1");
        String toyota = listed(owner, "model_id", "104", "vehicle_type_id", "3", "estimated_value", "900000", "loc_lat", "" + (lat + 0.004),
                "loc_lon", "" + lon, "custom_price", "1000", "feature_id", "1,3", "is_instant_booking_enabled", "1");
        String nissan = listed(owner, "make_id", "3", "model_id", "304", "vehicle_type_id", "3", "estimated_value", "900000",
                "loc_lat", "" + (lat + 0.005), "loc_lon", "" + lon, "is_instant_booking_enabled", "1");
        String notInstant = listed(owner, "model_id", "104", "vehicle_type_id", "3", "estimated_value", "900000",
                "loc_lat", "" + (lat + 0.006), "loc_lon", "" + lon, "feature_id", "1,3");
        String manual = listed(owner, "make_id", "4", "model_id", "403", "vehicle_type_id", "3", "estimated_value", "900000",
                "transmission", "Manual", "loc_lat", "" + (lat + 0.007), "loc_lon", "" + lon, "feature_id", "1,3",
                "is_instant_booking_enabled", "1");

        Activity main = searchTab(lat, lon);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        assertEquals(Arrays.asList(sedan, mazda, bmw, toyota, nissan, notInstant, manual), ids(cars));

        ActivitySearchFilter filter = (ActivitySearchFilter) open(main, R.id.iv_search_filter);
        AppHost.idle(1000);
        ((SeekBar) filter.findViewById(R.id.seekbar_price)).setProgress(2003);
        assertEquals("2000.00", ((TextView) filter.findViewById(R.id.tv_price_amount)).getText().toString());
        filter.findViewById(R.id.rl_manual).performClick();
        ListView types = filter.findViewById(R.id.lv_vehicle_type);
        // getChildAt only reaches rows already laid out; every row but index 2 is tapped.
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if (i != 2) types.performItemClick(types.getChildAt(i), i, i); // all but SUV
        VehicleMakeActivity makes = (VehicleMakeActivity) open(filter, R.id.rl_select_makes);
        AppHost.idle(1000);
        ListView makeRows = makes.findViewById(R.id.lv_vehicle_make);
        // Row 0 is the all-makes row; tapping it first clears every make before the single ones
        // are picked.
        makeRows.performItemClick(makeRows.getChildAt(0), 0, 0); // un-check all
        makeRows.performItemClick(makeRows.getChildAt(1), 1, 1); // Toyota
        makeRows.performItemClick(makeRows.getChildAt(4), 4, 4); // Mazda
        AppHost.idle(200);
        AppHost.screenshot(makes, "filter_2_makes");
        makes.findViewById(R.id.iv_back).performClick();
        back(filter, makes);
        VehicleFeatureActivity features = (VehicleFeatureActivity) open(filter, R.id.rl_select_features);
        AppHost.idle(1000);
        ListView featureRows = features.findViewById(R.id.lv_vehicle_make);
        featureRows.performItemClick(featureRows.getChildAt(1), 1, 1); // Air conditioning
        featureRows.performItemClick(featureRows.getChildAt(3), 3, 3); // Bluetooth
        features.findViewById(R.id.iv_back).performClick();
        back(filter, features);
        // Instant booking, the date picker and price are tapped last; the final order, toyota
        // before mazda, is the reverse of their listing order and comes from sorting by price.
        filter.findViewById(R.id.rl_instant_booking).performClick();
        filter.findViewById(R.id.rl_datePicker).performClick();
        filter.findViewById(R.id.tv_price).performClick();
        AppHost.idle(600);
        AppHost.screenshot(filter, "filter_1_filter");
        filter.findViewById(R.id.tv_save).performClick();
        back(main, filter);
        // The search runs again after saving and answers later, so the list is polled until it
        // holds two cars before the order is checked.
        until(() -> ids(cars).size() == 2);
        assertEquals(Arrays.asList(toyota, mazda), ids(cars));
        AppHost.screenshot(main, "filter_3_filtered");
    }

    /** Makes back to "check all" drop the make filter; delivery with a fee cap; Reset brings every car back. */
    @Test
    public void makesBackToAllDeliveryFeeAndReset() throws Exception {
        User owner = register("Rex");
        double lat = 16.00, lon = 103.00;
        // Toyota offers delivery for 150, honda for 400, and mazda sets no delivery fee at all.
        String toyota = listed(owner, "estimated_value", "250000", "loc_lat", "" + (lat + 0.001), "loc_lon", "" + lon, "delivery_fee", "150");
        String honda = listed(owner, "make_id", "2", "model_id", "202", "vehicle_type_id", "2", "estimated_value", "250000",
                "transmission", "Manual", "loc_lat", "" + (lat + 0.002), "loc_lon", "" + lon, "delivery_fee", "400");
        String mazda = listed(owner, "make_id", "4", "model_id", "401", "vehicle_type_id", "2", "estimated_value", "250000",
                "loc_lat", "" + (lat + 0.003), "loc_lon", "" + lon);
        Activity main = searchTab(lat, lon);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        List<String> all = Arrays.asList(toyota, honda, mazda);
        assertEquals(all, ids(cars));

        pickMakes(main, 0, 1); // un-check all, then Toyota
        until(() -> ids(cars).size() == 1);
        assertEquals(Arrays.asList(toyota), ids(cars));
        // Checking all again must drop the make filter entirely, bringing back all three cars in
        // their first order.
        pickMakes(main, 0); // check all again
        until(() -> ids(cars).size() == 3);
        assertEquals(all, ids(cars));

        ActivitySearchFilter filter = (ActivitySearchFilter) open(main, R.id.iv_search_filter);
        AppHost.idle(1000);
        filter.findViewById(R.id.rl_delivery_offer).performClick();
        // Turning delivery on starts the fee cap at 1000.00.
        assertEquals("1000.00", ((TextView) filter.findViewById(R.id.tv_delivery_amount)).getText().toString());
        ((SeekBar) filter.findViewById(R.id.seekbar_delivery)).setProgress(200);
        // With the cap at 200 only toyota's fee of 150 fits; mazda, with no fee, drops out too, so
        // the rule keeps only cars that offer delivery within the cap.
        filter.findViewById(R.id.tv_save).performClick();
        back(main, filter);
        until(() -> ids(cars).size() == 1);
        assertEquals(Arrays.asList(toyota), ids(cars));

        filter = (ActivitySearchFilter) open(main, R.id.iv_search_filter);
        AppHost.idle(1000);
        // Reset is tapped and the filter is then left by Cancel, yet the list returns to all three
        // cars.
        filter.findViewById(R.id.tv_reset).performClick();
        AppHost.idle(300);
        AppHost.screenshot(filter, "filter_4_reset");
        filter.findViewById(R.id.tv_cancel).performClick();
        back(main, filter);
        until(() -> ids(cars).size() == 3);
        assertEquals(all, ids(cars));
    }

    /** The makes could not load (no connection): back on the filter, they open again, as they were, once online. */
    @Test
    public void makesThatNeverLoadedOpenAgain() throws Exception {
        Activity main = searchTab(18.0, 102.0);
        Activity filter = open(main, R.id.iv_search_filter);
        ConnectivityManager cm = (ConnectivityManager) filter.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the connection can be restored once a null active
        // network has made the device look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity makes = open(filter, R.id.rl_select_makes);
        makes.findViewById(R.id.iv_back).performClick();
        back(filter, makes);
        shadowOf(cm).setActiveNetworkInfo(online);
        makes = open(filter, R.id.rl_select_makes);
        ListView rows = makes.findViewById(R.id.lv_vehicle_make);
        // At least two rows show that the makes loaded on this second opening; row 0, the
        // all-makes row, is still checked as it was before the failed load.
        assertTrue(rows.getAdapter().getCount() > 1);
        assertTrue(((CarMakeResponse.CarMake) rows.getAdapter().getItem(0)).isChecked()); // all makes, as before
    }

    /** Opens the filter, then the makes, taps these rows, goes back and saves. */
    private static void pickMakes(Activity main, int... rows) {
        // Each screen is given a second to load before its rows are tapped; rows are tapped in the
        // order given, and Save then leaves the filter so the main screen searches again.
        Activity filter = (Activity) open(main, R.id.iv_search_filter);
        AppHost.idle(1000);
        Activity makes = (Activity) open(filter, R.id.rl_select_makes);
        AppHost.idle(1000);
        ListView list = makes.findViewById(R.id.lv_vehicle_make);
        for (int row : rows) list.performItemClick(list.getChildAt(row), row, row);
        makes.findViewById(R.id.iv_back).performClick();
        back(filter, makes);
        filter.findViewById(R.id.tv_save).performClick();
        back(main, filter);
    }
}
