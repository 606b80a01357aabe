package co.cymedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The images of the user's cars still pending review, one URL each ("" for an empty slot).
 */
public class PendingCarImageModel {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("car_pic")
    @Expose
    private List<String> carPic = null;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getCarPic() {
        return carPic;
    }
}
