/*
 * Holds the server endpoint URLs, the request timeout, a few fixed links, string keys and some
 * mutable flags shared across the app. Every endpoint is built by concatenation onto BASE_URL
 * once, when the class is initialized.
 */
package co.cymedor.Utils;

public class Constants {

    /**
     * Read from the system property cymedor.base_url when the class loads, with a built-in
     * default. Setting the property afterwards changes nothing, since this value and every
     * endpoint below are fixed at that point.
     */
    public static final String BASE_URL = System.getProperty("cymedor.base_url", "https://www.carhire-portal.example/app/api/");

    /**
     * Each endpoint is BASE_URL plus a path with no separator added, so BASE_URL must end with a
     * slash; with a base ending in "api/" this becomes "api/estimated-values".
     */
    public static final String ESTIMATED_VALUE = BASE_URL + "estimated-values";
    public static final String USER_REGISTER = BASE_URL + "users/register";
    public static final String USER_LOGIN = BASE_URL + "users/login";
    public static final String USER_RESET_PASSWORD = BASE_URL + "users/reset-password";
    public static final String NEW_PASSWORD = BASE_URL + "users/reset-password-process";
    public static final String USER_LOGOUT = BASE_URL + "users/logout";
    public static final String USER_DETAILS = BASE_URL + "users/detail";
    public static final String USER_UPDATE_PROFILE = BASE_URL + "users/update-profile";
    public static final String USER_CHANGE_PASSWORD = BASE_URL + "users/change-password";
    public static final String COUNTRY_LIST = BASE_URL + "countries";
    public static final String USER_VERIFY_MOBILE = BASE_URL + "users/verify-mobile";
    public static final String USER_VERIFY_MOBILE_CODE = BASE_URL + "users/verify-mobile-code";
    public static final String VEHICLE_SEARCH = BASE_URL + "cars/search";
    public static final String VEHICLE_DETAIL = BASE_URL + "cars/detail";
    public static final String VEHICLE_REVIEWS = BASE_URL + "cars/review";
    public static final String VEHICLE_CALENDAR = BASE_URL + "cars/calender";
    public static final String USER_LOGIN_FB = BASE_URL + "users/login/fb";
    public static final String VEHICLE_BOOKING = BASE_URL + "booking";
    public static final String ADD_REVIEW = BASE_URL + "review/add-review";
    public static final String POPUP_DATA = BASE_URL + "cms/get-page";
    public static final String VEHICLE_MAKE = BASE_URL + "make";
    public static final String VEHICLE_TYPE = BASE_URL + "vehicletype";
    public static final String VEHICLE_MODEL = BASE_URL + "models";
    public static final String VEHICLE_FEATURES = BASE_URL + "features";
    public static final String VEHICLE_DELIVERY_FEE_LIST = BASE_URL + "cars/delivery-fee-list";
    public static final String VEHICLE_ADD = BASE_URL + "cars/add";
    public static final String VEHICLE_UPDATE = BASE_URL + "V2/cars/update-car";
    public static final String VEHICLE_ADD_PHOTO = BASE_URL + "cars/add-car-photos";
    public static final String USER_VERIFY_LICENSE = BASE_URL + "users/verify-licence";
    public static final String USER_UPDATE_PAYMENT = BASE_URL + "users/update-card-information";
    public static final String USER_GET_PAYMENT_INFO = BASE_URL + "users/get-card-info";
    public static final String MY_RENTALS = BASE_URL + "booking/my-rentals";
    public static final String MY_CAR_RENTALS = BASE_URL + "booking/my-car-rentals";
    public static final String MY_RENTALS_DETAIL = BASE_URL + "booking/my-rentACar-details";
    public static final String MY_CAR_RENTALS_DETAIL = BASE_URL + "booking/my-car-rentACar-details";
    public static final String APPROVE_BOOKING = BASE_URL + "booking/approve-booking";
    public static final String REJECT_BOOKING = BASE_URL + "booking/reject-booking";
    public static final String USER_GET_ACCOUNT_INFO = BASE_URL + "users/get-deposite-account-info";
    public static final String USER_UPDATE_ACCOUNT = BASE_URL + "users/update-deposite-account";
    public static final String BANK_LIST = BASE_URL + "banks/get-bank-list";
    public static final String SETTING = BASE_URL + "bookingPrice";
    public static final String USER_NOTIFICATION = BASE_URL + "users/notification";
    public static final String VEHICLE_GET_PHOTO = BASE_URL + "cars/get-car-photos";
    public static final String VEHICLE_CHANGE_STATUS = BASE_URL + "cars/change-status";
    public static final String VEHICLE_UPDATE_AVAILABILITY = BASE_URL + "cars/update-availability";
    public static final String VEHICLE_UPDATE_DELIVERY_OPTION = BASE_URL + "cars/update-delivery-option";
    public static final String VEHICLE_UPDATE_MILEAGE_OPTION = BASE_URL + "cars/update-mileage-option";
    public static final String USER_CHANGE_LANGUAGE = BASE_URL + "users/change-language";
    public static final String CANCEL_BOOKING = BASE_URL + "booking/cancel-booking";
    /**
     * Milliseconds when given to Volley's DefaultRetryPolicy, so 30000 is 30 seconds.
     */
    public static final int TIME_OUT = 30000;
    /**
     * These three links are absolute and are not built on BASE_URL, so overriding the base
     * property leaves them unchanged.
     */
    public static final String SHARE_URL = "https://www.carhire-portal.example/app/car/";
    public static final String TERMS_OF_USE = "http://carhire-portal.example/terms-and-conditions/";
    public static final String PRIVACY_POLICY = "http://carhire-portal.example/privacy-policy/";
    public static final String OMISE_PUBLIC_KEY = "YOUR_OMISE_PUBLIC_KEY";
    /**
     * A relative path, not joined to BASE_URL, unlike the endpoints around it.
     */
    public static final String FIREBASE_URL = "message/";
    public static final String SEND_MESSAGE = BASE_URL + "users/send-message";
    public static final String READ_MESSAGE = BASE_URL + "users/read-message";
    public static final String MESSAGE_READ = "message_read";


    /**
     * Not final: these flags are plain mutable statics shared by the whole process, all starting
     * false and reset whenever the process starts again.
     */
    public static boolean ISINSTANT_BOOKING=false, BOOKING=false, ISNOTIFICATION_ADDED=false, ISCHANGED=false,ISMORE_SELECT=false;
    /**
     * Keys whose names and values differ must be matched on the value: MY_RENTAL is "new_booking"
     * and MY_CAR is "new_car_added".
     */
    public static final String INSTANT_BOOKING = "instant_booking";
    public static final String DATE_BOOKED = "date_booked";
    public static final String LAST_FOUR_CARD = "last_four_card";
    public static final String LAST_FOUR_ACCOUNT = "last_four_account";
    public static final String PROFILE_PIC = "profile_pic";
    public static final String NEW_NOTIFICATION = "new_notification";
    public static final String MY_RENTAL = "new_booking";
    public static final String MY_CAR_RENTAL = "new_car_booking";
    public static final String MY_CAR = "new_car_added";
    public static final String REFRESH_VIEWPAGER = "refresh_viewpager";
}
