// Stands in for the app's server: accounts, profile, mobile, licence, card, payout, feedback,
// notifications, messages and the country/bank/CMS lists, kept in memory.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import static stubserver.Cars.d;
import static stubserver.Cars.s;

public class Users {
    static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    static final Map<String, String> RESET = new ConcurrentHashMap<>();          // reset token -> user id
    static final Map<String, String> CODES = new ConcurrentHashMap<>();          // mobile number -> last code
    static final Map<String, Map<String, Object>> CARD_TOKENS = new ConcurrentHashMap<>();
    static final Map<String, List<Map<String, Object>>> NOTES = new ConcurrentHashMap<>();
    static final List<Map<String, Object>> MESSAGES = new CopyOnWriteArrayList<>();
    static final List<Map<String, Object>> FEEDBACK = new CopyOnWriteArrayList<>();
    static final Map<String, Function<String, Object>> COUNTERS = new ConcurrentHashMap<>();
    static final AtomicInteger USER_IDS = new AtomicInteger(), NOTE_IDS = new AtomicInteger(), MSG_IDS = new AtomicInteger();
    private static final Random RANDOM = new Random();

    public static void register(ApiServer s) {
        s.route("users/register", Users::registerUser);
        s.route("users/login", Users::login);
        s.route("users/login/fb", Users::fbLogin);
        s.route("users/logout", r -> { Map<String, Object> u = auth(r); if (u == null) return badToken(); u.put("user_token", ""); return ok("Logged out successfully"); });
        s.route("users/reset-password", Users::resetPassword);
        s.route("users/reset-password-process", Users::newPassword);
        s.route("users/detail", Users::detail);
        s.route("users/update-profile", Users::updateProfile);
        s.route("users/change-password", Users::changePassword);
        s.route("users/change-language", r -> { Map<String, Object> u = auth(r); if (u == null) return badToken(); u.put("language", s(r.param("lang"))); return ok("Language changed"); });
        s.route("users/verify-mobile", Users::verifyMobile);
        s.route("users/verify-mobile-code", Users::verifyMobileCode);
        s.route("users/verify-licence", Users::verifyLicence);
        s.route("users/licence-status", r -> { Map<String, Object> u = auth(r); if (u == null) return badToken(); Map<String, Object> m = ok(""); m.put("licence_status", u.get("licence_verified")); return m; });
        s.route("users/update-card-information", Users::updateCard);
        s.route("users/get-card-info", Users::cardInfo);
        s.route("users/update-deposite-account", Users::updateAccount);
        s.route("users/get-deposite-account-info", Users::accountInfo);
        s.route("users/send-feedback", Users::feedback);
        s.route("users/notification", Users::notifications);
        s.route("users/unread-notification-count", Users::unreadCount);
        s.route("users/send-message", Users::sendMessage);
        s.route("users/read-message", Users::readMessage);
        s.route("countries", r -> list(ApiServer.data("countries")));
        s.route("banks/get-bank-list", r -> list(ApiServer.data("banks")));
        s.route("cms/get-page", Users::cmsPage);
    }

    // ---- for the other areas and for tests

    public static Map<String, Object> byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Map<String, Object> u : USERS.values()) if (token.equals(u.get("user_token"))) return u;
        return null;
    }

    public static Map<String, Object> get(String userId) {
        return userId == null ? null : USERS.get(userId);
    }

    /**
     * Records a notification for userId. type is its mobile_target ("my_car_list", "user_profile",
     * "my_car_rentals_detail", "my_rentals_detail", "message"); extra may hold "mobile_target_id"
     * and "from_user" (the id of the user it is about, whose name and picture it shows).
     */
    public static void notify(String userId, String type, String message, Map<String, Object> extra) {
        Map<String, Object> from = extra == null ? null : get(s(extra.get("from_user")));
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", String.valueOf(NOTE_IDS.incrementAndGet()));
        n.put("profile_pic", from == null ? "" : from.get("profile_image"));
        n.put("full_name", from == null ? "" : from.get("first_name") + " " + from.get("last_name"));
        n.put("content", message);
        n.put("content_eng", "");
        n.put("content_thai", "");
        n.put("created_at", new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date()));
        n.put("mobile_target", type);
        n.put("mobile_target_id", "");
        if (extra != null) n.putAll(extra);
        n.put("read", false);
        NOTES.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(0, n);
    }

    /** A count shown on a user's profile ("total_cars", "total_reviews", "total_rentals"), computed by another area. */
    public static void counter(String key, Function<String, Object> f) {
        COUNTERS.put(key, f);
    }

    /** The messages of a booking not yet read by userId. */
    public static int unreadMessages(String bookingId, String userId) {
        int n = 0;
        for (Map<String, Object> m : MESSAGES)
            if (m.get("booking_id").equals(bookingId) && m.get("to_user").equals(userId) && !(Boolean) m.get("read")) n++;
        return n;
    }

    /** The last verification code sent to a mobile number (no SMS can be sent). */
    public static String lastCode(String mobile) {
        return CODES.get(mobile);
    }

    /** The reset token last mailed to this email (no mail can be sent). */
    public static String lastResetToken(String email) {
        Map<String, Object> u = byEmail(email);
        for (Map.Entry<String, String> e : RESET.entrySet())
            if (u != null && e.getValue().equals(u.get("user_id"))) return e.getKey();
        return null;
    }

    /** The licence review done by the staff: status 1 verified, 3 rejected. */
    public static void reviewLicence(String userId, int status) {
        Map<String, Object> u = get(userId);
        u.put("licence_verified", status);
        notify(userId, "user_profile", status == 1 ? "Your driving licence has been verified" : "Your driving licence has been rejected", null);
    }

    /** The card a payment-gateway stand-in tokenised: "name","last_digits","brand","expiration_month","expiration_year","city","postal_code". */
    public static void cardToken(String tokenId, Map<String, Object> card) {
        CARD_TOKENS.put(tokenId, card);
    }

    public static List<Map<String, Object>> feedbacks() {
        return FEEDBACK;
    }

    // ---- JSON helpers

    static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", true);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", false);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> badToken() {
        return error("Invalid access token");
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user of the "access-token" header; null if unknown or not the user_id sent. */
    static Map<String, Object> auth(ApiServer.Req r) {
        Map<String, Object> u = byToken(r.header("access-token"));
        if (u == null || (r.param("user_id") != null && !r.param("user_id").equals(u.get("user_id")))) return null;
        return u;
    }

    static Map<String, Object> byEmail(String email) {
        if (empty(email)) return null;
        for (Map<String, Object> u : USERS.values()) if (email.trim().equalsIgnoreCase(s(u.get("email")))) return u;
        return null;
    }

    private static Map<String, Object> list(JsonElement data) {
        Map<String, Object> m = ok("");
        m.put("result", data);
        return m;
    }

    // ---- accounts

    private static Map<String, Object> newUser(ApiServer.Req r) {
        Map<String, Object> u = Collections.synchronizedMap(new LinkedHashMap<>());
        String id = String.valueOf(USER_IDS.incrementAndGet());
        u.put("user_id", id);
        u.put("first_name", s(r.param("first_name")).trim());
        u.put("last_name", s(r.param("last_name")).trim());
        u.put("email", s(r.param("email")).trim());
        u.put("password", s(r.param("password")));
        u.put("fb_id", "");
        u.put("mobile_number", "");
        u.put("mobile_country_code", "");
        u.put("mobile_verified", 0);
        u.put("licence_verified", 0);
        u.put("deposite_info_updated", 0);
        u.put("payment_info_updated", 0);
        u.put("is_black_listed", 0);
        u.put("profile_image", "");
        u.put("override_name_pic", "n");
        u.put("bio", "");
        u.put("language", s(r.header("lang")));
        u.put("user_token", "");
        u.put("created_at", System.currentTimeMillis() / 1000);
        USERS.put(id, u);
        return u;
    }

    /** Signs the user in: keeps the device data, gives a token and answers with the user. */
    private static Map<String, Object> session(Map<String, Object> u, ApiServer.Req r, String message) {
        for (String k : new String[]{"device_type", "device_id", "google_device_token", "loc_lat", "loc_lon", "app_version"})
            if (r.param(k) != null) u.put(k, r.param(k));
        if (!empty(r.header("lang"))) u.put("language", r.header("lang"));
        if (empty(s(u.get("user_token")))) u.put("user_token", UUID.randomUUID().toString().replace("-", ""));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", u.get("user_id"));
        for (String k : new String[]{"first_name", "last_name", "email", "mobile_number", "mobile_country_code", "mobile_verified",
                "licence_verified", "deposite_info_updated", "payment_info_updated"})
            user.put(k, u.get(k));
        user.put("profile_pic", u.get("profile_image"));
        Map<String, Object> m = ok(message);
        m.put("access_token", u.get("user_token"));
        m.put("password_required", 0);
        m.put("user", user);
        return m;
    }

    private static Object registerUser(ApiServer.Req r) {
        String email = r.param("email");
        if (empty(email) || !email.contains("@")) return error("Please enter a valid email");
        if (empty(r.param("password"))) return error("Please enter a password");
        if (empty(r.param("first_name")) || empty(r.param("last_name"))) return error("Please enter your name");
        synchronized (USERS) {
            if (byEmail(email) != null) return error("This email is already registered");
            return session(newUser(r), r, "Registered successfully");
        }
    }

    private static Object login(ApiServer.Req r) {
        Map<String, Object> u = byEmail(r.param("email"));
        if (u == null || empty(r.param("password")) || !r.param("password").equals(u.get("password")))
            return error("Invalid email or password");
        return session(u, r, "Login successful");
    }

    private static Object fbLogin(ApiServer.Req r) {
        String fbId = r.param("fb_id");
        if (empty(fbId)) return error("Facebook login failed");
        synchronized (USERS) {
            Map<String, Object> u = null;
            for (Map<String, Object> x : USERS.values()) if (fbId.equals(x.get("fb_id"))) u = x;
            if (u == null) u = byEmail(r.param("email"));
            if (u == null) {
                if (empty(r.param("password"))) {
                    Map<String, Object> m = ok("Please create a password");
                    m.put("password_required", 1);
                    return m;
                }
                u = newUser(r);
            }
            u.put("fb_id", fbId);
            if (empty(s(u.get("profile_image"))) && !empty(r.param("profile_pic"))) u.put("profile_image", r.param("profile_pic"));
            return session(u, r, "Login successful");
        }
    }

    private static Object resetPassword(ApiServer.Req r) {
        Map<String, Object> u = byEmail(r.param("email"));
        if (u == null) return error("This email is not registered");
        String token = UUID.randomUUID().toString().replace("-", "");
        RESET.values().remove(u.get("user_id"));
        RESET.put(token, s(u.get("user_id")));
        System.out.println("stubserver: reset password mail to " + u.get("email") + ": https://www.carhire-portal.example/app/reset-password/" + token);
        return ok("A link to reset your password has been sent to your email");
    }

    private static Object newPassword(ApiServer.Req r) {
        String id = r.param("token") == null ? null : RESET.get(r.param("token"));
        if (id == null) return error("This link is invalid or has expired");
        if (empty(r.param("password"))) return error("Please enter a password");
        RESET.remove(r.param("token"));
        get(id).put("password", r.param("password"));
        return ok("Your password has been changed");
    }

    // ---- profile

    /** Public profile: it is also asked for another user's id (with the language in the token header). */
    private static Object detail(ApiServer.Req r) {
        Map<String, Object> u = get(r.param("user_id"));
        if (u == null) return error("User not found");
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"first_name", "last_name", "email", "mobile_number", "mobile_country_code", "mobile_verified",
                "licence_verified", "bio", "fb_id", "override_name_pic"})
            d.put(k, u.get(k));
        d.put("user_id", u.get("user_id"));
        d.put("user_profile_pic", u.get("profile_image"));
        d.put("total_cars", count("total_cars", u, 0));
        d.put("total_reviews", count("total_reviews", u, 0));
        d.put("total_rentals", String.valueOf(count("total_rentals", u, 0)));
        List<Object> result = new ArrayList<>();
        result.add(d);
        Map<String, Object> m = ok("");
        m.put("result", result);
        return m;
    }

    private static Object count(String key, Map<String, Object> u, Object none) {
        Function<String, Object> f = COUNTERS.get(key);
        Object v = f == null ? null : f.apply(s(u.get("user_id")));
        return v == null ? none : v;
    }

    private static Object updateProfile(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        String email = r.param("email");
        if (empty(r.param("first_name")) || empty(r.param("last_name")) || empty(email) || !email.contains("@"))
            return error("Please fill in your name and a valid email");
        Map<String, Object> other = byEmail(email);
        if (other != null && other != u) return error("This email is already registered");
        u.put("first_name", r.param("first_name").trim());
        u.put("last_name", r.param("last_name").trim());
        u.put("email", email.trim());
        if (r.param("bio") != null) u.put("bio", r.param("bio"));
        if (r.files.get("profile_pic") != null) u.put("profile_image", r.files.get("profile_pic"));
        String mobile = r.param("mobile_number"), code = r.param("mobile_country_code");
        if (!empty(mobile) && (!mobile.equals(u.get("mobile_number")) || (code != null && !code.equals(u.get("mobile_country_code"))))) {
            u.put("mobile_number", mobile);
            u.put("mobile_country_code", s(code));
            u.put("mobile_verified", 0);
            sendCode(u);
        }
        return ok("Profile updated successfully");
    }

    private static Object changePassword(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        if (!s(r.param("current_password")).equals(u.get("password"))) return error("Your current password is incorrect");
        if (empty(r.param("new_password"))) return error("Please enter a new password");
        u.put("password", r.param("new_password"));
        return ok("Your password has been changed");
    }

    // ---- mobile and licence

    private static void sendCode(Map<String, Object> u) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        u.put("mobile_code", code);
        CODES.put(s(u.get("mobile_number")), code);
        System.out.println("stubserver: SMS to " + u.get("mobile_country_code") + " " + u.get("mobile_number") + ": verification code " + code);
    }

    private static Object verifyMobile(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        String mobile = r.param("mobile_number");
        if (empty(mobile)) return error("Please enter your mobile number");
        for (Map<String, Object> x : USERS.values())
            if (x != u && mobile.equals(x.get("mobile_number")) && Integer.valueOf(1).equals(x.get("mobile_verified")))
                return error("This mobile number is already in use");
        u.put("mobile_number", mobile);
        u.put("mobile_country_code", s(r.param("mobile_country_code")));
        u.put("mobile_verified", 0);
        sendCode(u);
        return ok("A verification code has been sent to your mobile number");
    }

    private static Object verifyMobileCode(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        String code = s(r.param("mobile_verification_code")).trim();
        if (code.isEmpty() || !code.equals(u.get("mobile_code"))) return error("Invalid verification code");
        u.remove("mobile_code");
        u.put("mobile_verified", 1);
        return ok("Your mobile number has been verified");
    }

    private static Object verifyLicence(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        if (r.files.get("licence_front_image") == null || r.files.get("licence_back_image") == null)
            return error("Please add both sides of your licence");
        if (empty(r.param("licence_number"))) return error("Please enter your licence number");
        Map<String, Object> licence = new LinkedHashMap<>();
        for (String k : new String[]{"first_name", "last_name", "DOB", "occupation", "sex", "is_thai_licence", "licence_country",
                "first_licence_date", "expire_date", "passport_number", "passport_country", "licence_number"})
            licence.put(k, s(r.param(k)));
        licence.putAll(r.files);
        u.put("licence", licence);
        u.put("licence_verified", 2);
        return ok("Your licence has been sent for verification");
    }

    // ---- card and payout account

    private static Object updateCard(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        String tokenId = r.param("token_id");
        if (empty(tokenId)) return error("Invalid card");
        Map<String, Object> card = new LinkedHashMap<>();
        for (String k : new String[]{"name", "last_digits", "brand", "expiration_month", "expiration_year", "city", "postal_code"})
            if (r.param(k) != null) card.put(k, r.param(k));
        if (CARD_TOKENS.containsKey(tokenId)) card.putAll(CARD_TOKENS.get(tokenId));
        card.put("token_id", tokenId);
        card.put("user_address", s(r.param("user_address")));
        u.put("card", card);
        u.put("payment_info_updated", 1);
        return ok("Your card has been saved");
    }

    private static Object cardInfo(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        @SuppressWarnings("unchecked") Map<String, Object> card = (Map<String, Object>) u.get("card");
        if (card == null) return error("No card has been added");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", s(card.get("name")));
        c.put("credit_card_number", s(card.get("last_digits")));
        c.put("brand", s(card.get("brand")));
        c.put("cvv", "");
        c.put("exp_month", (int) d(card.get("expiration_month")));
        c.put("exp_year", (int) d(card.get("expiration_year")));
        c.put("post_code", s(card.get("postal_code")));
        c.put("city", s(card.get("city")));
        c.put("user_address", s(card.get("user_address")));
        Map<String, Object> m = ok("");
        m.put("result", c);
        return m;
    }

    private static Object updateAccount(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        String number = s(r.param("account_number")).replaceAll("[\\s-]", "");
        if (empty(r.param("account_name")) || empty(r.param("email")) || !number.matches("\\d{4,}"))
            return error("Please fill in the account name, email and a valid account number");
        JsonObject bank = null;
        for (JsonElement b : ApiServer.data("banks").getAsJsonArray())
            if (b.getAsJsonObject().get("bank_brand").getAsString().equalsIgnoreCase(s(r.param("bank_brand")))) bank = b.getAsJsonObject();
        if (bank == null) return error("Please select a bank");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("name", r.param("account_name").trim());
        a.put("email", r.param("email").trim());
        a.put("tax_id", s(r.param("tax_id")));
        a.put("account_number", number);
        a.put("description", s(r.param("description")));
        a.put("account_type", s(r.param("account_type")));
        a.put("bank_id", bank.get("id").getAsString());
        a.put("bank_name", bank.get("name").getAsString());
        a.put("bank_brand", bank.get("bank_brand").getAsString());
        u.put("account", a);
        u.put("deposite_info_updated", 1);
        return ok("Your account has been saved");
    }

    private static Object accountInfo(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) u.get("account");
        if (a == null) return error("No account has been added");
        Map<String, Object> res = new LinkedHashMap<>(a);
        String n = s(a.get("account_number"));
        res.put("account_number", n.substring(n.length() - 4));
        Map<String, Object> m = ok("");
        m.put("result", res);
        return m;
    }

    // ---- feedback, notifications, messages, pages

    private static Object feedback(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        if (empty(r.param("subject")) || empty(r.param("feedback"))) return error("Please enter a subject and your feedback");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("user_id", u.get("user_id"));
        f.put("email", empty(r.param("email")) ? u.get("email") : r.param("email"));
        f.put("subject", r.param("subject"));
        f.put("feedback", r.param("feedback"));
        f.put("created_at", System.currentTimeMillis() / 1000);
        FEEDBACK.add(f);
        return ok("Thank you for your feedback");
    }

    private static Object notifications(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        int per = Math.max(1, (int) d(r.param("per_page") == null ? "10" : r.param("per_page")));
        int page = Math.max(1, (int) d(r.param("page_number") == null ? "1" : r.param("page_number")));
        List<Map<String, Object>> all = NOTES.getOrDefault(s(u.get("user_id")), new ArrayList<>());
        List<Object> result = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
            Map<String, Object> n = all.get(i);
            n.put("read", true);
            result.add(n);
        }
        Map<String, Object> m = ok("");
        m.put("result", result);
        return m;
    }

    private static Object unreadCount(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        int unread = 0;
        for (Map<String, Object> n : NOTES.getOrDefault(s(u.get("user_id")), new ArrayList<>()))
            if (!(Boolean) n.get("read")) unread++;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("total_unread", unread);
        Map<String, Object> m = ok("");
        m.put("result", res);
        return m;
    }

    private static Object sendMessage(ApiServer.Req r) {
        Map<String, Object> u = byToken(r.header("access-token"));
        if (u == null || !s(r.param("from_user")).equals(u.get("user_id"))) return badToken();
        if (get(r.param("to_user")) == null || empty(r.param("booking_id"))) return error("Invalid message");
        if (empty(r.param("message"))) return error("Please enter a message");
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", String.valueOf(MSG_IDS.incrementAndGet()));
        msg.put("booking_id", r.param("booking_id"));
        msg.put("from_user", r.param("from_user"));
        msg.put("to_user", r.param("to_user"));
        msg.put("message", r.param("message"));
        msg.put("created_at", empty(r.param("created_at")) ? String.valueOf(System.currentTimeMillis() / 1000) : r.param("created_at"));
        msg.put("read", false);
        MESSAGES.add(msg);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("from_user", r.param("from_user"));
        extra.put("mobile_target_id", r.param("booking_id"));
        notify(r.param("to_user"), "message", u.get("first_name") + ": " + r.param("message"), extra);
        Map<String, Object> m = ok("Message sent");
        m.put("message_id", msg.get("id"));
        return m;
    }

    private static Object readMessage(ApiServer.Req r) {
        Map<String, Object> u = auth(r);
        if (u == null) return badToken();
        int n = 0;
        for (Map<String, Object> m : MESSAGES)
            if (m.get("booking_id").equals(r.param("booking_id")) && m.get("to_user").equals(u.get("user_id")) && !(Boolean) m.get("read")) {
                m.put("read", true);
                n++;
            }
        Map<String, Object> m = ok("Messages read");
        m.put("read_count", n);
        return m;
    }

    private static Object cmsPage(ApiServer.Req r) {
        JsonElement page = ApiServer.data("cms").getAsJsonObject().get(s(r.param("slug")));
        if (page == null) return error("Page not found");
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("a_title", page.getAsJsonObject().get("title").getAsString());
        res.put("a_content", page.getAsJsonObject().get("content").getAsString());
        Map<String, Object> m = ok("");
        m.put("result", res);
        return m;
    }
}
