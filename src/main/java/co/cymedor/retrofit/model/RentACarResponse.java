/*
 * Gson maps one page of the user's own bookings onto an error flag, a message and Result rows.
 * Each row carries a title and subtitle, a car photo, the booking span as two date strings, the
 * status text and an unread-message count. The status and count setters let a row already held in
 * memory be updated without another request.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's own bookings (cars they rent), one page at a time.
 */
public class RentACarResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the reply has no "result" key. A page with no bookings can come back as an empty
     * list.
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
     * One booking row. Also parsed from a push payload, with the same keys. Dates are
     * "MM/dd/yyyy HH:mm:ss".
     */
    public static class Result {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("sub_title")
        @Expose
        private String subTitle;
        /**
         * Rows here carry "photo", while MyCarRentalResponse rows carry "profile_pic" instead. The
         * other keys match.
         */
        @SerializedName("photo")
        @Expose
        private String photo;
        /**
         * Raw text in the format given above. Parse it before ordering rows, since month-first
         * strings do not sort by year.
         */
        @SerializedName("from_date")
        @Expose
        private String fromDate;
        @SerializedName("to_date")
        @Expose
        private String toDate;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("total_unread_messages")
        @Expose
        private int totalUnreadMessages;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getPhoto() {
            return photo;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Updates this object only. The server keeps its own status, and the next fetch replaces
         * this row.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public int getTotalUnreadMessages() {
            return totalUnreadMessages;
        }

        /**
         * Updates the local count only. A later fetch or parsed push builds a new row with its own
         * value.
         */
        public void setTotalUnreadMessages(int totalUnreadMessages) {
            this.totalUnreadMessages = totalUnreadMessages;
        }
    }
}
