/*
 * Maps a profile reply into an error flag, a message and a list under "result" that holds one
 * profile. The profile carries names, email, picture, the name-display flag, phone and its
 * verification state, licence state, bio, the "fb_id" value and counts of cars, reviews and
 * rentals.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's profile, as a one-element list.
 */
public class UserDetailResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The profile is at index 0; the list is null when "result" is absent and empty for a JSON [],
     * so check both before calling get(0).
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
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("user_profile_pic")
        @Expose
        private String userProfilePic;
        /**
         * "y" shows the full name to others, anything else the first name only.
         */
        @SerializedName("override_name_pic")
        @Expose
        private String overRideNamePic;
        /**
         * Number and country code are kept apart as two strings, so any combined form has to be
         * built by the reader.
         */
        @SerializedName("mobile_number")
        @Expose
        private String mobileNumber;
        @SerializedName("mobile_country_code")
        @Expose
        private String mobileCountryCode;
        /**
         * An int flag; 0 when the key is absent.
         */
        @SerializedName("mobile_verified")
        @Expose
        private int mobileVerified;
        /**
         * 0 none, 1 verified, 2 pending, 3 rejected.
         */
        @SerializedName("licence_verified")
        @Expose
        private int licenceVerified;
        /**
         * Free text; null when the key is absent.
         */
        @SerializedName("bio")
        @Expose
        private String bio;
        /**
         * "" unless the account came from Facebook.
         */
        @SerializedName("fb_id")
        @Expose
        private String fbId;
        /**
         * The car and review counts are ints, while totalRentals below is text, so comparing or
         * adding them needs parsing first.
         */
        @SerializedName("total_cars")
        @Expose
        private int totalCars;
        @SerializedName("total_reviews")
        @Expose
        private int totalReviews;
        /**
         * Text, unlike the two counts above; an absent key gives null, not 0.
         */
        @SerializedName("total_rentals")
        @Expose
        private String totalRentals;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getUserProfilePic() {
            return userProfilePic;
        }

        public String getOverRideNamePic() {
            return overRideNamePic;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getMobileCountryCode() {
            return mobileCountryCode;
        }

        public int getMobileVerified() {
            return mobileVerified;
        }

        public int getLicenceVerified() {
            return licenceVerified;
        }

        public String getBio() {
            return bio;
        }

        public String getFbId() {
            return fbId;
        }

        public int getTotalCars() {
            return totalCars;
        }

        public int getTotalReviews() {
            return totalReviews;
        }

        public String getTotalRentals() {
            return totalRentals;
        }
    }
}
