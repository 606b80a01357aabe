/*
 * Gson maps the delivery-fee reply onto an error flag, a message and the fee choices as a list of
 * strings. Gson reads a JSON number in the array as its text, so a caller needing amounts must
 * parse each entry.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The delivery fees an owner can pick from, as text.
 */
public class DeliveryFeeResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("result")
    @Expose
    private List<String> result = null;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getResult() {
        return result;
    }
}
