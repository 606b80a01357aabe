/*
 * Gson maps the country-list reply onto an error flag, a message and Result rows that pair a
 * country id with its name. The id and name are read-only text.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of countries.
 */
public class CountryResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "result" key. An empty array gives an empty list.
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

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
