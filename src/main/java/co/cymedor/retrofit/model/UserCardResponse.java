/*
 * Maps a saved-card reply into an error flag, a message and one nested record with the card
 * holder's name, the masked number, the security code, the expiry month and year, and the billing
 * post code, city and address.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's saved card. "credit_card_number" holds only the last four digits.
 */
public class UserCardResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "result" object, so check it before reading card fields.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("credit_card_number")
        @Expose
        private String creditCardNumber;
        /**
         * Text, so a code with leading zeros keeps them.
         */
        @SerializedName("cvv")
        @Expose
        private String cvv;
        /**
         * Month and year parse as ints, so the keys must hold numbers; absent keys give 0.
         */
        @SerializedName("exp_month")
        @Expose
        private int expMonth;
        @SerializedName("exp_year")
        @Expose
        private int expYear;
        /**
         * Text, so leading zeros survive parsing.
         */
        @SerializedName("post_code")
        @Expose
        private String postCode;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("user_address")
        @Expose
        private String userAddress;

        public String getName() {
            return name;
        }

        public String getCreditCardNumber() {
            return creditCardNumber;
        }

        public String getCvv() {
            return cvv;
        }

        public int getExpMonth() {
            return expMonth;
        }

        public int getExpYear() {
            return expYear;
        }

        public String getPostCode() {
            return postCode;
        }

        public String getCity() {
            return city;
        }

        public String getUserAddress() {
            return userAddress;
        }
    }
}
