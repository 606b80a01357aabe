package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to resubmitting a rejected car; "result" is the text shown to the user.
 */
public class ResubmitResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("result")
    @Expose
    private String result;

    public boolean getError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
