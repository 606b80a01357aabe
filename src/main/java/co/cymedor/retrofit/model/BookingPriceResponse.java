/*
 * Holds the JSON reply to a booking price request as read by Gson: a top-level error flag and
 * message, plus a nested Result with day counts, fees, tax and totals. Each field takes its value
 * from the key named in its SerializedName annotation, not from its Java name. A field can
 * therefore be renamed without changing what is read, but editing a key string breaks the mapping.
 * Result offers getters for every value and only one setter.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class BookingPriceResponse {

    /**
     * A primitive boolean, so a reply without an "error" key reads as false rather than null.
     */
    @SerializedName("error")
    @Expose
    private boolean error;

    /**
     * Stays null when the reply has no "result" object, so check it before reading any price from
     * it.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    @SerializedName("message")
    @Expose
    private String message;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Declared static, so it can be created without an enclosing BookingPriceResponse. Its numeric
     * fields are primitives: a missing key leaves 0 or false, so a zero amount cannot be told
     * apart from an absent one.
     */
    public static class Result {
        @SerializedName("no_of_days")
        @Expose
        private int noOfDays;

        @SerializedName("total_insu_days")
        @Expose
        private String totalInsuranceDays;

        @SerializedName("rental_price")
        @Expose
        private double rentalPrice;

        @SerializedName("rental_fee")
        @Expose
        private double rentalFee;

        /**
         * This field and the two delivery fields below have Java names that do not match their
         * keys. extraCharge reads extra_charge_per_mile, deliveryFee reads
         * delivery_fee_per_ten_km, and totalDeliveryFee reads delivery_fee.
         */
        @SerializedName("extra_charge_per_mile")
        @Expose
        private double extraCharge;

        @SerializedName("delivery_fee_per_ten_km")
        @Expose
        private double deliveryFee;

        @SerializedName("processing_fee")
        @Expose
        private double processingFee;

        @SerializedName("booking_tax")
        @Expose
        private double bookingTax;

        @SerializedName("booking_total")
        @Expose
        private double bookingTotal;

        /**
         * A second error flag inside Result, read separately from the top-level error; the two are
         * independent values.
         */
        @SerializedName("error")
        @Expose
        private boolean error;

        @SerializedName("booking_place_id")
        @Expose
        private String bookingPlaceId;

        @SerializedName("delivery_distance")
        @Expose
        private String deliveryDistance;

        @SerializedName("proposed_pickup")
        @Expose
        private String proposedPickup;

        /**
         * Read from "delivery_fee", which getDeliveryFee does not return; that getter returns the
         * per-ten-km key.
         */
        @SerializedName("delivery_fee")
        @Expose
        private double totalDeliveryFee;

        @SerializedName("subtotal")
        @Expose
        private double subtotal;

        @SerializedName("car_image")
        @Expose
        private String carImage;

        @SerializedName("mileage_limit")
        @Expose
        private String mileageLimit;

        @SerializedName("rental_fee_per_day")
        @Expose
        private double rentalFeePerDay;

        @SerializedName("price_per_day")
        @Expose
        private double pricePerDay;

        public int getNoOfDays() {
            return noOfDays;
        }

        public double getPricePerDay() {
            return pricePerDay;
        }

      public  double getRentalPrice() {
            return rentalPrice;
        }

       public double getRentalFee() {
            return rentalFee;
        }

       public double getRentalFeePerDay() {
            return rentalFeePerDay;
        }

        public String getTotalInsuranceDays() {
            return totalInsuranceDays;
        }

        /**
         * The only setter on Result; no other value here can be changed through the class after
         * parsing.
         */
        public void setTotalInsuranceDays(String totalInsuranceDays) {
            this.totalInsuranceDays = totalInsuranceDays;
        }

        public double getProcessingFee() {
            return processingFee;
        }

        public String getBookingPlaceId() {
            return bookingPlaceId;
        }

        public String getDeliveryDistance() {
            return deliveryDistance;
        }

        public String getProposedPickup() {
            return proposedPickup;
        }

        public boolean isError() {
            return error;
        }

        public double getTotalDeliveryFee() {
            return totalDeliveryFee;
        }

        /**
         * Returns the delivery_fee_per_ten_km value; use getTotalDeliveryFee for the delivery_fee
         * key.
         */
        public double getDeliveryFee() {
            return deliveryFee;
        }

        public double getSubtotal() {
            return subtotal;
        }

        public double getBookingTax() {
            return bookingTax;
        }

        public double getBookingTotal() {
            return bookingTotal;
        }

        public String getCarImage() {
            return carImage;
        }

        public double getExtraCharge() {
            return extraCharge;
        }

        public String getMileageLimit() {
            return mileageLimit;
        }
    }
}
