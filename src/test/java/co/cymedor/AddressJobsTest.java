package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import co.cymedor.Activity.ActivityAddress;
import co.cymedor.Activity.ActivityLocation;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;

/** J17: the address picker hands a place back to the listing's location screen, by text search and by the map. */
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
        AppHost.screenshot(address, "j17_1_text");
        assertEquals(3, rows.getAdapter().getCount()); // Siam Paragon, CentralWorld, Lumphini Park (Rama IV Rd)
        rows.performItemClick(rows.getChildAt(1), 1, 1); // CentralWorld
        until(address::isFinishing);
        back(location, address);
        assertEquals("CentralWorld", ((TextView) location.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(Arrays.asList("13.7466", "100.5393"), latLng(location));

        // by the map: it centres on the device, the geocoder names the centre, Set hands it back
        address = (ActivityAddress) open(location, R.id.tv_address);
        AppHost.idle(1000);
        AppHost.screenshot(address, "j17_2_map");
        address.findViewById(R.id.tv_set).performClick();
        back(location, address);
        assertEquals("88 Sukhumvit 19, Bangkok", ((TextView) location.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(Arrays.asList("13.738", "100.56"), latLng(location));
        AppHost.screenshot(location, "j17_3_location");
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
