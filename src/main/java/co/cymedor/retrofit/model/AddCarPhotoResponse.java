package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a car photo upload. On success "message" carries the stored photo's URL and "id" its id.
 */
public class AddCarPhotoResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("id")
    @Expose
    private String id;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
