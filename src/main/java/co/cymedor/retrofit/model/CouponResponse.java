/*
 * Models the JSON reply to a coupon request as parsed by Gson: an error flag, a message and a Data
 * object holding booking amounts alongside discount values. Unlike BookingPriceResponse, every
 * field here is a boxed type or a String. Any key missing from the reply therefore leaves null
 * rather than 0 or false, and unboxing such a value throws NullPointerException. Several keys
 * shared with BookingPriceResponse.Result are read into different Java types here; for example,
 * rental_fee is a String and mileage_limit is an Integer.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponResponse {

    /**
     * Boxed, so getError returns null when the key is absent, and using it directly in a condition
     * then throws NullPointerException.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("message")
    @Expose
    private String message;

    /**
     * @return The error
     */
    public Boolean getError() {
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(Boolean error) {
        this.error = error;
    }

    /**
     * @return The data
     */
    public Data getData() {
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A non-static inner class, unlike BookingPriceResponse.Result, so each instance is bound to
     * an enclosing CouponResponse. Code creating one directly must write outer.new Data().
     */
    public class Data {

        @SerializedName("no_of_days")
        @Expose
        private Integer noOfDays;
        /**
         * Integer here, while BookingPriceResponse.Result reads the same total_insu_days key into
         * a String. A value moved between the two models needs converting.
         */
        @SerializedName("total_insu_days")
        @Expose
        private Integer totalInsuDays;

        @SerializedName("car_image")
        @Expose
        private String carImage;

        /**
         * Held as a String, so arithmetic needs parsing first; Double.parseDouble throws
         * NumberFormatException on a blank or non-numeric value.
         */
        @SerializedName("delivery_fee")
        @Expose
        private String deliveryFee;

        /**
         * The delivery rate per 10 km; "delivery_fee" is the delivery total.
         */
        @SerializedName("delivery_fee_per_ten_km")
        @Expose
        private String deliveryFeePerTenKm;

        /**
         * rental_price is the only amount in this group held as a Double; the per-day, processing
         * and rental fee amounts below are Strings.
         */
        @SerializedName("rental_price")
        @Expose
        private Double rentalPrice;

        @SerializedName("price_per_day")
        @Expose
        private String pricePerDay;

        @SerializedName("rental_fee_per_day")
        @Expose
        private String rentalFeePerDay;

        @SerializedName("processing_fee")
        @Expose
        private String processingFee;

        @SerializedName("rental_fee")
        @Expose
        private String rentalFee;

        @SerializedName("booking_place_id")
        @Expose
        private String bookingPlaceId;

        /**
         * discount is a String and discount_percent an Integer; nothing here derives one from the
         * other, so each holds only what the reply sent.
         */
        @SerializedName("discount")
        @Expose
        private String discount;

        @SerializedName("discount_percent")
        @Expose
        private Integer discountPercent;

        /**
         * "sub_total" as a Double here and "subtotal" as a String below are two distinct keys
         * mapped to separate fields. Their getters differ only in one letter's case (getSubTotal
         * and getSubtotal), so pick by the key the reply actually fills.
         */
        @SerializedName("sub_total")
        @Expose
        private Double subTotal;

        @SerializedName("booking_total")
        @Expose
        private Double bookingTotal;

        @SerializedName("delivery_distance")
        @Expose
        private String deliveryDistance;

        @SerializedName("proposed_pickup")
        @Expose
        private String proposedPickup;

        /**
         * An error flag nested in Data, independent of the outer error field.
         */
        @SerializedName("error")
        @Expose
        private Boolean error;

        @SerializedName("subtotal")
        @Expose
        private String subtotal;

        @SerializedName("booking_tax")
        @Expose
        private Double bookingTax;

        @SerializedName("extra_charge_per_mile")
        @Expose
        private String extraChargePerMile;

        /**
         * Integer here, whereas BookingPriceResponse.Result reads mileage_limit into a String.
         */
        @SerializedName("mileage_limit")
        @Expose
        private Integer mileageLimit;

        /**
         * Returns null, not 0, when no_of_days was absent from the reply.
         */
        public Integer getNoOfDays() {
            return noOfDays;
        }

        public void setNoOfDays(Integer noOfDays) {
            this.noOfDays = noOfDays;
        }

        public Integer getTotalInsuDays() {
            return totalInsuDays;
        }

        public void setTotalInsuDays(Integer totalInsuDays) {
            this.totalInsuDays = totalInsuDays;
        }

        public Double getRentalPrice() {
            return rentalPrice;
        }

        public void setRentalPrice(Double rentalPrice) {
            this.rentalPrice = rentalPrice;
        }

        public String getPricePerDay() {
            return pricePerDay;
        }

        public void setPricePerDay(String pricePerDay) {
            this.pricePerDay = pricePerDay;
        }

        public String getRentalFeePerDay() {
            return rentalFeePerDay;
        }

        public void setRentalFeePerDay(String rentalFeePerDay) {
            this.rentalFeePerDay = rentalFeePerDay;
        }

        public String getRentalFee() {
            return rentalFee;
        }

        public void setRentalFee(String rentalFee) {
            this.rentalFee = rentalFee;
        }

        /**
         * @return The bookingPlaceId
         */
        public String getBookingPlaceId() {
            return bookingPlaceId;
        }

        /**
         * @param bookingPlaceId The booking_place_id
         */
        public void setBookingPlaceId(String bookingPlaceId) {
            this.bookingPlaceId = bookingPlaceId;
        }

        /**
         * @return The deliveryDistance
         */
        public String getDeliveryDistance() {
            return deliveryDistance;
        }

        /**
         * @param deliveryDistance The delivery_distance
         */
        public void setDeliveryDistance(String deliveryDistance) {
            this.deliveryDistance = deliveryDistance;
        }

        /**
         * @return The proposedPickup
         */
        public String getProposedPickup() {
            return proposedPickup;
        }

        /**
         * @param proposedPickup The proposed_pickup
         */
        public void setProposedPickup(String proposedPickup) {
            this.proposedPickup = proposedPickup;
        }

        /**
         * @return The error
         */
        public Boolean getError() {
            return error;
        }

        /**
         * @param error The error
         */
        public void setError(Boolean error) {
            this.error = error;
        }

        /**
         * @return The deliveryFee
         */
        public String getDeliveryFee() {
            return deliveryFee;
        }

        /**
         * This field has a getter but no setter, so it is only filled by parsing.
         */
        public String getDeliveryFeePerTenKm() {
            return deliveryFeePerTenKm;
        }

        /**
         * @param deliveryFee The delivery_fee
         */
        public void setDeliveryFee(String deliveryFee) {
            this.deliveryFee = deliveryFee;
        }

        /**
         * @return The processingFee
         */
        public String getProcessingFee() {
            return processingFee;
        }

        /**
         * @param processingFee The processing_fee
         */
        public void setProcessingFee(String processingFee) {
            this.processingFee = processingFee;
        }

        /**
         * @return The subtotal
         */
        public String getSubtotal() {
            return subtotal;
        }

        /**
         * @param subtotal The subtotal
         */
        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

        /**
         * @return The bookingTax
         */
        public Double getBookingTax() {
            return bookingTax;
        }

        /**
         * @param bookingTax The booking_tax
         */
        public void setBookingTax(Double bookingTax) {
            this.bookingTax = bookingTax;
        }

        /**
         * @return The extraChargePerMile
         */
        public String getExtraChargePerMile() {
            return extraChargePerMile;
        }

        /**
         * @param extraChargePerMile The extra_charge_per_mile
         */
        public void setExtraChargePerMile(String extraChargePerMile) {
            this.extraChargePerMile = extraChargePerMile;
        }

        /**
         * @return The mileageLimit
         */
        public Integer getMileageLimit() {
            return mileageLimit;
        }

        /**
         * @param mileageLimit The mileage_limit
         */
        public void setMileageLimit(Integer mileageLimit) {
            this.mileageLimit = mileageLimit;
        }

        public String getCarImage() {
            return carImage;
        }

        public void setCarImage(String carImage) {
            this.carImage = carImage;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        /**
         * Null when discount_percent was absent; unboxing it to int then throws
         * NullPointerException.
         */
        public Integer getDiscountPercent() {
            return discountPercent;
        }

        public void setDiscountPercent(Integer discountPercent) {
            this.discountPercent = discountPercent;
        }

        public Double getSubTotal() {
            return subTotal;
        }

        public void setSubTotal(Double subTotal) {
            this.subTotal = subTotal;
        }

        /**
         * Null when booking_total was absent, unlike BookingPriceResponse.Result, where the same
         * key reads as 0.
         */
        public Double getBookingTotal() {
            return bookingTotal;
        }

        public void setBookingTotal(Double bookingTotal) {
            this.bookingTotal = bookingTotal;
        }
    }
}
