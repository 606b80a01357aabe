package co.cymedor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.CalendarData;
import co.cymedor.model.VehicleSearchModel;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: search by the device position and by a place, with a date range, as a list and on the map, page by page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {
    static { AppHost.startServer(); }

    @Test
    public void searchByPositionThenPlaceWithDatesListPagesAndMap() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 11);
        day.set(Calendar.HOUR_OF_DAY, 12);
        String[] owner = SearchFixtures.user("Otto", "Owner");
        String here1 = SearchFixtures.car(owner, "1", "101", "1", 500000, "Automatic", 10.505, 99.003, 0, new String[]{"1"}, 0, true);
        String here2 = SearchFixtures.car(owner, "2", "202", "2", 1500000, "Manual", 10.52, 99.01, 700, new String[]{"2"}, 0, false);
        List<String> phuket = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            phuket.add(SearchFixtures.car(owner, "3", "301", "1", 250000 + 100000 * i, "Automatic", 8.1132 + 0.002 * (i + 1), 98.3169, 0, new String[]{"1"}, 0, false));
        // the owner blocks the middle day of the range for one car at each place
        for (String id : new String[]{here2, phuket.get(5)})
            SearchFixtures.post("cars/update-availability", owner[1], null, "car_id", id, "dates[0]", String.valueOf(day.getTimeInMillis() / 1000));

        Activity main = openSearchTab(10.51, 99.005);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        assertEquals(listOf(here1, here2), ids(cars));
        AppHost.screenshot(main, "j15_1_near_me");

        // dates: the 10th to the 12th of next month; Save with only a pickup is refused first
        main.findViewById(R.id.ll_pickup).performClick();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        ActivityCalendar calendar = (ActivityCalendar) AppHost.next(main);
        calendar.findViewById(R.id.calendar_next_button).performClick();
        tapDay(calendar, 10);
        calendar.findViewById(R.id.tv_next).performClick();
        assertEquals(calendar.getString(R.string.select_return_date), ShadowToast.getTextOfLatestToast());
        tapDay(calendar, 12);
        AppHost.idle(300);
        AppHost.screenshot(calendar, "j15_2_calendar");
        calendar.findViewById(R.id.tv_next).performClick();
        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        until(() -> ids(cars).size() == 1);
        assertEquals(listOf(here1), ids(cars));
        assertTrue(((TextView) main.findViewById(R.id.tv_pickup)).getText().toString().contains(", 10 "));

        // a place: type, wait for the suggestions, pick the airport
        AutoCompleteTextView box = main.findViewById(R.id.et_search);
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.setText("phuket airport");
        ListView places = main.findViewById(R.id.lv_place_list);
        until(() -> places.getAdapter().getCount() > 1);
        AppHost.screenshot(main, "j15_3_places");
        assertEquals(main.getString(R.string.use_current_location), name(places, 0));
        assertEquals(2, places.getAdapter().getCount());
        assertTrue(name(places, 1).startsWith("Phuket International Airport"));
        places.performItemClick(places.getChildAt(1), 1, 1);
        until(() -> ids(cars).size() == 10);
        List<String> expected = new ArrayList<>(phuket);
        expected.remove(5);
        assertEquals(expected.subList(0, 10), ids(cars));

        // the end of the list brings the next page
        cars.setSelection(9);
        until(() -> ids(cars).size() == 11);
        assertEquals(expected, ids(cars));
        AppHost.screenshot(main, "j15_4_page2");

        // the map: one price marker a car; a tap on one opens its detail
        main.findViewById(R.id.iv_map).performClick();
        AppHost.idle(500);
        AppHost.screenshot(main, "j15_5_map");
        MapView mapView = main.findViewById(R.id.mapview);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        AppHost.idle(200);
        List<Marker> markers = markers(map[0]);
        assertEquals(11, markers.size());
        List<String> tags = new ArrayList<>();
        for (Marker m : markers) tags.add((String) m.getTag());
        assertEquals(expected, tags);
        map[0].animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(3).getPosition(), 17));
        AppHost.idle(200);
        mapView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVehicleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(3), detail.getStringExtra("vehicle_id"));
        assertEquals("Nissan Almera", detail.getStringExtra("make_model"));
    }

    static Activity openSearchTab(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        new SessionManager(app).setLanguage("en");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1500);
        return main;
    }

    static void until(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppHost.idle(500);
        assertTrue("timed out", done.getAsBoolean());
    }

    static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((VehicleSearchModel) list.getAdapter().getItem(i)).getVehicleId());
        return out;
    }

    @SuppressWarnings("unchecked")
    static String name(ListView list, int i) {
        return ((HashMap<String, String>) list.getAdapter().getItem(i)).get("name");
    }

    /** Taps the cell of this day of the month shown (the grid starts with the last days of the month before). */
    static void tapDay(Activity calendar, int dayOfMonth) {
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        int i = 0;
        Calendar c = Calendar.getInstance();
        do c.setTime(((CalendarData) grid.getAdapter().getItem(i++)).getDate()); while (c.get(Calendar.DAY_OF_MONTH) != 1);
        i += dayOfMonth - 2;
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(map);
    }

    static List<String> listOf(String... s) {
        return java.util.Arrays.asList(s);
    }
}
