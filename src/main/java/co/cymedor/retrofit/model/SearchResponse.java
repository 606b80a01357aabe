/*
 * Maps a car-list reply from JSON into an error flag, a message and a list of car entries. Each
 * entry holds the owner's id, names and picture, the car's make, model, year, image and position,
 * its booking and price flags, and its listing status and progress. Unlike the other fields,
 * carImage, status and stepCompleted have setters, so one parsed entry can be updated in place and
 * every holder of that object sees the change.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cars found by a search, or the cars of one user.
 */
public class SearchResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null, not empty, when the reply has no "result" key.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = null;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One car. Prices are text; "step_completed" is the last finished listing step (1 to 7).
     */
    public static class Result {

        /**
         * Boxed, so a missing id reads as null and unboxing it to an int throws
         * NullPointerException; the same holds for userId and yearMade.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("user_id")
        @Expose
        private Integer userId;
        @SerializedName("user_first_name")
        @Expose
        private String userFirstName;
        @SerializedName("user_last_name")
        @Expose
        private String userLastName;
        @SerializedName("user_profile_pic")
        @Expose
        private String userProfilePic;
        /**
         * The key "override_name_pic" governs parsing; the field and getter names put the words in
         * another order.
         */
        @SerializedName("override_name_pic")
        @Expose
        private String overridePicName;
        @SerializedName("make_title")
        @Expose
        private String makeTitle;
        @SerializedName("model_title")
        @Expose
        private String modelTitle;
        @SerializedName("year_made")
        @Expose
        private Integer yearMade;
        @SerializedName("car_image")
        @Expose
        private String carImage;
        /**
         * Position as doubles; an absent key gives 0.0.
         */
        @SerializedName("loc_lat")
        @Expose
        private double locLat;
        @SerializedName("loc_lon")
        @Expose
        private double locLon;
        /**
         * An int flag, so the key must hold a number; the getter keeps the field's shortened name.
         */
        @SerializedName("is_instant_booking_enabled")
        @Expose
        private int isInstantBookingEnable;
        @SerializedName("enable_custom_price")
        @Expose
        private int enableCustomPrice;
        /**
         * Both prices stay text as sent, so comparing or summing them needs parsing first.
         */
        @SerializedName("custom_price")
        @Expose
        private String customPrice;
        @SerializedName("car_estimated_price")
        @Expose
        private String carEstimatedPrice;
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * A missing key gives 0, one below the lowest finished step.
         */
        @SerializedName("step_completed")
        @Expose
        private int stepCompleted;

        public Integer getId() {
            return id;
        }

        public Integer getUserId() {
            return userId;
        }

        public String getUserFirstName() {
            return userFirstName;
        }

        public String getUserLastName() {
            return userLastName;
        }

        public String getUserProfilePic() {
            return userProfilePic;
        }

        public String getOverridePicName() {
            return overridePicName;
        }

        public String getMakeTitle() {
            return makeTitle;
        }

        public String getModelTitle() {
            return modelTitle;
        }

        public Integer getYearMade() {
            return yearMade;
        }

        public String getCarImage() {
            return carImage;
        }

        /**
         * Changes the parsed object in place; no request is made, so the server's copy is
         * unchanged.
         */
        public void setCarImage(String carImage) {
            this.carImage = carImage;
        }

        public double getLocLat() {
            return locLat;
        }

        public double getLocLon() {
            return locLon;
        }

        public int getIsInstantBookingEnable() {
            return isInstantBookingEnable;
        }

        public int getEnableCustomPrice() {
            return enableCustomPrice;
        }

        public String getCustomPrice() {
            return customPrice;
        }

        public String getCarEstimatedPrice() {
            return carEstimatedPrice;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getStepCompleted() {
            return stepCompleted;
        }

        public void setStepCompleted(int stepCompleted) {
            this.stepCompleted = stepCompleted;
        }
    }
}
