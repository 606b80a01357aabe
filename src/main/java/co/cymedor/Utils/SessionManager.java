/*
 * Wraps one private SharedPreferences file with typed getters and setters, each key read with its
 * own default. All setters write through one shared Editor and call apply. A value is therefore
 * visible to later reads at once, while the disk write happens in the background. clearSession
 * signs out but keeps the language and device id, and getDeviceId fills its key on first use.
 */
package co.cymedor.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Login state, the signed-in user and the user's app settings (language, search filter, booking in
 * progress), kept in SharedPreferences.
 */
public class SessionManager {

    /**
     * Name of the preferences file. Every key below lives in it, as do the card, account and
     * instant-booking keys taken from Constants.
     */
    private static final String PREF_NAME = "CymeDorSession";

    /**
     * Kept apart from the user fields; setUserDetail leaves this flag unchanged.
     */
    private static final String IS_LOGGED_IN = "is_logged_in";
    /**
     * The public keys are the keys of the map returned by getUserDetail.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_USER_TOKEN = "user_token";
    private static final String LANGUAGE = "language";
    private static final String DEVICE_ID = "device_id";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String COUNTRY_CODE = "country_code";
    private static final String MOBILE_VERIFIED = "mobile_verified";
    private static final String LICENSE_VERIFIED = "license_verified";
    private static final String BANK_ACCOUNT = "bank_account";
    private static final String PAYMENT = "payment";
    private static final String PICKUP_TIME = "pickup_time";
    private static final String RETURN_TIME = "return_time";
    private static final String COUPEN_NUMBER = "coupen_number";
    private static final String MESSAGE = "message";
    private static final String TEMP_TRANSMISSION = "temp_transmission";
    // search filter
    private static final String PRICE_PER_DAY = "price_per_day";
    private static final String DELIVERY = "delivery";
    private static final String DELIVERY_AMOUNT = "delivery_amount";
    private static final String TRANSMISSION = "transmission";
    private static final String VEHICLE_TYPE = "vehicle_type";
    private static final String VEHICLE_MAKE = "vehicle_make";
    private static final String VEHICLE_FEATURE = "vehicle_feature";
    private static final String FILTER_TYPE = "filter_type";
    private static final String TYPE_STATUS = "type_status";
    private static final String MAKE_STATUS = "make_status";
    private static final String FEATURE_STATUS = "feature_status";

    private final Context context;
    private final SharedPreferences pref;
    /**
     * One editor serves every setter, and an apply on it commits all edits made through it so far,
     * not only the last one.
     */
    private final SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        // Prefers the application context so the stored context does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean(IS_LOGGED_IN, loggedIn).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public void setUserDetail(String id, String firstName, String lastName, String email, String accessToken) {
        // All five values are committed together by the single apply below.
        editor.putString(KEY_USER_ID, id);
        editor.putString(KEY_FIRST_NAME, firstName);
        editor.putString(KEY_LAST_NAME, lastName);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_USER_TOKEN, accessToken);
        editor.apply();
    }

    /**
     * Keys user_id, first_name, last_name, email and user_token; a value is null when nobody is
     * signed in.
     */
    public HashMap<String, String> getUserDetail() {
        HashMap<String, String> user = new HashMap<>();
        // Every key is present in the map even when unset; its value is then null.
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
        user.put(KEY_FIRST_NAME, pref.getString(KEY_FIRST_NAME, null));
        user.put(KEY_LAST_NAME, pref.getString(KEY_LAST_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_USER_TOKEN, pref.getString(KEY_USER_TOKEN, null));
        return user;
    }

    /**
     * Signs out: everything is removed except the chosen language and the device id.
     */
    public void clearSession() {
        // Language and device id are read before the clear, since the clear wipes them from the
        // file.
        String language = getLanguage();
        String deviceId = pref.getString(DEVICE_ID, null);
        // Within one commit the clear takes effect before the puts on the same editor, so the two
        // values put back survive.
        editor.clear();
        editor.putString(LANGUAGE, language);
        // Nothing is stored when no device id was ever saved; getDeviceId creates one later.
        if (deviceId != null)
            editor.putString(DEVICE_ID, deviceId);
        // Everything else, the search filter and booking times included, falls back to its
        // getter's default afterwards.
        editor.apply();
    }

    /**
     * The language code chosen on the splash screen, or "" before one is chosen.
     */
    public String getLanguage() {
        return pref.getString(LANGUAGE, "");
    }

    public void setLanguage(String language) {
        editor.putString(LANGUAGE, language).apply();
    }

    /**
     * The Android id of the device, kept once read (a random id when the system has none).
     */
    public String getDeviceId() {
        // Tries the saved id first, then the system's Android id, then a random UUID. Whichever is
        // found is saved, so later calls return the same value, even after clearSession.
        String deviceId = pref.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null)
                deviceId = UUID.randomUUID().toString();
            editor.putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getMobileNumber() {
        return pref.getString(MOBILE_NUMBER, "");
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(MOBILE_NUMBER, mobileNumber).apply();
    }

    public String getCountryCode() {
        return pref.getString(COUNTRY_CODE, "");
    }

    public void setCountryCode(String countryCode) {
        editor.putString(COUNTRY_CODE, countryCode).apply();
    }

    public boolean isMobileVerified() {
        // False until a verification is saved.
        return pref.getBoolean(MOBILE_VERIFIED, false);
    }

    public void setMobileVerified(boolean verified) {
        editor.putBoolean(MOBILE_VERIFIED, verified).apply();
    }

    /**
     * The licence status as the server sends it (0 = none sent; other values as the server
     * defines them).
     */
    public int getLicenseVerified() {
        return pref.getInt(LICENSE_VERIFIED, 0);
    }

    public void setLicenseVerified(int status) {
        editor.putInt(LICENSE_VERIFIED, status).apply();
    }

    public boolean isBankAccountSet() {
        // Both the bank account and payment flags are false until saved, and clearSession resets
        // them.
        return pref.getBoolean(BANK_ACCOUNT, false);
    }

    public void setBankAccount(boolean set) {
        editor.putBoolean(BANK_ACCOUNT, set).apply();
    }

    public boolean isPaymentSet() {
        return pref.getBoolean(PAYMENT, false);
    }

    public void setPayment(boolean set) {
        editor.putBoolean(PAYMENT, set).apply();
    }

    public void setLastFourCard(String lastFour) {
        // Stored under a key from Constants rather than one declared in this class.
        editor.putString(Constants.LAST_FOUR_CARD, lastFour).apply();
    }

    public void setLastFourAccount(String lastFour) {
        editor.putString(Constants.LAST_FOUR_ACCOUNT, lastFour).apply();
    }

    /**
     * Pickup and return of the booking in progress, in seconds since the epoch ("0" = none).
     */
    public String getPickupTime() {
        // Stored as a string, and the default "0" means no time has been saved.
        return pref.getString(PICKUP_TIME, "0");
    }

    public void setPickupTime(String time) {
        editor.putString(PICKUP_TIME, time).apply();
    }

    public String getReturnTime() {
        return pref.getString(RETURN_TIME, "0");
    }

    public void setReturnTime(String time) {
        editor.putString(RETURN_TIME, time).apply();
    }

    public String getCoupenNumber() {
        // Coupon number and message both default to empty strings.
        return pref.getString(COUPEN_NUMBER, "");
    }

    public void setCoupenNumber(String coupenNumber) {
        editor.putString(COUPEN_NUMBER, coupenNumber).apply();
    }

    public String getMessage() {
        return pref.getString(MESSAGE, "");
    }

    public void setMessage(String message) {
        editor.putString(MESSAGE, message).apply();
    }

    public void setTempTransmission(String transmission) {
        editor.putString(TEMP_TRANSMISSION, transmission).apply();
    }

    // ---- search filter; the defaults are those ActivitySearchFilter resets to ----

    public String getPricePerDay() {
        // The maximum price defaults to 200000 when the filter was never saved, and it is stored
        // as a string.
        return pref.getString(PRICE_PER_DAY, "200000");
    }

    public void setPricePerDay(String price) {
        editor.putString(PRICE_PER_DAY, price).apply();
    }

    public boolean isDeliveryOn() {
        return pref.getBoolean(DELIVERY, false);
    }

    public void setDelivery(boolean on) {
        editor.putBoolean(DELIVERY, on).apply();
    }

    public String getDeliveryAmount() {
        // The delivery amount defaults to "0" until set.
        return pref.getString(DELIVERY_AMOUNT, "0");
    }

    public void setDeliveryAmount(String amount) {
        editor.putString(DELIVERY_AMOUNT, amount).apply();
    }

    /**
     * "manual", "automatic" or "both".
     */
    public String getTransmission() {
        // Unsaved means both transmissions are allowed.
        return pref.getString(TRANSMISSION, "both");
    }

    public void setTransmission(String transmission) {
        editor.putString(TRANSMISSION, transmission).apply();
    }

    public Set<String> getVehicleType() {
        // Returns a copy, because the set SharedPreferences hands back must not be modified; an
        // unsaved key gives an empty set.
        return new HashSet<>(pref.getStringSet(VEHICLE_TYPE, new HashSet<String>()));
    }

    public void setVehicleType(Set<String> ids) {
        // Stores a copy so later changes to the caller's set do not alter what was saved.
        editor.putStringSet(VEHICLE_TYPE, new HashSet<>(ids)).apply();
    }

    public Set<String> getVehicleMake() {
        return new HashSet<>(pref.getStringSet(VEHICLE_MAKE, new HashSet<String>()));
    }

    public void setVehicleMake(Set<String> ids) {
        editor.putStringSet(VEHICLE_MAKE, new HashSet<>(ids)).apply();
    }

    public Set<String> getVehicleFeature() {
        return new HashSet<>(pref.getStringSet(VEHICLE_FEATURE, new HashSet<String>()));
    }

    public void setVehicleFeature(Set<String> ids) {
        // The same copy rule applies to the feature set.
        editor.putStringSet(VEHICLE_FEATURE, new HashSet<>(ids)).apply();
    }

    /**
     * 0 = any car, otherwise only instant-booking cars.
     */
    public int getInstantBooking() {
        return pref.getInt(Constants.INSTANT_BOOKING, 0);
    }

    public void setInstantBooking(int instant) {
        editor.putInt(Constants.INSTANT_BOOKING, instant).apply();
    }

    /**
     * The sort order ("sortByDistance", "sortByPrice", "sortByRating", "sortByDate"), "" until
     * one is saved.
     */
    public String getFilterType() {
        return pref.getString(FILTER_TYPE, "");
    }

    public void setFilterType(String filterType) {
        editor.putString(FILTER_TYPE, filterType).apply();
    }

    /**
     * "all_checked", "all_unchecked" or "partial_checked" for the type, make and feature lists.
     */
    public String getTypeStatus() {
        // Types and makes default to all selected, features to none selected.
        return pref.getString(TYPE_STATUS, "all_checked");
    }

    public void setTypeStatus(String status) {
        editor.putString(TYPE_STATUS, status).apply();
    }

    public String getMakeStatus() {
        return pref.getString(MAKE_STATUS, "all_checked");
    }

    public void setMakeStatus(String status) {
        editor.putString(MAKE_STATUS, status).apply();
    }

    public String getFeatureStatus() {
        return pref.getString(FEATURE_STATUS, "all_unchecked");
    }

    public void setFeatureStatus(String status) {
        editor.putString(FEATURE_STATUS, status).apply();
    }
}
