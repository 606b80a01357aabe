/*
 * Gson maps the feature-list reply onto an error flag, a message and a list of CarFeature rows.
 * Each row pairs the server's id and title with a mutable checked flag that a screen flips through
 * setChecked. The constructor lets code build extra rows of the same type for the same list.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of car features.
 */
public class CarFeatureResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when "car_features" is absent from the reply.
     */
    @SerializedName("car_features")
    @Expose
    private List<CarFeature> carFeatures = null;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<CarFeature> getCarFeatures() {
        return carFeatures;
    }

    /**
     * "checked" is the screen's selection state, not sent by the server. Row 0 ("check all") is
     * built in code with a null id.
     */
    public static class CarFeature {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        private boolean checked;

        /**
         * Gson does not run this constructor for parsed rows. Only in-code rows get their checked
         * value from here.
         */
        public CarFeature(String id, String title, boolean checked) {
            this.id = id;
            this.title = title;
            this.checked = checked;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
