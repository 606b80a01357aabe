/*
 * Maps a Places autocomplete JSON reply onto plain objects with Gson. Each field is matched to the
 * key in its @SerializedName. The reply holds a status text and a list of Prediction rows, each a
 * display description plus a place id. Values are read through getters only.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Places autocomplete reply: "status" ("OK", "ZERO_RESULTS"...) and the list of predictions.
 */
public class AutoCompleteResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Stays null when the JSON has no "predictions" key. Check it before looping.
     */
    @SerializedName("predictions")
    @Expose
    private List<Prediction> predictions = null;

    public String getStatus() {
        return status;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {

        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("place_id")
        @Expose
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
