/*
 * Gson maps the vehicle-type reply onto an error flag, a message and VehicleType rows of id, title
 * and a selection flag. Unlike CarMake and CarFeature, VehicleType has no argument constructor or
 * id setter, so code cannot create a row with its own id and title.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of vehicle types.
 */
public class CarTypeResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when "vehicle_types" is absent from the reply.
     */
    @SerializedName("vehicle_types")
    @Expose
    private List<VehicleType> vehicleTypes = null;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<VehicleType> getVehicleTypes() {
        return vehicleTypes;
    }

    /**
     * "checked" is the screen's selection state, not sent by the server.
     */
    public static class VehicleType {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Each parsed row starts false unless the JSON carries a "checked" key that Gson reads. A
         * new request yields new rows, so selections do not survive a reload.
         */
        private boolean checked;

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
