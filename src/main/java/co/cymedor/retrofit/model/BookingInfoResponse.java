/*
 * Gson maps a CMS page reply onto an error flag, a message and a nested Result that holds only the
 * page body. Callers reach the HTML through getResult().getAContent().
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A CMS page, e.g. the booking terms; "a_content" is HTML.
 */
public class BookingInfoResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "result" object. Check it before calling getAContent.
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

        @SerializedName("a_content")
        @Expose
        private String aContent;

        public String getAContent() {
            return aContent;
        }
    }
}
