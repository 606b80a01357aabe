// Stands in for the app's server: booking prices and coupons, bookings and their answers, rental lists and reviews, kept in memory.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer.Req;

import static stubserver.Cars.*;
import static stubserver.Users.error;

public class Bookings {
    /** booking id -> booking: ids, "from"/"to"/"created"/"responded" (seconds), "status", "booking_type", "price" and a copy of the car's title, photo and place. */
    static final Map<String, Map<String, Object>> BOOKINGS = new ConcurrentHashMap<>();
    /** "car_id" ("" for a review of a renter), "about_user", "author", "booking_id", "review", "rating", "created". */
    static final List<Map<String, Object>> REVIEWS = new CopyOnWriteArrayList<>();
    static final AtomicInteger SEQ = new AtomicInteger();
    static final String[] SETTINGS = {"extra_charge_per_mile", "mileage_limit_per_day", "mileage_limit_per_week", "mileage_limit_per_month"};

    public static void register(ApiServer s) {
        Users.counter("total_reviews", u -> about(u).size());
        Users.counter("total_rentals", u -> {
            int n = 0;
            for (Map<String, Object> b : all()) if ("completed".equals(b.get("status")) && (u.equals(b.get("user_id")) || u.equals(b.get("owner_id")))) n++;
            return n;
        });
        s.route("bookingPrice", r -> {
            Map<String, Object> settings = map();
            for (String k : SETTINGS) settings.put(k, PRICING.get(k).getAsLong());
            if (p(r, "car_id").isEmpty()) return ok("message", "", "result", settings);
            Object price = quote(r, null);
            if (price instanceof String) return error((String) price);
            settings.putAll(cast(price));
            return ok("message", "", "result", settings);
        });
        s.route("booking/apply-coupon", auth((u, r) -> {
            JsonObject coupon = coupon(p(r, "code"));
            if (coupon == null) return error("Invalid coupon code");
            Object price = quote(r, coupon);
            return price instanceof String ? error((String) price) : ok("message", "Coupon applied", "data", price);
        }));
        s.route("booking", auth(Bookings::book));
        s.route("booking/check-availability", r -> {
            Map<String, Object> c = CARS.get(p(r, "car_id"));
            if (c == null) return error("Car not found");
            String why = checkDates(c, (long) d(p(r, "from_date")), (long) d(p(r, "to_date")));
            return ok("has_message", why != null, "message", why == null ? "" : why);
        });
        s.route("booking/more-cars", r -> {
            Map<String, Object> u = me(r);
            long from = (long) d(p(r, "from_date")), to = (long) d(p(r, "to_date"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> c : CARS.values())
                if ("listed".equals(c.get("status")) && (u == null || !c.get("user_id").equals(u.get("user_id"))) && blocked(c, from, to) == null) {
                    Map<String, Object> row = row(c);
                    row.put("select_more_vehicle", 0);
                    found.add(row);
                }
            found.sort(Comparator.comparingLong(m -> -(long) m.get("created_at")));
            return ok("message", found.isEmpty() ? "No other cars are free for these dates" : "", "data", found);
        });
        s.route("booking/booking-status", auth((u, r) -> {
            Map<String, Object> b = mine(u, p(r, "booking_id"), null);
            return b == null ? error("Booking not found") : ok("status", b.get("status"));
        }));
        s.route("booking/my-rentals", auth((u, r) -> rentals(u, r, "user_id")));
        s.route("booking/my-car-rentals", auth((u, r) -> rentals(u, r, "owner_id")));
        s.route("booking/my-rentACar-details", auth((u, r) -> detail(u, r, "user_id")));
        s.route("booking/my-car-rentACar-details", auth((u, r) -> detail(u, r, "owner_id")));
        s.route("booking/approve-booking", auth((u, r) -> {
            Map<String, Object> b = mine(u, p(r, "booking_id"), "owner_id");
            if (b == null) return error("Booking not found");
            synchronized (b) {
                if (!"pending".equals(b.get("status"))) return error("The booking is " + b.get("status"));
                answer(b, "approved", "Your booking of " + b.get("title") + " has been approved", "my_rentals_detail", "user_id", "owner_id");
            }
            return ok("message", "Booking approved");
        }));
        s.route("booking/reject-booking", auth((u, r) -> {
            Map<String, Object> b = mine(u, p(r, "booking_id"), "owner_id");
            if (b == null) return error("Booking not found");
            if (p(r, "message").isEmpty()) return error("Enter the reason");
            synchronized (b) {
                String was = s(b.get("status"));
                if (!was.matches("pending|approved")) return error("The booking is " + was);
                b.put("rejection_reason", p(r, "message"));
                String now = was.equals("pending") ? "rejected" : "cancelled";
                answer(b, now, "Your booking of " + b.get("title") + " has been " + now + " by the owner: " + p(r, "message"), "my_rentals_detail", "user_id", "owner_id");
                return ok("message", "Booking " + now);
            }
        }));
        s.route("booking/cancel-booking", auth((u, r) -> {
            Map<String, Object> b = mine(u, p(r, "booking_id"), "user_id");
            if (b == null) return error("Booking not found");
            synchronized (b) {
                if (cancellable(b) == 0) return error("The booking can not be cancelled");
                b.put("cancellation_reason", p(r, "cancellation_reason"));
                answer(b, "cancelled", "The booking of your " + b.get("title") + " has been cancelled by the renter: " + p(r, "cancellation_reason"),
                        "my_car_rentals_detail", "owner_id", "user_id");
            }
            return ok("message", "Booking cancelled");
        }));
        s.route("review/add-review", auth(Bookings::review));
        s.route("cars/pending-car-images", auth((u, r) -> {
            List<Map<String, Object>> pending = new ArrayList<>();
            for (Map<String, Object> b : all()) if (b.get("user_id").equals(u.get("user_id")) && "pending".equals(b.get("status"))) pending.add(b);
            pending.sort(Comparator.comparingInt(b -> -Integer.parseInt(s(b.get("id")))));
            List<String> pics = new ArrayList<>();
            for (Map<String, Object> b : pending)
                if (b.get("from").equals(pending.get(0).get("from")) && b.get("to").equals(pending.get(0).get("to"))) pics.add(s(b.get("car_image")));
            while (!pics.isEmpty() && pics.size() < 6) pics.add("");
            return ok("message", "", "car_pic", pics);
        }));
    }

    /** Test hook: sets a booking's status as time would (e.g. "completed" once the car is back). */
    public static void setStatus(String bookingId, String status) {
        Map<String, Object> b = BOOKINGS.get(bookingId);
        if (b != null) b.put("status", status);
    }

    /** Test hook: forgets every booking and review. */
    public static void reset() {
        BOOKINGS.clear();
        REVIEWS.clear();
    }

    private static Object book(Map<String, Object> u, Req r) {
        Map<String, Object> c = CARS.get(p(r, "car_id"));
        if (c == null || !"listed".equals(c.get("status"))) return error("The car is not available");
        if (c.get("user_id").equals(u.get("user_id"))) return error("You can not book your own car");
        if (flag(u, "payment_info_updated") != 1) {
            Map<String, Object> e = error("Please add a credit card before booking");
            e.put("payment_error", 1);
            return e;
        }
        JsonObject coupon = p(r, "code").isEmpty() ? null : coupon(p(r, "code"));
        if (!p(r, "code").isEmpty() && coupon == null) return error("Invalid coupon code");
        long from = (long) d(p(r, "from_date")), to = (long) d(p(r, "to_date"));
        Map<String, Object> b;
        synchronized (Bookings.class) {
            String why = checkDates(c, from, to);
            if (why != null) {
                Map<String, Object> e = error(why);
                e.put("error_type", why);
                return e;
            }
            Object price = quote(r, coupon);
            if (price instanceof String) return error((String) price);
            Map<String, Object> q = cast(price);
            boolean instant = (int) d(c.get("is_instant_booking_enabled")) == 1;
            String id = String.valueOf(SEQ.incrementAndGet());
            b = new ConcurrentHashMap<>();
            Object[] init = {"id", id, "car_id", c.get("id"), "user_id", u.get("user_id"), "owner_id", c.get("user_id"), "from", from, "to", to,
                    "status", instant ? "approved" : "pending", "booking_type", instant ? "Instant" : "Normal", "message", p(r, "message"),
                    "delivery_address", "Delivery".equals(q.get("proposed_pickup")) ? p(r, "delivery_address") : "", "price", q,
                    "created", now(), "responded", 0L, "title", title(c), "year_made", c.get("year_made"), "make_title", c.get("make_title"),
                    "model_title", c.get("model_title"), "car_image", image(c), "address", c.get("address"), "loc_lat", c.get("loc_lat"),
                    "loc_lon", c.get("loc_lon"), "cancellation_reason", "", "rejection_reason", ""};
            for (int i = 0; i < init.length; i += 2) b.put((String) init[i], init[i + 1]);
            BOOKINGS.put(id, b);
        }
        String dates = new SimpleDateFormat("dd MMM yyyy").format(new Date(from * 1000)) + " - " + new SimpleDateFormat("dd MMM yyyy").format(new Date(to * 1000));
        tell(b, "owner_id", "user_id", "my_car_rentals_detail", u.get("first_name") + (b.get("status").equals("approved") ? " booked your " : " asks to book your ") + b.get("title") + " for " + dates);
        if (b.get("status").equals("approved")) tell(b, "user_id", "owner_id", "my_rentals_detail", "Your booking of " + b.get("title") + " for " + dates + " is confirmed");
        return ok("message", b.get("status").equals("approved") ? "Your booking is confirmed" : "Your booking request has been sent to the owner", "booking_id", b.get("id"));
    }

    private static Object review(Map<String, Object> u, Req r) {
        Map<String, Object> b = mine(u, p(r, "booking_id"), null);
        if (b == null) return error("Booking not found");
        Number rating = num(p(r, "rating_given"));
        if (rating == null || Math.round(rating.doubleValue()) < 1 || Math.round(rating.doubleValue()) > 5) return error("Give a rating from 1 to 5");
        if (p(r, "review").isEmpty()) return error("Write a review");
        boolean renter = b.get("user_id").equals(u.get("user_id"));
        String who = renter ? "renter" : "owner";
        synchronized (b) {
            if (!"completed".equals(b.get("status"))) return error("Only a completed booking can be reviewed");
            if (b.containsKey(who + "_review")) return error("You have already reviewed this booking");
            b.put(who + "_review", p(r, "review"));
            b.put(who + "_rating", String.valueOf(Math.round(rating.doubleValue())));
        }
        REVIEWS.add(map("car_id", renter ? s(b.get("car_id")) : "", "about_user", s(b.get(renter ? "owner_id" : "user_id")), "author", s(u.get("user_id")),
                "booking_id", s(b.get("id")), "review", p(r, "review"), "rating", Math.round(rating.doubleValue()), "created", now()));
        tell(b, renter ? "owner_id" : "user_id", renter ? "user_id" : "owner_id", renter ? "my_car_rentals_detail" : "my_rentals_detail",
                u.get("first_name") + " reviewed " + (renter ? "your " + b.get("title") : "your rental of " + b.get("title")));
        return ok("message", "Thank you for your review");
    }

    /** The price of "car_id" from "from_date" to "to_date" (seconds), with delivery to "place_id" when "delivery_option" is 1; or why there is none. */
    private static Object quote(Req r, JsonObject coupon) {
        Map<String, Object> c = CARS.get(p(r, "car_id"));
        if (c == null) return "Car not found";
        long from = (long) d(p(r, "from_date")), to = (long) d(p(r, "to_date"));
        if (to <= from) return "The return time must be after the pickup time";
        int days = (int) Math.max(1, Math.ceil((to - from) / 86400.0));
        double perDay = dayPrice(c);
        if ((int) d(c.get("enable_custom_price")) == 1 && days >= 28 && d(c.get("custom_price_month")) > 0) perDay = d(c.get("custom_price_month")) / 28;
        else if ((int) d(c.get("enable_custom_price")) == 1 && days >= 7 && d(c.get("custom_price_week")) > 0) perDay = d(c.get("custom_price_week")) / 7;
        perDay = round2(perDay);
        double rent = round2(perDay * days), insurance = PRICING.get("insurance_per_day").getAsDouble(), fee = d(c.get("delivery_fee"));
        double distance = 0, delivery = 0;
        String placeId = "";
        if ("1".equals(p(r, "delivery_option"))) {
            if ((int) d(c.get("offers_delivery")) != 1) return "The owner does not deliver this car";
            JsonObject place = Places.byId(p(r, "place_id"));
            if (place == null) return "Select the delivery location";
            distance = Math.round(km(d(c.get("loc_lat")), d(c.get("loc_lon")), place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) * 10) / 10.0;
            delivery = round2(fee * distance / 10);
            placeId = p(r, "place_id");
        }
        int percent = coupon == null ? 0 : coupon.get("discount_percent").getAsInt();
        double off = coupon == null ? 0 : round2(percent > 0 ? rent * percent / 100 : Math.min(rent, coupon.get("discount").getAsDouble()));
        double processing = PRICING.get("processing_fee").getAsDouble();
        double subtotal = round2(rent - off + insurance * days + delivery + processing);
        double tax = round2(subtotal * PRICING.get("tax_percent").getAsDouble() / 100);
        return map("error", false, "no_of_days", days, "total_insu_days", days, "price_per_day", perDay, "rental_price", rent,
                "rental_fee_per_day", insurance, "rental_fee", round2(insurance * days), "extra_charge_per_mile", PRICING.get("extra_charge_per_mile").getAsLong(),
                "mileage_limit", (long) d(c.get("mileage_limit")), "delivery_fee_per_ten_km", fee, "delivery_fee", delivery,
                "delivery_distance", String.valueOf(distance), "booking_place_id", placeId, "proposed_pickup", placeId.isEmpty() ? "pickup" : "Delivery",
                "processing_fee", processing, "discount", coupon == null ? "" : String.valueOf(percent > 0 ? percent : (long) off),
                "discount_percent", percent, "discount_amount", off, "subtotal", subtotal, "sub_total", subtotal, "booking_tax", tax,
                "booking_total", round2(subtotal + tax), "car_image", image(c));
    }

    private static JsonObject coupon(String code) {
        for (JsonElement e : PRICING.getAsJsonArray("coupons"))
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
        return null;
    }

    /** Why the car can't be booked for this period, or null. */
    static String checkDates(Map<String, Object> c, long from, long to) {
        if (to <= from) return "The return time must be after the pickup time";
        if (from < now() - 600) return "The pickup time has passed";
        return blocked(c, from, to);
    }

    /** Why the car is not free in this period (another booking, a day the owner closed, its availability), or null. */
    static String blocked(Map<String, Object> c, long from, long to) {
        String type = s(c.get("availability_type"));
        Calendar cal = Calendar.getInstance();
        for (String day : days(from, to)) {
            if (disabled(c).contains(day)) return "The car is not available on " + day;
            try {
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            boolean weekend = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            if (type.equals("Weekdays") && weekend || type.equals("Weekends") && !weekend)
                return "The car is only available on " + type.toLowerCase();
        }
        for (Map<String, Object> b : all())
            if (b.get("car_id").equals(c.get("id")) && active(b) && (long) b.get("from") < to && from < (long) b.get("to"))
                return "The car is already booked for these dates";
        return null;
    }

    static boolean hasActive(String carId) {
        for (Map<String, Object> b : all()) if (b.get("car_id").equals(carId) && active(b)) return true;
        return false;
    }

    /** The days from today on that bookings of the car hold. */
    static List<String> bookedDays(String carId, String today) {
        TreeSet<String> out = new TreeSet<>();
        for (Map<String, Object> b : all())
            if (b.get("car_id").equals(carId) && active(b))
                for (String d : days((long) b.get("from"), (long) b.get("to"))) if (d.compareTo(today) >= 0) out.add(d);
        return new ArrayList<>(out);
    }

    /** The car's approved bookings not yet over, first first, for its detail. */
    static List<Object> current(String carId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : all()) if (b.get("car_id").equals(carId) && "approved".equals(b.get("status"))) list.add(b);
        list.sort(Comparator.comparingLong(b -> (long) b.get("from")));
        List<Object> out = new ArrayList<>();
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy"), time = new SimpleDateFormat("hh:mm a");
        for (Map<String, Object> b : list) {
            Date from = new Date((long) b.get("from") * 1000), to = new Date((long) b.get("to") * 1000);
            out.add(map("current_date", (long) b.get("from") <= now(), "from_date", date.format(from), "from_time", time.format(from),
                    "to_date", date.format(to), "to_time", time.format(to)));
        }
        return out;
    }

    static String averageRating(String carId) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> v : REVIEWS) if (carId.equals(v.get("car_id"))) { sum += d(v.get("rating")); n++; }
        return n == 0 ? "null" : String.format(java.util.Locale.US, "%.1f", sum / n);
    }

    static int completedRentals(String carId) {
        int n = 0;
        for (Map<String, Object> b : all()) if (b.get("car_id").equals(carId) && "completed".equals(b.get("status"))) n++;
        return n;
    }

    /** The share of the owner's booking requests answered before they expired. */
    static String responseRate(String ownerId) {
        int answered = 0, asked = 0;
        for (Map<String, Object> b : all())
            if (b.get("owner_id").equals(ownerId) && "Normal".equals(b.get("booking_type")) && !"pending".equals(b.get("status"))) {
                asked++;
                if ((long) b.get("responded") > 0) answered++;
            }
        return asked == 0 ? "100%" : answered * 100 / asked + "%";
    }

    /** The owner's mean time to answer a booking request. */
    static String responseTime(String ownerId) {
        long sum = 0, n = 0;
        for (Map<String, Object> b : all())
            if (b.get("owner_id").equals(ownerId) && "Normal".equals(b.get("booking_type")) && (long) b.get("responded") > 0) {
                sum += (long) b.get("responded") - (long) b.get("created");
                n++;
            }
        if (n == 0) return "N/A";
        long minutes = sum / n / 60;
        return minutes < 60 ? "Within an hour" : minutes < 1440 ? "Within " + (minutes / 60 + 1) + " hours" : "Within " + (minutes / 1440 + 1) + " days";
    }

    private static List<Map<String, Object>> about(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : REVIEWS) if (userId.equals(v.get("about_user"))) out.add(v);
        return out;
    }

    /** The user's bookings as renter ("user_id") or as owner ("owner_id"), newest first, one page. */
    private static Object rentals(Map<String, Object> u, Req r, String role) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : all()) if (b.get(role).equals(u.get("user_id"))) list.add(b);
        list.sort(Comparator.comparingInt(b -> -Integer.parseInt(s(b.get("id")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : page(list, r)) {
            Map<String, Object> other = other(b, role);
            out.add(map("id", b.get("id"), "title", b.get("title"), "sub_title", s(other.get("first_name")) + " " + s(other.get("last_name")),
                    "photo", b.get("car_image"), "profile_pic", s(other.get("profile_image")), "from_date", fmt((long) b.get("from")),
                    "to_date", fmt((long) b.get("to")), "status", b.get("status"), "booking_type", b.get("booking_type"),
                    "total_unread_messages", Users.unreadMessages(s(b.get("id")), s(u.get("user_id")))));
        }
        return ok("message", list.isEmpty() ? "No bookings yet" : "", "result", out);
    }

    /** One booking as its renter ("user_id") or its owner ("owner_id") sees it, with the other party and the price. */
    @SuppressWarnings("unchecked")
    private static Object detail(Map<String, Object> u, Req r, String role) {
        Map<String, Object> b = mine(u, p(r, "booking_id"), role);
        if (b == null) return error("Booking not found");
        Map<String, Object> q = (Map<String, Object>) b.get("price"), other = other(b, role);
        boolean delivery = "Delivery".equals(q.get("proposed_pickup"));
        JsonObject place = delivery ? Places.byId(s(q.get("booking_place_id"))) : null;
        double rent = d(q.get("rental_price")) - d(q.get("discount_amount")), commission = round2(rent * PRICING.get("commission_percent").getAsDouble() / 100);
        String discount = s(q.get("discount")).isEmpty() ? "" : q.get("discount") + ((int) d(q.get("discount_percent")) > 0 ? "%" : "");
        Map<String, Object> data = map("id", b.get("id"), "booking_type", b.get("booking_type"), "status", b.get("status"),
                "from_date", fmt((long) b.get("from")), "to_date", fmt((long) b.get("to")), "can_message", s(b.get("status")).matches("pending|approved"),
                "cancellable", cancellable(b), "proposed_pickup", q.get("proposed_pickup"), "address", b.get("address"),
                "latitude", place == null ? d(b.get("loc_lat")) : place.get("lat").getAsDouble(), "longitude", place == null ? d(b.get("loc_lon")) : place.get("lng").getAsDouble(),
                "delivery_address", b.get("delivery_address"), "booking_place_id", q.get("booking_place_id"), "delivery_fee", q.get("delivery_fee_per_ten_km"),
                "delivery_distance", d(q.get("delivery_distance")), "total_delivery_fee", q.get("delivery_fee"), "rental_price", d(q.get("rental_price")),
                "rental_fee", q.get("rental_fee"), "rental_commission", commission, "tax_amount", q.get("booking_tax"),
                "total_receiving", round2(rent + d(q.get("delivery_fee")) - commission), "discount", discount, "make_title", b.get("make_title"),
                "model_title", b.get("model_title"), "year_made", b.get("year_made"), "photo", b.get("car_image"), "user_id", s(other.get("user_id")),
                "first_name", s(other.get("first_name")), "last_name", s(other.get("last_name")), "profile_pic", s(other.get("profile_image")),
                "mobile_number", s(other.get("mobile_number")), "mobile_country_code", s(other.get("mobile_country_code")),
                "review", s(b.get("renter_review")), "rating_given", s(b.get("renter_rating")), "message", b.get("message"),
                "cancellation_reason", b.get("cancellation_reason"), "rejection_reason", b.get("rejection_reason"),
                "unread_message", Users.unreadMessages(s(b.get("id")), s(u.get("user_id"))));
        Map<String, Object> pricing = map("price_per_day", q.get("price_per_day"), "no_of_days", q.get("no_of_days"), "rental_price", q.get("rental_price"),
                "rental_fee_per_day", q.get("rental_fee_per_day"), "total_insu_days", q.get("total_insu_days"), "rental_fee", q.get("rental_fee"),
                "processing_fee", q.get("processing_fee"), "booking_tax", q.get("booking_tax"), "booking_total", q.get("booking_total"), "discount", discount);
        return ok("message", "", "data", data, "booking_pricing_details", pricing);
    }

    /** Records the owner's or renter's answer and tells the other party. */
    private static void answer(Map<String, Object> b, String status, String text, String target, String to, String from) {
        b.put("status", status);
        if (from.equals("owner_id") && (long) b.get("responded") == 0) b.put("responded", now());
        tell(b, to, from, target, text);
    }

    private static void tell(Map<String, Object> b, String to, String from, String target, String text) {
        Users.notify(s(b.get(to)), target, text, map("mobile_target_id", s(b.get("id")), "from_user", s(b.get(from))));
    }

    /** The booking when the user is its renter or owner (or the given one of them), else null. */
    private static Map<String, Object> mine(Map<String, Object> u, String id, String role) {
        Map<String, Object> b = BOOKINGS.get(id);
        if (b == null) return null;
        fresh(b);
        String me = s(u.get("user_id"));
        return role == null ? (me.equals(b.get("user_id")) || me.equals(b.get("owner_id")) ? b : null) : me.equals(b.get(role)) ? b : null;
    }

    private static Map<String, Object> other(Map<String, Object> b, String role) {
        Map<String, Object> o = Users.get(s(b.get(role.equals("user_id") ? "owner_id" : "user_id")));
        return o == null ? map() : o;
    }

    /** Every booking, with statuses brought up to now: an unanswered request expires an hour after its pickup time, an approved rental completes at its return time. */
    private static List<Map<String, Object>> all() {
        List<Map<String, Object>> out = new ArrayList<>(BOOKINGS.values());
        for (Map<String, Object> b : out) fresh(b);
        return out;
    }

    private static void fresh(Map<String, Object> b) {
        synchronized (b) {
            if ("pending".equals(b.get("status")) && now() >= (long) b.get("from") + 3600) b.put("status", "expired");
            if ("approved".equals(b.get("status")) && now() >= (long) b.get("to")) b.put("status", "completed");
        }
    }

    private static boolean active(Map<String, Object> b) {
        return s(b.get("status")).matches("pending|approved");
    }

    private static int cancellable(Map<String, Object> b) {
        return active(b) && (long) b.get("from") > now() ? 1 : 0;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static String fmt(long secs) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(secs * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
