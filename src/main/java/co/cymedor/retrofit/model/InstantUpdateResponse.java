package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to an instant booking change; "result" is the text shown to the user.
 */
public class InstantUpdateResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("result")
    @Expose
    private String result;

    public boolean isError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
