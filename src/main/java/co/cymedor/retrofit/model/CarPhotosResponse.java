/*
 * Gson maps the car-photo reply onto an error flag, a message and a list of Result rows of id and
 * photo text. Unlike most rows in these replies, Result has setters and a default constructor. A
 * row can therefore be created empty and filled field by field.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The photos of one car.
 */
public class CarPhotosResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when "result" is absent. An empty array gives an empty list.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = null;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * Also built in code for a freshly uploaded photo.
     */
    public static class Result {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("photo")
        @Expose
        private String photo;

        public String getId() {
            return id;
        }

        /**
         * Lets an in-code row receive its id after creation. Until this is called, getId returns
         * null.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }
}
