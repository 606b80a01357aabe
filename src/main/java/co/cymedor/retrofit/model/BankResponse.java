/*
 * Gson maps the bank-list reply onto an error flag, a message and a list of Result rows. Each row
 * holds an id, a name and a brand. Result has no setters, and its three-argument constructor is
 * the only way to make a row in code.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of banks a payout account can be held at.
 */
public class BankResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "result" key. A present but empty array gives an empty list.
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
     * Also built in code for the account-type rows, which have an empty brand.
     */
    public static class Result {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("bank_brand")
        @Expose
        private String bankBrand;

        /**
         * Gson does not run this constructor for parsed rows. It allocates the object and sets
         * only the fields whose keys are present, so a missing "bank_brand" leaves null, not an
         * empty string.
         */
        public Result(String id, String name, String bankBrand) {
            this.id = id;
            this.name = name;
            this.bankBrand = bankBrand;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBankBrand() {
            return bankBrand;
        }
    }
}
