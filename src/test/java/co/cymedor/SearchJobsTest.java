/*
 * Robolectric tests of the search tab: the list and the map of cars around the device position or
 * a chosen place, narrowed by a pickup and return date, paged as the list is scrolled, and kept
 * across activity recreation. Cars are listed through the Fixtures helpers at known coordinates,
 * the screen is driven by clicks, touches and typed text, and each result is awaited with until
 * because searches and place lookups answer later. Assertions compare the car ids shown, in order,
 * against the ids the listings returned.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.MainActivity;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search by the device position and by a place, with a date range, as a list and on the map, page by page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {
    static { AppHost.startServer(); }

    @Test
    public void searchByPositionThenPlaceWithDatesListPagesAndMap() throws Exception {
        // The 11th of next month at noon, the middle of the 10th-to-12th range picked below; it is
        // sent in epoch seconds, hence the division by 1000.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 11);
        day.set(Calendar.HOUR_OF_DAY, 12);
        User owner = register("Otto");
        String here1 = listed(owner, "loc_lat", "10.505", "loc_lon", "99.003", "is_instant_booking_enabled", "1");
        String here2 = listed(owner, "make_id", "2", "model_id", "202", "vehicle_type_id", "2", "estimated_value", "1500000",
                "transmission", "Manual", "loc_lat", "10.52", "loc_lon", "99.01", "custom_price", "700", "feature_id", "2");
        List<String> phuket = new ArrayList<>();
        // Twelve cars near Phuket airport, each 0.002 degrees further north and 100000 higher in
        // value, so their list order follows their listing order.
        for (int i = 0; i < 12; i++)
            phuket.add(listed(owner, "make_id", "3", "model_id", "301", "estimated_value", "" + (250000 + 100000 * i),
                    "loc_lat", "" + (8.1132 + 0.002 * (i + 1)), "loc_lon", "98.3169"));
        // the owner blocks the middle day of the range for one car at each place
        for (String id : new String[]{here2, phuket.get(5)})
            post("cars/update-availability", owner.token, "car_id", id, "dates[0]", String.valueOf(day.getTimeInMillis() / 1000));

        Activity main = searchTab(10.51, 99.005);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        assertEquals(Arrays.asList(here1, here2), ids(cars));
        AppHost.screenshot(main, "search_1_near_me");

        // dates: the 10th to the 12th of next month; Save with only a pickup is refused first
        ActivityCalendar calendar = (ActivityCalendar) open(main, R.id.ll_pickup);
        // The next-month button is pressed once because the range lies in the month after the
        // current one.
        calendar.findViewById(R.id.calendar_next_button).performClick();
        tapDay(calendar, 10);
        calendar.findViewById(R.id.tv_next).performClick();
        // Pressing Next with only the pickup day set shows this toast instead of closing the
        // calendar.
        assertEquals(calendar.getString(R.string.select_return_date), ShadowToast.getTextOfLatestToast());
        tapDay(calendar, 12);
        AppHost.idle(300);
        AppHost.screenshot(calendar, "search_2_calendar");
        calendar.findViewById(R.id.tv_next).performClick();
        back(main, calendar);
        // here2 is blocked on the 11th, so only here1 remains for the range.
        until(() -> ids(cars).size() == 1);
        assertEquals(Arrays.asList(here1), ids(cars));
        assertTrue(((TextView) main.findViewById(R.id.tv_pickup)).getText().toString().contains(", 10 "));

        // a place: type, wait for the suggestions, pick the airport
        AutoCompleteTextView box = main.findViewById(R.id.et_search);
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.setText("phuket airport");
        ListView places = main.findViewById(R.id.lv_place_list);
        until(() -> places.getAdapter().getCount() > 1);
        AppHost.screenshot(main, "search_3_places");
        // Row 0 is the use-current-location entry; row 1 is the only place suggested for this
        // text.
        assertEquals(main.getString(R.string.use_current_location), name(places, 0));
        assertEquals(2, places.getAdapter().getCount());
        assertTrue(name(places, 1).startsWith("Phuket International Airport"));
        places.performItemClick(places.getChildAt(1), 1, 1);
        // Picking the airport searches there: of the twelve cars the blocked one at index 5 drops
        // out, leaving eleven, and the first page shows ten of them.
        until(() -> ids(cars).size() == 10);
        List<String> expected = new ArrayList<>(phuket);
        expected.remove(5);
        assertEquals(expected.subList(0, 10), ids(cars));

        // the end of the list brings the next page
        cars.setSelection(9);
        until(() -> ids(cars).size() == 11);
        assertEquals(expected, ids(cars));
        AppHost.screenshot(main, "search_4_page2");

        // the map: one price marker a car; a tap on one opens its detail
        main.findViewById(R.id.iv_map).performClick();
        AppHost.idle(500);
        AppHost.screenshot(main, "search_5_map");
        MapView mapView = main.findViewById(R.id.mapview);
        // A one-element array lets the lambda hand the map out; the callback is awaited by idling.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        AppHost.idle(200);
        List<Marker> markers = markers(map[0]);
        assertEquals(11, markers.size());
        List<String> tags = new ArrayList<>();
        for (Marker m : markers) tags.add((String) m.getTag());
        // Markers are tagged with car ids, in the same order as the list.
        assertEquals(expected, tags);
        // Zooming to 17 on the fourth marker before the click makes the opened detail that car's,
        // expected.get(3), with its make and model and the three booked days passed along.
        map[0].animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(3).getPosition(), 17));
        AppHost.idle(200);
        mapView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVehicleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(3), detail.getStringExtra("vehicle_id"));
        assertEquals("Nissan Almera", detail.getStringExtra("make_model"));
        assertEquals(3, ((List<?>) detail.getSerializableExtra("booking_date")).size()); // the 10th to the 12th
    }

    /** The phone turned while a place is being looked up: the cars found stay listed, and the late answer is dropped. */
    @Test
    public void turnedWhileAPlaceIsLookedUp() throws Exception {
        User owner = register("Tess");
        String near1 = listed(owner, "loc_lat", "19.001", "loc_lon", "99.5");
        String near2 = listed(owner, "loc_lat", "19.002", "loc_lon", "99.5");
        device(19.0, 99.5);
        // The screen is built by hand rather than through searchTab so the same controller can
        // recreate it, as a turn of the phone does.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        AppHost.idle(1500);
        assertEquals(Arrays.asList(near1, near2), ids(screen.get().findViewById(R.id.lv_vehicle_search)));

        AutoCompleteTextView box = screen.get().findViewById(R.id.et_search);
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.setText("phuket airport");
        sent(screen.get().findViewById(R.id.progress_place_view));
        screen.recreate();
        AppHost.idle(2000);
        AppHost.screenshot(screen.get(), "search_7_turned");
        // After the recreate the list still shows the two nearby cars rather than anything from
        // the dropped lookup.
        assertEquals(Arrays.asList(near1, near2), ids(screen.get().findViewById(R.id.lv_vehicle_search)));

        // turned again right after picking a suggestion, before its place details are in
        ListView places = screen.get().findViewById(R.id.lv_place_list);
        // Views are looked up again after each recreate, since the old ones belong to the
        // destroyed activity.
        box = screen.get().findViewById(R.id.et_search);
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.setText("phuket airport");
        until(() -> places.getAdapter().getCount() > 1);
        places.performItemClick(places.getChildAt(1), 1, 1);
        screen.recreate();
        AppHost.idle(2000);
        // The picked place's name survives the recreate in the search box.
        assertTrue(text(screen.get(), R.id.et_search).startsWith("Phuket International Airport"));

        // turned with the box cleared, before the new map is ready: the position is searched again
        ((AutoCompleteTextView) screen.get().findViewById(R.id.et_search)).setText("");
        AppHost.idle(1500);
        screen.recreate();
        AppHost.idle(2000);
        AppHost.screenshot(screen.get(), "search_8_turned_cleared");
        assertEquals(Arrays.asList(near1, near2), ids(screen.get().findViewById(R.id.lv_vehicle_search)));
    }

    /** Nowhere near a car: the list says so, and the map opens with no marker to fit. */
    @Test
    public void noCarsNearbyListAndMap() throws Exception {
        // A position far from every car listed in these tests, so the search returns nothing.
        Activity main = searchTab(-45.0, -150.0);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        assertEquals(0, cars.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.empty_view_search).getVisibility());
        main.findViewById(R.id.iv_map).performClick();
        AppHost.idle(500);
        AppHost.screenshot(main, "search_6_empty_map");
        // The map container opens even with no marker to fit.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.ll_map).getVisibility());
    }
}
