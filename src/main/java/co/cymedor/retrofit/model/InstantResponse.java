/*
 * Gson maps the instant-booking reply onto an error flag and a Result with three int settings:
 * card on file, instant booking and blacklist state. Each is 0 when its key is absent, so a
 * missing value reads the same as a server 0.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Instant booking state for the user (and the car, unless asked "without_car_id").
 */
public class InstantResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("result")
    @Expose
    private Result result;

    /**
     * Named getError rather than isError, unlike the other replies here.
     */
    public boolean getError() {
        return error;
    }

    /**
     * Null when "result" is absent. Check it before reading any setting.
     */
    public Result getResult() {
        return result;
    }

    public static class Result {

        /**
         * 1 when the user has a card on file.
         */
        @SerializedName("payment_info_updated")
        @Expose
        private int paymentInfoUpdated;
        /**
         * An int read like the card flag. A JSON boolean here would fail the parse.
         */
        @SerializedName("is_instant_booking_enabled")
        @Expose
        private int isInstantBookingEnabled;
        @SerializedName("is_black_listed")
        @Expose
        private int isBlackListed;

        public int getPaymentInfoUpdated() {
            return paymentInfoUpdated;
        }

        public int getIsInstantBookingEnabled() {
            return isInstantBookingEnabled;
        }

        public int getIsBlackListed() {
            return isBlackListed;
        }
    }
}
