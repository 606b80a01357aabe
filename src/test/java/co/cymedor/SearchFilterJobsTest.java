package co.cymedor;

import android.app.Activity;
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
import host.AppHost;

import static co.cymedor.SearchFixtures.*;
import static org.junit.Assert.assertEquals;

/** J16: the search filter (price, transmission, types, makes, features, instant booking, sort) and what the search then finds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFilterJobsTest {
    static { AppHost.startServer(); }

    @Test
    public void filterBySeveralRulesAndSortByPrice() throws Exception {
        String[] owner = user("Fay", "Filter");
        double lat = 12.30, lon = 101.90;
        String[] f13 = {"1", "3"};
        String sedan = car(owner, "1", "101", "1", 250000, "Automatic", lat + 0.001, lon, 0, f13, 0, true);
        String mazda = car(owner, "4", "403", "3", 1500000, "Automatic", lat + 0.002, lon, 0, new String[]{"1", "2", "3"}, 300, true);
        String bmw = car(owner, "8", "803", "3", 5000000, "Automatic", lat + 0.003, lon, 0, f13, 0, true);
        String toyota = car(owner, "1", "104", "3", 900000, "Automatic", lat + 0.004, lon, 1000, f13, 0, true);
        String nissan = car(owner, "3", "304", "3", 900000, "Automatic", lat + 0.005, lon, 0, new String[]{"1"}, 0, true);
        String notInstant = car(owner, "1", "104", "3", 900000, "Automatic", lat + 0.006, lon, 0, f13, 0, false);
        String manual = car(owner, "4", "403", "3", 900000, "Manual", lat + 0.007, lon, 0, f13, 0, true);

        Activity main = openSearchTab(lat, lon);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        assertEquals(Arrays.asList(sedan, mazda, bmw, toyota, nissan, notInstant, manual), ids(cars));

        Object[] filterOpened = open(main, R.id.iv_search_filter);
        ActivitySearchFilter filter = (ActivitySearchFilter) filterOpened[0];
        AppHost.idle(1000);
        ((SeekBar) filter.findViewById(R.id.seekbar_price)).setProgress(2003);
        assertEquals("2000.00", ((TextView) filter.findViewById(R.id.tv_price_amount)).getText().toString());
        filter.findViewById(R.id.rl_manual).performClick();
        ListView types = filter.findViewById(R.id.lv_vehicle_type);
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if (i != 2) types.performItemClick(types.getChildAt(i), i, i); // all but SUV
        Object[] makesOpened = open(filter, R.id.rl_select_makes);
        VehicleMakeActivity makes = (VehicleMakeActivity) makesOpened[0];
        AppHost.idle(1000);
        ListView makeRows = makes.findViewById(R.id.lv_vehicle_make);
        makeRows.performItemClick(makeRows.getChildAt(0), 0, 0); // un-check all
        makeRows.performItemClick(makeRows.getChildAt(1), 1, 1); // Toyota
        makeRows.performItemClick(makeRows.getChildAt(4), 4, 4); // Mazda
        AppHost.idle(200);
        AppHost.screenshot(makes, "j16_2_makes");
        makes.findViewById(R.id.iv_back).performClick();
        back(filter, makesOpened);
        Object[] featuresOpened = open(filter, R.id.rl_select_features);
        VehicleFeatureActivity features = (VehicleFeatureActivity) featuresOpened[0];
        AppHost.idle(1000);
        ListView featureRows = features.findViewById(R.id.lv_vehicle_make);
        featureRows.performItemClick(featureRows.getChildAt(1), 1, 1); // Air conditioning
        featureRows.performItemClick(featureRows.getChildAt(3), 3, 3); // Bluetooth
        features.findViewById(R.id.iv_back).performClick();
        back(filter, featuresOpened);
        filter.findViewById(R.id.rl_instant_booking).performClick();
        filter.findViewById(R.id.rl_datePicker).performClick();
        filter.findViewById(R.id.tv_price).performClick();
        AppHost.idle(600);
        AppHost.screenshot(filter, "j16_1_filter");
        filter.findViewById(R.id.tv_save).performClick();
        back(main, filterOpened);
        until(() -> ids(cars).size() == 2);
        assertEquals(Arrays.asList(toyota, mazda), ids(cars));
        AppHost.screenshot(main, "j16_3_filtered");
    }

    /** Makes back to "check all" drop the make filter; delivery with a fee cap; Reset brings every car back. */
    @Test
    public void makesBackToAllDeliveryFeeAndReset() throws Exception {
        String[] owner = user("Rex", "Reset");
        double lat = 16.00, lon = 103.00;
        String toyota = car(owner, "1", "101", "1", 250000, "Automatic", lat + 0.001, lon, 0, new String[]{"1"}, 150, false);
        String honda = car(owner, "2", "202", "2", 250000, "Manual", lat + 0.002, lon, 0, new String[]{"1"}, 400, false);
        String mazda = car(owner, "4", "401", "2", 250000, "Automatic", lat + 0.003, lon, 0, new String[]{"1"}, 0, false);
        Activity main = openSearchTab(lat, lon);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        List<String> all = Arrays.asList(toyota, honda, mazda);
        assertEquals(all, ids(cars));

        pickMakes(main, 0, 1); // un-check all, then Toyota
        until(() -> ids(cars).size() == 1);
        assertEquals(Arrays.asList(toyota), ids(cars));
        pickMakes(main, 0); // check all again
        until(() -> ids(cars).size() == 3);
        assertEquals(all, ids(cars));

        Object[] opened = open(main, R.id.iv_search_filter);
        ActivitySearchFilter filter = (ActivitySearchFilter) opened[0];
        AppHost.idle(1000);
        filter.findViewById(R.id.rl_delivery_offer).performClick();
        assertEquals("1000.00", ((TextView) filter.findViewById(R.id.tv_delivery_amount)).getText().toString());
        ((SeekBar) filter.findViewById(R.id.seekbar_delivery)).setProgress(200);
        filter.findViewById(R.id.tv_save).performClick();
        back(main, opened);
        until(() -> ids(cars).size() == 1);
        assertEquals(Arrays.asList(toyota), ids(cars));

        opened = open(main, R.id.iv_search_filter);
        filter = (ActivitySearchFilter) opened[0];
        AppHost.idle(1000);
        filter.findViewById(R.id.tv_reset).performClick();
        AppHost.idle(300);
        AppHost.screenshot(filter, "j16_4_reset");
        filter.findViewById(R.id.tv_cancel).performClick();
        back(main, opened);
        until(() -> ids(cars).size() == 3);
        assertEquals(all, ids(cars));
    }

    /** Opens the filter, then the makes, taps these rows, goes back and saves. */
    private static void pickMakes(Activity main, int... rows) {
        Object[] opened = open(main, R.id.iv_search_filter);
        Activity filter = (Activity) opened[0];
        AppHost.idle(1000);
        Object[] makesOpened = open(filter, R.id.rl_select_makes);
        Activity makes = (Activity) makesOpened[0];
        AppHost.idle(1000);
        ListView list = makes.findViewById(R.id.lv_vehicle_make);
        for (int row : rows) list.performItemClick(list.getChildAt(row), row, row);
        makes.findViewById(R.id.iv_back).performClick();
        back(filter, makesOpened);
        filter.findViewById(R.id.tv_save).performClick();
        back(main, opened);
    }
}
