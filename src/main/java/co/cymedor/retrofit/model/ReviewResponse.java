/*
 * Maps a reviews reply from JSON: an error flag, a message and a list of entries under "result",
 * each holding the reviewer's name, the comment date as text, the review text and a numeric
 * rating.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reviews of a car, or of a user's cars.
 */
public class ReviewResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null rather than empty when "result" is absent, so check before iterating.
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

    public static class Result {

        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("comment_date")
        @Expose
        private String commentDate;
        @SerializedName("review")
        @Expose
        private String review;
        /**
         * A double, so a fractional rating such as 4.5 keeps its half; an absent key gives 0.0.
         */
        @SerializedName("rating_given")
        @Expose
        private double ratingGiven;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getCommentDate() {
            return commentDate;
        }

        public String getReview() {
            return review;
        }

        public double getRatingGiven() {
            return ratingGiven;
        }
    }
}
