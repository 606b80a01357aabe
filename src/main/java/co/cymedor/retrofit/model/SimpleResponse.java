/*
 * Holds a reply carrying only an error flag and a message, filled by Gson from the error and
 * message keys.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleResponse {
    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;

    public Boolean isError() {
        return error;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setError(Boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
