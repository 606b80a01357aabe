package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import co.cymedor.Activity.ActivityAddress;
import co.cymedor.Activity.ActivityLocation;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The address picker hands a place back to the listing's location screen, by text search and by the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressJobsTest {
    static { AppHost.startServer(); }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void pickAnAddressByTextThenByMap() throws Exception {
        User owner = register("Ada");
        login(owner);
        String car = car(owner, 1, "transmission", "Manual");
        device(13.7380, 100.5600);
        Activity location = Robolectric.buildActivity(ActivityLocation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLocation.class).putExtra("vehicle_id", car)).setup().get();

        // by text: a word nothing matches, then the place
        ActivityAddress address = (ActivityAddress) open(location, R.id.tv_address);
        address.findViewById(R.id.tv_text).performClick();
        AppHost.idle(300);
        TextView box = address.findViewById(R.id.et_address_search);
        ListView rows = address.findViewById(R.id.lv_address);
        box.setText("zzqx");
        AppHost.idle(8000);
        assertEquals(0, rows.getAdapter().getCount());
        box.setText("rama i");
        until(() -> rows.getAdapter().getCount() > 0);
        AppHost.screenshot(address, "address_1_text");
        assertEquals(3, rows.getAdapter().getCount()); // Siam Paragon, CentralWorld, Lumphini Park (Rama IV Rd)
        rows.performItemClick(rows.getChildAt(1), 1, 1); // CentralWorld
        until(address::isFinishing);
        back(location, address);
        assertEquals("CentralWorld", ((TextView) location.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(Arrays.asList("13.7466", "100.5393"), latLng(location));

        // by the map: it centres on the device, the geocoder names the centre, Set hands it back
        address = (ActivityAddress) open(location, R.id.tv_address);
        AppHost.idle(1000);
        AppHost.screenshot(address, "address_2_map");
        address.findViewById(R.id.tv_set).performClick();
        back(location, address);
        assertEquals("88 Sukhumvit 19, Bangkok", ((TextView) location.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(Arrays.asList("13.738", "100.56"), latLng(location));
        AppHost.screenshot(location, "address_3_location");
    }

    /** A device without a geocoder service; by text, a search cleared while on its way, and the screen left with a search due or on its way. */
    @Test
    @Config(shadows = NoGeocoder.class)
    public void noGeocoderThenTextSearchesClearedOrLeft() throws Exception {
        device(13.7380, 100.5600);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            for (boolean onItsWay : new boolean[]{true, false}) {
                ActivityController<ActivityAddress> screen = Robolectric.buildActivity(ActivityAddress.class).setup();
                AppHost.idle(1000); // the map centres on the device; nothing names the spot
                tap(screen.get(), R.id.tv_set);
                assertFalse(screen.get().isFinishing());
                tap(screen.get(), R.id.tv_text);
                AppHost.idle(300);
                View searching = screen.get().findViewById(R.id.progress_place_view);
                if (onItsWay) {
                    type(screen.get(), R.id.et_address_search, "rama i");
                    sent(searching);
                    type(screen.get(), R.id.et_address_search, "");
                    AppHost.idle(1500);
                    assertEquals(View.GONE, searching.getVisibility());
                }
                type(screen.get(), R.id.et_address_search, "rama i");
                if (onItsWay) sent(searching);
                tap(screen.get(), R.id.iv_back);
                screen.pause().stop().destroy();
                Thread.sleep(1500);
                AppHost.idle(500);
            }
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    /** The map moved to a spot the geocoder cannot name for want of a network: Set hands back nothing, not the spot before. */
    @Test
    @Config(shadows = NearGeocoder.class)
    public void mapMovedWhereTheGeocoderFails() throws Exception {
        device(13.7380, 100.5600);
        ActivityAddress address = Robolectric.buildActivity(ActivityAddress.class).setup().get();
        AppHost.idle(1000);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) address.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppHost.idle(200);
        map[0].animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(14.0, 100.6), 16f));
        AppHost.idle(500);
        tap(address, R.id.tv_set);
        assertFalse(address.isFinishing());
    }

    /** The device's geocoder that names the device's own spot, then loses its network. */
    @Implements(Geocoder.class)
    public static class NearGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            if (Math.abs(latitude - 13.7380) > 0.01) throw new IOException("no network");
            return new StreetGeocoder().getFromLocation(latitude, longitude, max);
        }
    }

    /** A device with no geocoder service: Geocoder answers null. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return null;
        }
    }

    /** The device's geocoder (Robolectric's answers nothing unless told, per instance): one street address at the point asked. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.US);
            a.setFeatureName("88 Sukhumvit 19");
            a.setLocality("Bangkok");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Arrays.asList(a);
        }
    }

    /** The latitude and longitude the location screen will send. */
    private static List<String> latLng(Activity location) throws Exception {
        java.lang.reflect.Field lat = ActivityLocation.class.getDeclaredField("latitude"), lng = ActivityLocation.class.getDeclaredField("longitude");
        lat.setAccessible(true);
        lng.setAccessible(true);
        return Arrays.asList((String) lat.get(location), (String) lng.get(location));
    }
}
