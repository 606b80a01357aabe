/*
 * Carries one booking reply as Gson builds it from JSON: a top-level error flag and message, the
 * booking under "data" and, beside it rather than inside it, a price breakdown under
 * "booking_pricing_details". Each @SerializedName string must match the server's key exactly,
 * while the Java field names are free to change. Fields are private with getters only, so every
 * value comes from parsing and none is changed afterwards. A key the JSON lacks leaves its field
 * at the Java default, which is false, 0, 0.0 or null by type.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One booking's detail, for the renter or for the car's owner, with its price breakdown.
 */
public class RentalDetailResponse {

    /**
     * An absent "error" key parses as false, so a reply without it reads as success.
     */
    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "data" object, so check it before reading booking fields.
     */
    @SerializedName("data")
    @Expose
    private Result data;
    /**
     * Read through its own getter, separately from getData, since the JSON keeps it at the top
     * level.
     */
    @SerializedName("booking_pricing_details")
    @Expose
    private BookingPricingDetails bookingPricingDetails;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Result getData() {
        return data;
    }

    public BookingPricingDetails getBookingPricingDetails() {
        return bookingPricingDetails;
    }

    /**
     * The booking. Also parsed from a push payload, with the same keys. Dates are
     * "MM/dd/yyyy HH:mm:ss"; the person fields are the other party's.
     */
    public static class Result {

        /**
         * Text, though Gson also accepts a JSON number here and keeps its digits as the string.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("booking_type")
        @Expose
        private String bookingType;
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * Both dates stay raw text; turning them into dates is up to the reader of this object.
         */
        @SerializedName("from_date")
        @Expose
        private String fromDate;
        @SerializedName("to_date")
        @Expose
        private String toDate;
        /**
         * A JSON boolean; its getter is isCanmessage, following the field's spelling rather than
         * the key.
         */
        @SerializedName("can_message")
        @Expose
        private boolean canmessage;
        /**
         * An int, so the key must hold a number such as 0 or 1; a JSON true or false here makes
         * Gson fail the whole parse.
         */
        @SerializedName("cancellable")
        @Expose
        private int cancellable;
        /**
         * "pickup" or "delivery".
         */
        @SerializedName("proposed_pickup")
        @Expose
        private String proposedPickup;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * With longitude below, a missing key reads as 0.0, so an absent position looks the same
         * as the point 0, 0.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        @SerializedName("delivery_address")
        @Expose
        private String deliveryAddress;
        @SerializedName("booking_place_id")
        @Expose
        private String bookingPlaceId;
        /**
         * Amounts parse as doubles and default to 0.0 when absent, so a missing fee and a zero fee
         * look alike.
         */
        @SerializedName("delivery_fee")
        @Expose
        private double deliveryFee;
        @SerializedName("delivery_distance")
        @Expose
        private double deliveryDistance;
        @SerializedName("total_delivery_fee")
        @Expose
        private double totalDeliveryFee;
        @SerializedName("rental_price")
        @Expose
        private double rentalPrice;
        @SerializedName("rental_fee")
        @Expose
        private double rentalFee;
        @SerializedName("rental_commission")
        @Expose
        private double rentalCommission;
        @SerializedName("tax_amount")
        @Expose
        private double taxAmount;
        @SerializedName("total_receiving")
        @Expose
        private double totalReceiving;
        /**
         * Text, unlike the numeric amounts beside it, so any arithmetic on it needs parsing first;
         * Result and BookingPricingDetails each carry their own copy of this key.
         */
        @SerializedName("discount")
        @Expose
        private String discount;
        @SerializedName("make_title")
        @Expose
        private String makeTitle;
        @SerializedName("model_title")
        @Expose
        private String modelTitle;
        /**
         * Text here, while SearchResponse parses the same "year_made" key as an Integer.
         */
        @SerializedName("year_made")
        @Expose
        private String yearMade;
        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("profile_pic")
        @Expose
        private String profilePic;
        @SerializedName("mobile_number")
        @Expose
        private String mobileNumber;
        @SerializedName("mobile_country_code")
        @Expose
        private String mobileCountryCode;
        @SerializedName("review")
        @Expose
        private String review;
        /**
         * Text here, while ReviewResponse parses the same "rating_given" key as a double.
         */
        @SerializedName("rating_given")
        @Expose
        private String ratingGiven;
        /**
         * Count of unread messages; 0 both when there are none and when the key is missing.
         */
        @SerializedName("unread_message")
        @Expose
        private int unreadMessage;

        public String getId() {
            return id;
        }

        public String getBookingType() {
            return bookingType;
        }

        public String getStatus() {
            return status;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public boolean isCanmessage() {
            return canmessage;
        }

        public int getCancellable() {
            return cancellable;
        }

        public String getProposedPickup() {
            return proposedPickup;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getBookingPlaceId() {
            return bookingPlaceId;
        }

        public double getDeliveryFee() {
            return deliveryFee;
        }

        public double getDeliveryDistance() {
            return deliveryDistance;
        }

        public double getTotalDeliveryFee() {
            return totalDeliveryFee;
        }

        public double getRentalPrice() {
            return rentalPrice;
        }

        public double getRentalFee() {
            return rentalFee;
        }

        public double getRentalCommission() {
            return rentalCommission;
        }

        public double getTaxAmount() {
            return taxAmount;
        }

        public double getTotalReceiving() {
            return totalReceiving;
        }

        public String getDiscount() {
            return discount;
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

        public String getPhoto() {
            return photo;
        }

        public String getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getMobileCountryCode() {
            return mobileCountryCode;
        }

        public String getReview() {
            return review;
        }

        public String getRatingGiven() {
            return ratingGiven;
        }

        public int getUnreadMessage() {
            return unreadMessage;
        }
    }

    /**
     * The renter's price breakdown. The per-day fee and the total come as text.
     */
    public static class BookingPricingDetails {

        /**
         * A double, while rentalFeePerDay below is text, so the two per-day values need different
         * handling before they can be compared.
         */
        @SerializedName("price_per_day")
        @Expose
        private double pricePerDay;
        /**
         * Day count; 0 when absent, so any division by it must guard against zero.
         */
        @SerializedName("no_of_days")
        @Expose
        private int noOfDays;
        /**
         * Same key name as in Result, but parsed from this block, so the two values are
         * independent fields.
         */
        @SerializedName("rental_price")
        @Expose
        private double rentalPrice;
        @SerializedName("rental_fee_per_day")
        @Expose
        private String rentalFeePerDay;
        /**
         * A day count of its own, separate from noOfDays; nothing here ties the two together.
         */
        @SerializedName("total_insu_days")
        @Expose
        private int totalInsuDays;
        @SerializedName("rental_fee")
        @Expose
        private double rentalFee;
        @SerializedName("processing_fee")
        @Expose
        private double processingFee;
        @SerializedName("booking_tax")
        @Expose
        private double bookingTax;
        /**
         * Text, like rentalFeePerDay, so it is shown or parsed as sent rather than summed from the
         * doubles above.
         */
        @SerializedName("booking_total")
        @Expose
        private String bookingTotal;
        @SerializedName("discount")
        @Expose
        private String discount;

        public double getPricePerDay() {
            return pricePerDay;
        }

        public int getNoOfDays() {
            return noOfDays;
        }

        public double getRentalPrice() {
            return rentalPrice;
        }

        public String getRentalFeePerDay() {
            return rentalFeePerDay;
        }

        public int getTotalInsuDays() {
            return totalInsuDays;
        }

        public double getRentalFee() {
            return rentalFee;
        }

        public double getProcessingFee() {
            return processingFee;
        }

        public double getBookingTax() {
            return bookingTax;
        }

        public String getBookingTotal() {
            return bookingTotal;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
