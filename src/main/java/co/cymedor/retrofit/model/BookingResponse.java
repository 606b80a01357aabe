/*
 * Carries a Gson-parsed reply to a booking request: an error flag and message, an error type
 * string, a numeric payment error code and a booking id.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error_type")
    @Expose
    private String errorType;
    /**
     * Primitive int, so a reply without "payment_error" reads as 0.
     */
    @SerializedName("payment_error")
    @Expose
    private int payment_error;
    @SerializedName("booking_id")
    @Expose
    private String booking_id;

    /**
     * @return The error
     */
    public Boolean isError() {
        // Autoboxes the primitive field, so the returned Boolean is never null.
        return error;
    }

    /**
     * @param error The error
     */
    public void setError(Boolean error) {
        // Unboxes the argument into the primitive field, so passing null throws
        // NullPointerException.
        this.error = error;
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
     * @return The errorType
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * @param errorType The errorType
     */
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public int getPayment_error() {
        return payment_error;
    }

    public void setPayment_error(int payment_error) {
        this.payment_error = payment_error;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }
}
