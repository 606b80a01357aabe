/*
 * Gson maps the car-make reply onto an error flag, a message and a list of CarMake rows. Each row
 * holds the server's id and title and a checked flag that lives only in memory and changes through
 * setChecked. Code can also create rows through the constructor, for example one with a null id.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of car makes.
 */
public class CarMakeResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when "car_make" is absent. An empty array gives an empty list.
     */
    @SerializedName("car_make")
    @Expose
    private List<CarMake> carMake = null;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<CarMake> getCarMake() {
        return carMake;
    }

    /**
     * "checked" is the screen's selection state, not sent by the server. Row 0 ("check all") is
     * built in code with a null id.
     */
    public static class CarMake {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Has no annotation, so it is never sent back as part of a make. A fresh parse yields new
         * rows, which drops any earlier selection.
         */
        private boolean checked;

        /**
         * Gson skips this constructor when parsing and sets the annotated fields directly.
         */
        public CarMake(String id, String title, boolean checked) {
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
