// Stands in for the app's server: car search, car detail and the review lists, computed from the cars and bookings in memory.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Req;

import static stubserver.Cars.*;
import static stubserver.Users.error;

public class Search {

    static void register(ApiServer s) {
        s.route("cars/search", Search::search);
        s.route("cars/detail", r -> {
            Map<String, Object> c = CARS.get(p(r, "id"));
            if (c == null) return error("Car not found");
            List<Object> features = new ArrayList<>();
            for (String f : features(c)) features.add(map("id", f, "title", featureTitle(f)));
            return ok("message", "", "result", map("car", list(row(c)), "car_fetures", features,
                    "car_photos", new ArrayList<>(photos(c)), "current_bookings", Bookings.current(s(c.get("id")))));
        });
        s.route("cars/review", r -> {
            if (p(r, "car_id").isEmpty() && p(r, "user_id").isEmpty()) return error("Car or user missing");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> v : Bookings.REVIEWS)
                if (p(r, "car_id").isEmpty() ? v.get("about_user").equals(p(r, "user_id")) : v.get("car_id").equals(p(r, "car_id"))) found.add(v);
            found.sort(Comparator.comparingLong(v -> -(long) v.get("created")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : page(found, r)) {
                Map<String, Object> author = Users.get(s(v.get("author")));
                out.add(map("first_name", author == null ? "" : s(author.get("first_name")), "last_name", author == null ? "" : s(author.get("last_name")),
                        "profile_pic", author == null ? "" : s(author.get("profile_image")),
                        "comment_date", new SimpleDateFormat("MMM dd, yyyy").format(new Date((long) v.get("created") * 1000)),
                        "review", v.get("review"), "rating_given", v.get("rating")));
            }
            return ok("message", found.isEmpty() ? "No reviews yet" : "", "result", out);
        });
    }

    /**
     * Listed cars near "loc_lat"/"loc_lon" (within the search radius), free for "from_date".."to_date", through the
     * filters, sorted and paged. With "user_id" only that owner's cars; with "include_status"="all" the owner's own cars
     * in every status.
     */
    private static Object search(Req r) {
        boolean all = "all".equals(p(r, "include_status"));
        Map<String, Object> u = me(r);
        if (all && (u == null || !s(u.get("user_id")).equals(p(r, "user_id")))) return error("Invalid access token");
        Number lat = num(p(r, "loc_lat")), lon = num(p(r, "loc_lon")), from = num(p(r, "from_date")), to = num(p(r, "to_date"));
        Number maxPrice = num(p(r, "price_per_day")), maxFee = num(p(r, "delivery_fee"));
        List<String> transmissions = indexed(r.params, "transmission"), types = indexed(r.params, "vehicle_type_id"),
                makes = indexed(r.params, "make_id"), wanted = indexed(r.params, "features");
        double radius = PRICING.get("search_radius_km").getAsDouble();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : CARS.values()) {
            if (!p(r, "user_id").isEmpty() && !c.get("user_id").equals(p(r, "user_id"))) continue;
            if (!all && !"listed".equals(c.get("status"))) continue;
            Map<String, Object> row = row(c);
            if (lat != null && lon != null) {
                double km = km(lat.doubleValue(), lon.doubleValue(), d(c.get("loc_lat")), d(c.get("loc_lon")));
                if (!all && p(r, "user_id").isEmpty() && km > radius) continue;
                row.put("distance", round2(km));
            }
            if (from != null && to != null && Bookings.blocked(c, from.longValue(), to.longValue()) != null) continue;
            if (maxPrice != null && maxPrice.doubleValue() > 0 && dayPrice(c) > maxPrice.doubleValue()) continue;
            if ("true".equals(p(r, "offers_delivery")) || "1".equals(p(r, "offers_delivery"))) {
                if ((int) d(c.get("offers_delivery")) != 1) continue;
                if (maxFee != null && maxFee.doubleValue() > 0 && d(c.get("delivery_fee")) > maxFee.doubleValue()) continue;
            }
            if (!transmissions.isEmpty() && !transmissions.contains(s(c.get("transmission")))) continue;
            if (!types.isEmpty() && !types.contains(s(c.get("vehicle_type_id")))) continue;
            if (!makes.isEmpty() && !makes.contains(s(c.get("make_id")))) continue;
            if (!features(c).containsAll(wanted)) continue;
            if ("1".equals(p(r, "instant_booking")) && (int) d(c.get("is_instant_booking_enabled")) != 1) continue;
            found.add(row);
        }
        Comparator<Map<String, Object>> newest = Comparator.comparingLong(m -> -(long) m.get("created_at"));
        switch (p(r, "sort_by")) {
            case "sortByPrice":
                found.sort(Comparator.comparingDouble((Map<String, Object> m) -> dayPrice(m)).thenComparing(newest));
                break;
            case "sortByRating":
                found.sort(Comparator.comparingDouble((Map<String, Object> m) -> -d(m.get("average_rating"))).thenComparing(newest));
                break;
            case "sortByDate":
                found.sort(newest);
                break;
            default:
                found.sort(lat == null || lon == null ? newest : Comparator.comparingDouble((Map<String, Object> m) -> d(m.get("distance"))).thenComparing(newest));
        }
        return ok("message", found.isEmpty() ? "No cars found" : "", "result", page(found, r));
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }
}
