/*
 * Gson maps one car's detail reply onto nested classes: the outer error flag and message, then
 * Result, which groups four lists. Result.car carries the car itself, car_fetures its feature
 * rows, car_photos its photo rows and current_bookings the booked spans. Car holds listing, owner,
 * location, pricing and mileage data. Ids, years, ratings and limits are kept as text, coordinates
 * and prices as doubles, and settings as ints. A primitive is 0 when its key is absent, and any
 * list or string is null. No class here has setters, so the objects are read-only once parsed.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One car's detail: the car (a one-element list), its features, photos and current bookings.
 */
public class CarDetailResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("result")
    @Expose
    private Result result;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        /**
         * A missing key leaves this null and an empty array leaves it empty. Check both before
         * calling get(0), or the read throws.
         */
        @SerializedName("car")
        @Expose
        private List<Car> car = null;
        /**
         * The key keeps the reply's spelling "car_fetures". Correcting the string here would leave
         * the list null on every reply.
         */
        @SerializedName("car_fetures")
        @Expose
        private List<CarFeture> carFetures = null;
        /**
         * Null when "car_photos" is absent. An empty array gives an empty list.
         */
        @SerializedName("car_photos")
        @Expose
        private List<CarPhoto> carPhotos = null;
        /**
         * May be absent when the car has no bookings.
         */
        @SerializedName("current_bookings")
        @Expose
        private List<CurrentBooking> currentBookings = null;

        public List<Car> getCar() {
            return car;
        }

        public List<CarFeture> getCarFetures() {
            return carFetures;
        }

        public List<CarPhoto> getCarPhotos() {
            return carPhotos;
        }

        public List<CurrentBooking> getCurrentBookings() {
            return currentBookings;
        }
    }

    /**
     * Every field comes straight from the reply and none is computed here. Text fields hold
     * whatever the server sent, numeric fields are parsed by Gson.
     */
    public static class Car {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("make_title")
        @Expose
        private String makeTitle;
        @SerializedName("model_title")
        @Expose
        private String modelTitle;
        /**
         * The year stays text. Parse it before any comparison or arithmetic.
         */
        @SerializedName("year_made")
        @Expose
        private String yearMade;
        @SerializedName("transmission")
        @Expose
        private String transmission;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * A missing coordinate parses as 0.0, which cannot be told apart from a real zero latitude
         * or longitude.
         */
        @SerializedName("loc_lat")
        @Expose
        private double locLat;
        @SerializedName("loc_lon")
        @Expose
        private double locLon;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * The Java name differs from the key. Gson goes by the annotation string, so renaming the
         * field is harmless, while editing the string breaks the mapping.
         */
        @SerializedName("pickup_instruction")
        @Expose
        private String pickUpInstruction;
        /**
         * Text; the value "null" stands for no rating yet.
         */
        @SerializedName("average_rating")
        @Expose
        private String averageRating;
        /**
         * Rate and time both stay text as sent. No number parsing or unit handling happens here.
         */
        @SerializedName("response_rate")
        @Expose
        private String responseRate;
        @SerializedName("response_time")
        @Expose
        private String responseTime;
        /**
         * Read as an int and 0 when absent. Gson accepts a JSON number or numeric string here, but
         * a JSON boolean fails the whole parse.
         */
        @SerializedName("is_instant_booking_enabled")
        @Expose
        private int isinstantBookingEnable;
        @SerializedName("override_name_pic")
        @Expose
        private String overRideNamePic;
        /**
         * The owner's name and picture come flattened into the car, not as a nested user object.
         */
        @SerializedName("user_first_name")
        @Expose
        private String userFirstName;
        @SerializedName("user_last_name")
        @Expose
        private String userLastName;
        @SerializedName("user_profile_pic")
        @Expose
        private String userProfilePic;
        /**
         * An int flag that is 0 when the key is absent.
         */
        @SerializedName("offers_delivery")
        @Expose
        private int offersDelivery;
        /**
         * An int, so a fractional fee such as 12.5 in the JSON makes Gson throw and the whole
         * reply fails to parse.
         */
        @SerializedName("delivery_fee")
        @Expose
        private int deliveryFee;
        /**
         * An int setting read apart from the three price fields below. Nothing here ties the
         * prices to it.
         */
        @SerializedName("enable_custom_price")
        @Expose
        private int enableCustomPrice;
        /**
         * The day, week and month prices are separate doubles. None is derived from another here,
         * and each is 0.0 when absent.
         */
        @SerializedName("custom_price")
        @Expose
        private double customPrice;
        @SerializedName("custom_price_week")
        @Expose
        private double customPriceWeek;
        @SerializedName("custom_price_month")
        @Expose
        private double customPriceMonth;
        /**
         * A double like the custom prices, kept apart from them and 0.0 when absent.
         */
        @SerializedName("car_estimated_price")
        @Expose
        private double carEstimatedPrice;
        /**
         * The three limits are kept as text, one per period, and are not parsed here.
         */
        @SerializedName("mileage_limit")
        @Expose
        private String mileageLimit;
        @SerializedName("mileage_limit_week")
        @Expose
        private String mileageLimitWeek;
        @SerializedName("mileage_limit_month")
        @Expose
        private String mileageLimitMonth;
        /**
         * Text as sent. Null when the key is absent.
         */
        @SerializedName("deeplink")
        @Expose
        private String deeplink;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getMakeTitle() {
            return makeTitle;
        }

        public String getModelTitle() {
            return modelTitle;
        }

        public String getYearMade() {
            return yearMade;
        }

        public String getTransmission() {
            return transmission;
        }

        public String getDescription() {
            return description;
        }

        public double getLocLat() {
            return locLat;
        }

        public double getLocLon() {
            return locLon;
        }

        public String getAddress() {
            return address;
        }

        public String getPickUpInstruction() {
            return pickUpInstruction;
        }

        public String getAverageRating() {
            return averageRating;
        }

        public String getResponseRate() {
            return responseRate;
        }

        public String getResponseTime() {
            return responseTime;
        }

        public int getIsinstantBookingEnable() {
            return isinstantBookingEnable;
        }

        public String getOverRideNamePic() {
            return overRideNamePic;
        }

        public String getUserFirstName() {
            return userFirstName;
        }

        public String getUserLastName() {
            return userLastName;
        }

        public String getUserProfilePic() {
            return userProfilePic;
        }

        public int getOffersDelivery() {
            return offersDelivery;
        }

        public int getDeliveryFee() {
            return deliveryFee;
        }

        public int getEnableCustomPrice() {
            return enableCustomPrice;
        }

        public double getCustomPrice() {
            return customPrice;
        }

        public double getCustomPriceWeek() {
            return customPriceWeek;
        }

        public double getCustomPriceMonth() {
            return customPriceMonth;
        }

        public double getCarEstimatedPrice() {
            return carEstimatedPrice;
        }

        public String getMileageLimit() {
            return mileageLimit;
        }

        public String getMileageLimitWeek() {
            return mileageLimitWeek;
        }

        public String getMileageLimitMonth() {
            return mileageLimitMonth;
        }

        public String getDeeplink() {
            return deeplink;
        }
    }

    /**
     * A feature row listed for this car. Unlike CarFeatureResponse.CarFeature, it has no selection
     * state and no constructor.
     */
    public static class CarFeture {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Holds id and photo text only, with no setters, unlike CarPhotosResponse.Result.
     */
    public static class CarPhoto {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("photo")
        @Expose
        private String photo;

        public String getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * Dates and times come as separate strings and are left unparsed. Join fromDate with fromTime,
     * and toDate with toTime, to get each end of the span.
     */
    public static class CurrentBooking {

        /**
         * True for the booking that runs today.
         */
        @SerializedName("current_date")
        @Expose
        private boolean currentDate;
        @SerializedName("from_date")
        @Expose
        private String fromDate;
        @SerializedName("from_time")
        @Expose
        private String fromTime;
        @SerializedName("to_date")
        @Expose
        private String toDate;
        @SerializedName("to_time")
        @Expose
        private String toTime;

        /**
         * Named get rather than is. Gson reads fields, not accessors, so this naming does not
         * affect parsing.
         */
        public boolean getCurrentDate() {
            return currentDate;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getFromTime() {
            return fromTime;
        }

        public String getToDate() {
            return toDate;
        }

        public String getToTime() {
            return toTime;
        }
    }
}
