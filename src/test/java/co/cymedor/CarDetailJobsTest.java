/*
 * Drives the car detail screen the way a guest and a logged-in renter meet it, against server data
 * built through the Fixtures routes. The first test lists two cars for one owner near a device
 * position, reviews one twice, opens each car from the search list, and checks prices, features,
 * rating, photos and the screens the detail opens. The second test opens a detail screen directly
 * and taps Book Now while the renter's mobile and licence states are changed on the server. Each
 * step that waits on the server idles the looper first, so the order of setup, login and tap
 * matters.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.Activity.ActivityFeature;
import co.cymedor.Activity.ActivityLogin;
import co.cymedor.Activity.ActivityMap;
import co.cymedor.Activity.ActivityMobileVerification;
import co.cymedor.Activity.ActivityReviews;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Activity.ActivityVerifyLicense;
import co.cymedor.Activity.ActivityVerifyNumber;
import co.cymedor.Activity.ZoomActivity;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.CalendarDataModel;
import co.cymedor.views.customrating.CustomRatingBar;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A car's detail from the search list: photos, prices, owner, features, map, share, reviews and Book Now. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarDetailJobsTest {
    static { AppHost.startServer(); }

    @Test
    public void detailOfTwoCarsWithItsScreens() throws Exception {
        // register() gives the owner no verified mobile and no card, which is enough to list cars.
        User owner = register("Otto");
        // The cars are placed 0.001 and 0.002 degrees north of this device position, and the list
        // assertion expects that same order.
        double lat = 17.20, lon = 104.10;
        // Through car(): custom_price 700 turns the custom price on, with a week at 6 × 700 = 4200
        // and a month at 25 × 700 = 17500. The three feature ids give three feature rows, and step
        // 6 uploads one default photo.
        String civic = listed(owner, "make_id", "2", "model_id", "202", "vehicle_type_id", "2", "estimated_value", "900000",
                "transmission", "Manual", "loc_lat", "" + (lat + 0.001), "loc_lon", "" + lon, "custom_price", "700", "feature_id", "2,3,5",
                "delivery_fee", "150", "is_instant_booking_enabled", "1");
        // A second photo, giving the pager two pages; the answer's message is what the zoom screen
        // must receive for it.
        String back = post("cars/add-car-photos", owner.token, Collections.singletonMap("photo", "back.png"), "car_id", civic).get("message").getAsString();
        // With no custom_price, the price stays off and the screen shows prices in the other
        // format checked at the end ("฿600.0" rather than "฿700").
        String yaris = listed(owner, "model_id", "103", "vehicle_type_id", "2", "estimated_value", "250000", "loc_lat", "" + (lat + 0.002),
                "loc_lon", "" + lon);
        // Ratings 4 and 5 make the 4.5 average checked on the rating bar and the two rows on the
        // reviews screen.
        review(civic, "Rita", 4, "Clean and on time");
        review(civic, "Sam", 5, "Great car");

        Activity main = searchTab(lat, lon);
        ListView cars = main.findViewById(R.id.lv_vehicle_search);
        assertEquals(Arrays.asList(civic, yaris), ids(cars));
        // Row 0 is the Civic, as the ids assertion just proved.
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(main);
        // Lets the detail screen's server answers arrive before its views are read.
        AppHost.idle(1500);
        AppHost.screenshot(detail, "car_detail_1_detail");
        // The year comes from the year_made of 2019 that car() always sends.
        assertEquals("Honda Civic (2019)", text(detail, R.id.tv_vehicle_title));
        assertEquals(Arrays.asList("฿700", "฿4200", "฿17500"),
                Arrays.asList(text(detail, R.id.tv_day_price), text(detail, R.id.tv_week_price), text(detail, R.id.tv_month_price)));
        assertEquals("150 ฿", text(detail, R.id.tv_delivery_fee));
        assertEquals("Otto", text(detail, R.id.tv_profile_name));
        // Only two of the three features fit on the detail; the full list of three is checked in
        // ActivityFeature.
        assertEquals(Arrays.asList("GPS navigation", "Bluetooth"), Arrays.asList(text(detail, R.id.tv_feature1), text(detail, R.id.tv_feature2)));
        // is_instant_booking_enabled 1 switches the button text; the second car, left at 0, shows
        // book_now.
        assertEquals(detail.getString(R.string.instant_booking), text(detail, R.id.tv_book_now));
        assertEquals(4.5f, ((CustomRatingBar) detail.findViewById(R.id.rb_rating)).getScore(), 0.01);

        ViewPager photos = detail.findViewById(R.id.image_view_pager);
        assertEquals(2, photos.getAdapter().getCount());
        // Moving to page 1 makes the second photo's page a child, so its image can be tapped.
        photos.setCurrentItem(1);
        AppHost.idle(300);
        photos.getChildAt(1).findViewById(R.id.iv_car_image).performClick();
        Activity zoom = AppHost.next(detail);
        assertTrue(zoom instanceof ZoomActivity);
        assertEquals(back, zoom.getIntent().getStringExtra("car_image"));
        AppHost.idle(1000);
        AppHost.screenshot(zoom, "car_detail_2_zoom");

        detail.findViewById(R.id.tv_view_all_features).performClick();
        Activity features = AppHost.next(detail);
        assertTrue(features instanceof ActivityFeature);
        assertEquals(3, ((ListView) features.findViewById(R.id.lv_feature)).getAdapter().getCount());
        assertEquals("Manual", text(features, R.id.tv_transmission));

        detail.findViewById(R.id.ll_maps).performClick();
        Activity map = AppHost.next(detail);
        assertTrue(map instanceof ActivityMap);
        // The map receives the car's position (lat + 0.001), not the device's.
        assertEquals(lat + 0.001, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(lon, map.getIntent().getDoubleExtra("lng", 0), 1e-9);

        detail.findViewById(R.id.ll_reviews).performClick();
        Activity reviews = AppHost.next(detail);
        assertTrue(reviews instanceof ActivityReviews);
        AppHost.idle(1500);
        AppHost.screenshot(reviews, "car_detail_3_reviews");
        assertEquals(2, ((ListView) reviews.findViewById(R.id.lv_reviews)).getAdapter().getCount());

        detail.findViewById(R.id.img_share).performClick();
        // Only the started intent is inspected; the share chooser is never run.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/car/" + civic));

        detail.findViewById(R.id.rl_bookNow).performClick(); // a guest is asked to log in first
        // The login screen receives the car id so that booking can resume after login.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(civic, login.getStringExtra("vehicle_id"));

        // the other car: the estimate's prices, one feature, no delivery, no instant booking
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        // Reuses the same search list, whose row 1 is the Yaris.
        detail = AppHost.next(main);
        AppHost.idle(1500);
        assertEquals(Arrays.asList("฿600.0", "฿4200.0", "฿16800.0"),
                Arrays.asList(text(detail, R.id.tv_day_price), text(detail, R.id.tv_week_price), text(detail, R.id.tv_month_price)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_feature2).getVisibility());
        // delivery_fee left at 0 makes car() skip the delivery option, so the delivery row is
        // hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_delivery).getVisibility());
        assertEquals(detail.getString(R.string.book_now), text(detail, R.id.tv_book_now));
    }

    /** Book Now for a logged-in user: the mobile number first, then the licence as the server knows it. */
    @Test
    public void bookNowGates() throws Exception {
        // Neither user has a mobile number yet, which is the first gate Book Now checks.
        User owner = register("Otto"), rita = register("Rita");
        String civic = listed(owner, "make_id", "2", "model_id", "202", "vehicle_type_id", "2", "estimated_value", "900000",
                "transmission", "Manual", "loc_lat", "19.50", "loc_lon", "104.90", "custom_price", "700", "feature_id", "2");
        device(19.50, 104.90);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A single selected day; the calendar intent must carry this list back unchanged.
        java.util.ArrayList<CalendarDataModel> days = new java.util.ArrayList<>();
        days.add(new CalendarDataModel(new java.util.Date(), false, false, true));
        Activity detail = start(ActivityVehicleDetail.class, new Intent(app, ActivityVehicleDetail.class)
                .putExtra("vehicle_id", civic).putExtra("make_model", "Honda Civic").putExtra("distance", "0.10")
                .putExtra("booking_date", days));
        // Read at the end to see that the server's licence answer was written into the session.
        SessionManager session = new SessionManager(app);

        login(rita);
        // Each gate state needs a fresh login() because the session holds only what login stored;
        // the server change alone is not seen.
        assertEquals(ActivityVerifyNumber.class.getName(), bookNow(detail).getComponent().getClassName());
        mobile(rita, "0812345678", false);
        login(rita);
        assertEquals(ActivityMobileVerification.class.getName(), bookNow(detail).getComponent().getClassName());

        mobile(rita, "0812345678", true);
        login(rita); // licence 0 in the session: the server decides
        assertEquals(ActivityVerifyLicense.class.getName(), bookNow(detail).getComponent().getClassName());
        // Licence states 2 and 3 start no screen (bookNow returns null) and show a toast; 1 opens
        // the calendar.
        stubserver.Users.reviewLicence(rita.id, 2);
        assertEquals(null, bookNow(detail));
        assertEquals("License is in Processing State", ShadowToast.getTextOfLatestToast());
        stubserver.Users.reviewLicence(rita.id, 3);
        assertEquals(null, bookNow(detail));
        assertEquals("License Rejected", ShadowToast.getTextOfLatestToast());
        stubserver.Users.reviewLicence(rita.id, 1);
        Intent calendar = bookNow(detail);
        assertEquals(ActivityCalendar.class.getName(), calendar.getComponent().getClassName());
        assertEquals("book", calendar.getStringExtra("type"));
        assertEquals(days, calendar.getSerializableExtra("booking_date"));
        assertEquals(1, session.getLicenseVerified());
        assertEquals(ActivityCalendar.class.getName(), bookNow(detail).getComponent().getClassName()); // no server check now
    }

    /**
     * Taps Book Now, waits for any server check, and returns the intent it started, or null when
     * it only showed a toast.
     */
    private static Intent bookNow(Activity detail) {
        detail.findViewById(R.id.rl_bookNow).performClick();
        AppHost.idle(1500);
        return shadowOf(detail).getNextStartedActivity();
    }

    /** A renter with a card books the car, the stay ends, and the renter reviews it. */
    static void review(String car, String name, int rating, String text) {
        // user() adds a verified mobile and a card, which the booking needs.
        User renter = user(name);
        // Rating 4 books days 72 to 73 and rating 5 books days 75 to 76, so two reviews of one car
        // never overlap.
        String booking = book(renter, car, 60 + 3 * rating, 61 + 3 * rating);
        // The booking is marked completed before the review; ok() fails the test if the server
        // refuses the review.
        stubserver.Bookings.setStatus(booking, "completed");
        ok(post("review/add-review", renter.token, "user_id", renter.id, "booking_id", booking, "rating_given", String.valueOf(rating), "review", text));
    }
}
