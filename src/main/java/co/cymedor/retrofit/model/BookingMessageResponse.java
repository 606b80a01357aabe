package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the booking date check. When "has_message" is true, "message" says why the dates
 * cannot be booked.
 */
public class BookingMessageResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("has_message")
    @Expose
    private boolean has_message;
    @SerializedName("message")
    @Expose
    private String message;

    public boolean isError() {
        return error;
    }

    public boolean isHas_message() {
        return has_message;
    }

    public String getMessage() {
        return message;
    }
}
