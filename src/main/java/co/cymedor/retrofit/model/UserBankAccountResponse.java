/*
 * Maps a payout-account reply into an error flag, a message and one nested record with the
 * holder's name, email and tax id, the masked account number, a description, the account type and
 * the bank's id, name and brand. All nested values are text and only readable through getters once
 * parsed.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's payout (deposit) account. "account_number" holds only the last digits.
 */
public class UserBankAccountResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "result" object, so check it before reading any account field.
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
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * Text, so leading zeros and separators stay as sent.
         */
        @SerializedName("tax_id")
        @Expose
        private String taxId;
        @SerializedName("account_number")
        @Expose
        private String accountNumber;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * "individual" or "corporation".
         */
        @SerializedName("account_type")
        @Expose
        private String accountType;
        /**
         * The bank's id as text, read alongside bankName and bankBrand from the same record.
         */
        @SerializedName("bank_id")
        @Expose
        private String bankId;
        @SerializedName("bank_name")
        @Expose
        private String bankName;
        @SerializedName("bank_brand")
        @Expose
        private String bankBrand;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getTaxId() {
            return taxId;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getDescription() {
            return description;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankBrand() {
            return bankBrand;
        }
    }
}
