/*
 * Gson maps the login, Facebook-login and sign-up replies onto one shape: an error flag, a
 * message, the access token, a password-required flag and a nested User. User carries the profile
 * plus four int status fields for mobile, licence, deposit and payment. Because one class serves
 * all three replies, a key that one reply lacks stays null or 0.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to login, Facebook login and registration: the user and the token for the
 * "access-token" header.
 */
public class LoginResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "access_token" key. Check isError and this value before storing
     * it.
     */
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * Facebook login only: 1 when the account still needs a password.
     */
    @SerializedName("password_required")
    @Expose
    private int passwordRequired;
    /**
     * Null when "user" is absent. Every profile getter is reached through it.
     */
    @SerializedName("user")
    @Expose
    private User user;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getPasswordRequired() {
        return passwordRequired;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * The number and its country code arrive separately and are not joined here.
         */
        @SerializedName("mobile_number")
        @Expose
        private String mobileNumber;
        @SerializedName("mobile_country_code")
        @Expose
        private String mobileCountryCode;
        /**
         * 0 when the key is absent.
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
         * The key keeps the reply's spelling "deposite", and the annotation string must match it
         * exactly.
         */
        @SerializedName("deposite_info_updated")
        @Expose
        private int depositeInfoUpdated;
        @SerializedName("payment_info_updated")
        @Expose
        private int paymentInfoUpdated;

        public String getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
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

        /**
         * Returns the raw int. A value outside the codes listed on the field is passed through
         * unchanged.
         */
        public int getLicenceVerified() {
            return licenceVerified;
        }

        public int getDepositeInfoUpdated() {
            return depositeInfoUpdated;
        }

        public int getPaymentInfoUpdated() {
            return paymentInfoUpdated;
        }
    }
}
