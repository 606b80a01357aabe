/*
 * Holds the reply to a car update: an error flag plus an Input object whose four String fields
 * Gson reads from the nested input key. Callers read the flag first, then the nested values
 * through getInput().
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateCarWithInstantResponse {
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("input")
    @Expose
    private Input input;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public Input getInput() {
        return input;
    }

    public void setInput(Input input) {
        this.input = input;
    }

    /**
     * An inner, not static, class: code that creates an Input directly needs an enclosing response
     * instance, as in response.new Input().
     */
    public class Input {
        /**
         * Kept as a String, so numeric or boolean JSON values arrive as text and callers must
         * parse them.
         */
        @SerializedName("is_instant_booking_enabled")
        @Expose
        private String isInstantBookingEnabled;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("car_id")
        @Expose
        private String carId;
        @SerializedName("step")
        @Expose
        private String step;

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }

        public String getIsInstantBookingEnabled() {
            return isInstantBookingEnabled;
        }

        public void setIsInstantBookingEnabled(String isInstantBookingEnabled) {
            this.isInstantBookingEnabled = isInstantBookingEnabled;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
