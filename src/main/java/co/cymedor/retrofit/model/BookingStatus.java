/*
 * Gson maps the booking-status reply onto an error flag and the status text. The status stays a
 * raw string, not an enum, so an unknown value still parses without failing.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The current status of one booking ("pending", "approved", "completed"...).
 */
public class BookingStatus {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("status")
    @Expose
    private String status;

    public boolean isError() {
        return error;
    }

    public String getStatus() {
        return status;
    }
}
