/*
 * Holds the parsed body of a car-list reply: an error flag, a message and a list of car entries,
 * each a Datum. Gson maps each JSON key named in @SerializedName onto the matching private field,
 * and callers then read values through the getters. Datum also offers a constructor that builds an
 * entry in code, parsing its id and year strings into Integer. Every field is a boxed type or a
 * String, so any key absent from the JSON reads back as null rather than zero or false.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No constructor is declared, so Gson uses the implicit no-argument one, the field initializers
 * run, and then the keys present in the JSON are written over them.
 */
public class MoreCarsResponse {

    /**
     * Boxed Boolean: null when the reply has no error key, so unboxing getError() directly in an
     * if test would then throw NullPointerException.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;
    /**
     * Starts null and stays null if the reply lacks a data key, while a JSON empty array yields an
     * empty list, so callers must tell the two apart before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    /**
     * Text that accompanies the error flag; null when the key is absent.
     */
    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    /**
     * Returns the list object Gson built, not a copy, so changes made through it are seen by every
     * holder of this response.
     */
    public List<Datum> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference as is; later edits to that list show through getData().
     */
    public void setData(List<Datum> data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * One car entry inside data. Being static, it needs no enclosing MoreCarsResponse. It declares
     * no no-argument constructor, so Gson creates instances while parsing without running the
     * constructor below and fills fields straight from the JSON keys.
     */
    public static class Datum {

        /**
         * Id-style keys such as id, user_id, make_id and model_id are held as Integer; a JSON
         * value that cannot be read as an integer makes Gson throw while parsing.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("user_id")
        @Expose
        private Integer userId;
        @SerializedName("make_id")
        @Expose
        private Integer makeId;
        @SerializedName("model_id")
        @Expose
        private Integer modelId;
        @SerializedName("car_plate_number")
        @Expose
        private String carPlateNumber;
        @SerializedName("vehicle_type_id")
        @Expose
        private Integer vehicleTypeId;
        @SerializedName("estimated_value_id")
        @Expose
        private Integer estimatedValueId;
        /**
         * Held as Integer, not Boolean, so a JSON true or false under this key fails parsing; the
         * constructor copies a plain int into it.
         */
        @SerializedName("is_instant_booking_enabled")
        @Expose
        private Integer isInstantBookingEnabled;
        @SerializedName("total_seats")
        @Expose
        private Integer totalSeats;
        @SerializedName("year_made")
        @Expose
        private Integer yearMade;
        /**
         * The mileage values differ in type: the flag and the three limits are Integer, but
         * mileage_used is kept as a String.
         */
        @SerializedName("enable_custom_mileage")
        @Expose
        private Integer enableCustomMileage;
        @SerializedName("mileage_limit")
        @Expose
        private Integer mileageLimit;
        @SerializedName("mileage_limit_week")
        @Expose
        private Integer mileageLimitWeek;
        @SerializedName("mileage_limit_month")
        @Expose
        private Integer mileageLimitMonth;
        @SerializedName("mileage_used")
        @Expose
        private String mileageUsed;
        @SerializedName("transmission")
        @Expose
        private String transmission;
        /**
         * Coordinates are boxed Double so a missing key gives null; the constructor fills both
         * from primitive doubles.
         */
        @SerializedName("loc_lat")
        @Expose
        private Double locLat;
        @SerializedName("loc_lon")
        @Expose
        private Double locLon;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * The price and fee fields below are Strings, not numbers, so any arithmetic needs the
         * caller to parse them and handle null or non-numeric text.
         */
        @SerializedName("enable_custom_price")
        @Expose
        private Integer enableCustomPrice;
        @SerializedName("custom_price")
        @Expose
        private String customPrice;
        @SerializedName("custom_price_week")
        @Expose
        private String customPriceWeek;
        @SerializedName("custom_price_month")
        @Expose
        private String customPriceMonth;
        @SerializedName("offers_delivery")
        @Expose
        private String offersDelivery;
        @SerializedName("delivery_fee")
        @Expose
        private String deliveryFee;
        @SerializedName("pickup_instruction")
        @Expose
        private String pickupInstruction;
        @SerializedName("availability_type")
        @Expose
        private String availabilityType;
        @SerializedName("step_completed")
        @Expose
        private Integer stepCompleted;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("rejection_reason")
        @Expose
        private String rejectionReason;
        /**
         * first_name and user_first_name are separate keys; the constructor fills only firstName
         * and lastName, leaving the user_ pair null.
         */
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("car_image")
        @Expose
        private String carImage;
        @SerializedName("user_first_name")
        @Expose
        private String userFirstName;
        @SerializedName("user_last_name")
        @Expose
        private String userLastName;
        /**
         * Filled by the constructor from its last argument, imageurl, separately from carImage,
         * which takes imgurl.
         */
        @SerializedName("override_name_pic")
        @Expose
        private String overrideNamePic;
        @SerializedName("car_make_url")
        @Expose
        private String carMakeUrl;
        @SerializedName("car_model_url")
        @Expose
        private String carModelUrl;
        /**
         * rate_given and rating_given are two distinct keys, both kept as Strings.
         */
        @SerializedName("rate_given")
        @Expose
        private String rateGiven;
        @SerializedName("user_profile_pic")
        @Expose
        private String userProfilePic;
        @SerializedName("make_title")
        @Expose
        private String makeTitle;
        @SerializedName("model_title")
        @Expose
        private String modelTitle;
        @SerializedName("vehicle_type_title")
        @Expose
        private String vehicleTypeTitle;
        @SerializedName("car_estimated_price")
        @Expose
        private String carEstimatedPrice;
        @SerializedName("car_estimated_price_title")
        @Expose
        private String carEstimatedPriceTitle;
        @SerializedName("new_price")
        @Expose
        private String newPrice;
        @SerializedName("total_rentals")
        @Expose
        private String totalRentals;
        @SerializedName("rating_given")
        @Expose
        private String ratingGiven;
        /**
         * Not set by the constructor, so null unless the JSON carries the key or the setter is
         * called.
         */
        @SerializedName("select_more_vehicle")
        @Expose
        private Integer selectMoreVehicle;

        /**
         * Builds an entry in code. id, userId, year_made and year must be decimal integer strings:
         * Integer.valueOf throws NumberFormatException on null, empty or non-numeric text, so "12"
         * gives 12 but "12.0" throws. Fields with no matching argument stay null.
         */
        public Datum(String id,String userId,String first_name,
                     String last_name,String profile_pic,String imgurl,String year_made,
                     String model_title, String year, double latitude, double longitude,
                     double custom_price_value, double instant_booking,String custom_price,int instant_booking_enabled, String imageurl) {
            // If any parse here throws, construction fails and no Datum is returned.
            this.id = Integer.valueOf(id);
            this.userId = Integer.valueOf(userId);
            firstName = first_name;
            lastName = last_name;
            userProfilePic = profile_pic;
            carImage = imgurl;
            yearMade = Integer.valueOf(year_made);
            modelTitle =model_title;
            // Replaces the value just parsed from year_made: with year_made "2015" and year
            // "2018", getYearMade() returns 2018, yet year_made must still parse or the
            // constructor throws.
            yearMade = Integer.valueOf(year);
            // The primitive doubles autobox into the Double fields, so entries built by this
            // constructor never have null coordinates.
            locLat = latitude;
            locLon = longitude;
            // The price text is stored exactly as given, with no parsing.
            customPrice =custom_price;
            // The int autoboxes, so this flag is non-null for entries built here, unlike entries
            // parsed from JSON that lack the key.
            isInstantBookingEnabled = instant_booking_enabled;
            overrideNamePic = imageurl;
        }
        /**
         * Null for an entry parsed without an id key; unboxing the result to int would then throw.
         */
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public Integer getMakeId() {
            return makeId;
        }

        public void setMakeId(Integer makeId) {
            this.makeId = makeId;
        }

        public Integer getModelId() {
            return modelId;
        }

        public void setModelId(Integer modelId) {
            this.modelId = modelId;
        }

        public String getCarPlateNumber() {
            return carPlateNumber;
        }

        public void setCarPlateNumber(String carPlateNumber) {
            this.carPlateNumber = carPlateNumber;
        }

        public Integer getVehicleTypeId() {
            return vehicleTypeId;
        }

        public void setVehicleTypeId(Integer vehicleTypeId) {
            this.vehicleTypeId = vehicleTypeId;
        }

        public Integer getEstimatedValueId() {
            return estimatedValueId;
        }

        public void setEstimatedValueId(Integer estimatedValueId) {
            this.estimatedValueId = estimatedValueId;
        }

        /**
         * Returns the raw Integer, not a Boolean; callers must compare it themselves and allow for
         * null.
         */
        public Integer getIsInstantBookingEnabled() {
            return isInstantBookingEnabled;
        }

        public void setIsInstantBookingEnabled(Integer isInstantBookingEnabled) {
            this.isInstantBookingEnabled = isInstantBookingEnabled;
        }

        public Integer getTotalSeats() {
            return totalSeats;
        }

        public void setTotalSeats(Integer totalSeats) {
            this.totalSeats = totalSeats;
        }

        public Integer getYearMade() {
            return yearMade;
        }

        public void setYearMade(Integer yearMade) {
            this.yearMade = yearMade;
        }

        public Integer getEnableCustomMileage() {
            return enableCustomMileage;
        }

        public void setEnableCustomMileage(Integer enableCustomMileage) {
            this.enableCustomMileage = enableCustomMileage;
        }

        public Integer getMileageLimit() {
            return mileageLimit;
        }

        public void setMileageLimit(Integer mileageLimit) {
            this.mileageLimit = mileageLimit;
        }

        public Integer getMileageLimitWeek() {
            return mileageLimitWeek;
        }

        public void setMileageLimitWeek(Integer mileageLimitWeek) {
            this.mileageLimitWeek = mileageLimitWeek;
        }

        public Integer getMileageLimitMonth() {
            return mileageLimitMonth;
        }

        public void setMileageLimitMonth(Integer mileageLimitMonth) {
            this.mileageLimitMonth = mileageLimitMonth;
        }

        public String getMileageUsed() {
            return mileageUsed;
        }

        public void setMileageUsed(String mileageUsed) {
            this.mileageUsed = mileageUsed;
        }

        public String getTransmission() {
            return transmission;
        }

        public void setTransmission(String transmission) {
            this.transmission = transmission;
        }

        /**
         * May be null for parsed entries missing loc_lat; entries from the constructor always have
         * a value.
         */
        public Double getLocLat() {
            return locLat;
        }

        public void setLocLat(Double locLat) {
            this.locLat = locLat;
        }

        public Double getLocLon() {
            return locLon;
        }

        public void setLocLon(Double locLon) {
            this.locLon = locLon;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getEnableCustomPrice() {
            return enableCustomPrice;
        }

        public void setEnableCustomPrice(Integer enableCustomPrice) {
            this.enableCustomPrice = enableCustomPrice;
        }

        /**
         * Returns the price text exactly as the JSON held it, so any decimals or formatting come
         * through unchanged.
         */
        public String getCustomPrice() {
            return customPrice;
        }

        public void setCustomPrice(String customPrice) {
            this.customPrice = customPrice;
        }

        public String getCustomPriceWeek() {
            return customPriceWeek;
        }

        public void setCustomPriceWeek(String customPriceWeek) {
            this.customPriceWeek = customPriceWeek;
        }

        public String getCustomPriceMonth() {
            return customPriceMonth;
        }

        public void setCustomPriceMonth(String customPriceMonth) {
            this.customPriceMonth = customPriceMonth;
        }

        public String getOffersDelivery() {
            return offersDelivery;
        }

        public void setOffersDelivery(String offersDelivery) {
            this.offersDelivery = offersDelivery;
        }

        public String getDeliveryFee() {
            return deliveryFee;
        }

        public void setDeliveryFee(String deliveryFee) {
            this.deliveryFee = deliveryFee;
        }

        public String getPickupInstruction() {
            return pickupInstruction;
        }

        public void setPickupInstruction(String pickupInstruction) {
            this.pickupInstruction = pickupInstruction;
        }

        public String getAvailabilityType() {
            return availabilityType;
        }

        public void setAvailabilityType(String availabilityType) {
            this.availabilityType = availabilityType;
        }

        public Integer getStepCompleted() {
            return stepCompleted;
        }

        public void setStepCompleted(Integer stepCompleted) {
            this.stepCompleted = stepCompleted;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRejectionReason() {
            return rejectionReason;
        }

        public void setRejectionReason(String rejectionReason) {
            this.rejectionReason = rejectionReason;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getCarImage() {
            return carImage;
        }

        public void setCarImage(String carImage) {
            this.carImage = carImage;
        }

        /**
         * Never set by the constructor, so null for entries built in code.
         */
        public String getUserFirstName() {
            return userFirstName;
        }

        public void setUserFirstName(String userFirstName) {
            this.userFirstName = userFirstName;
        }

        public String getUserLastName() {
            return userLastName;
        }

        public void setUserLastName(String userLastName) {
            this.userLastName = userLastName;
        }

        /**
         * Holds the imageurl argument for entries built in code, otherwise the override_name_pic
         * key.
         */
        public String getOverrideNamePic() {
            return overrideNamePic;
        }

        public void setOverrideNamePic(String overrideNamePic) {
            this.overrideNamePic = overrideNamePic;
        }

        public String getCarMakeUrl() {
            return carMakeUrl;
        }

        public void setCarMakeUrl(String carMakeUrl) {
            this.carMakeUrl = carMakeUrl;
        }

        public String getCarModelUrl() {
            return carModelUrl;
        }

        public void setCarModelUrl(String carModelUrl) {
            this.carModelUrl = carModelUrl;
        }

        public String getRateGiven() {
            return rateGiven;
        }

        public void setRateGiven(String rateGiven) {
            this.rateGiven = rateGiven;
        }

        public String getUserProfilePic() {
            return userProfilePic;
        }

        public void setUserProfilePic(String userProfilePic) {
            this.userProfilePic = userProfilePic;
        }

        public String getMakeTitle() {
            return makeTitle;
        }

        public void setMakeTitle(String makeTitle) {
            this.makeTitle = makeTitle;
        }

        public String getModelTitle() {
            return modelTitle;
        }

        public void setModelTitle(String modelTitle) {
            this.modelTitle = modelTitle;
        }

        public String getVehicleTypeTitle() {
            return vehicleTypeTitle;
        }

        public void setVehicleTypeTitle(String vehicleTypeTitle) {
            this.vehicleTypeTitle = vehicleTypeTitle;
        }

        public String getCarEstimatedPrice() {
            return carEstimatedPrice;
        }

        public void setCarEstimatedPrice(String carEstimatedPrice) {
            this.carEstimatedPrice = carEstimatedPrice;
        }

        public String getCarEstimatedPriceTitle() {
            return carEstimatedPriceTitle;
        }

        public void setCarEstimatedPriceTitle(String carEstimatedPriceTitle) {
            this.carEstimatedPriceTitle = carEstimatedPriceTitle;
        }

        public String getNewPrice() {
            return newPrice;
        }

        public void setNewPrice(String newPrice) {
            this.newPrice = newPrice;
        }

        public String getTotalRentals() {
            return totalRentals;
        }

        public void setTotalRentals(String totalRentals) {
            this.totalRentals = totalRentals;
        }

        public String getRatingGiven() {
            return ratingGiven;
        }

        public void setRatingGiven(String ratingGiven) {
            this.ratingGiven = ratingGiven;
        }

        /**
         * Returns null when the key was absent, so unboxing the result to int needs a null check
         * first.
         */
        public Integer getSelectMoreVehicle() {
            return selectMoreVehicle;
        }

        public void setSelectMoreVehicle(Integer selectMoreVehicle) {
            this.selectMoreVehicle = selectMoreVehicle;
        }

    }

}
