/*
 * Maps an error flag and a nested object whose single field is the unread count.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The count of the user's unread notifications.
 */
public class UnreadNotificationResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    /**
     * Null when the reply has no "result" object, so check it before reading the count.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public boolean isError() {
        return error;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("total_unread")
        @Expose
        private int totalUnread;

        public int getTotalUnread() {
            return totalUnread;
        }
    }
}
