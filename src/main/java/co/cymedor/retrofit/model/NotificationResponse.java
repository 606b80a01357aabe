/*
 * Gson maps one page of notifications onto an error flag, a message and Result rows. Each row
 * holds the sender's name and picture and the text in three forms: content plus English and Thai
 * versions. It also holds a creation time and a target pair naming the screen to open and the
 * booking it concerns. Nothing here chooses a language or a screen; callers read the fields and
 * decide.
 */
package co.cymedor.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's notifications, one page at a time.
 */
public class NotificationResponse {

    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when "result" is absent. An empty array gives an empty list.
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
     * One notification. Also parsed from a push payload, with the same keys.
     */
    public static class Result {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("profile_pic")
        @Expose
        private String profilePic;
        @SerializedName("full_name")
        @Expose
        private String fullName;
        /**
         * The three texts are separate fields. None falls back to another, so a missing key for
         * one language gives null for that one only.
         */
        @SerializedName("content")
        @Expose
        private String content;
        @SerializedName("content_eng")
        @Expose
        private String contentEng;
        @SerializedName("content_thai")
        @Expose
        private String contentThai;
        /**
         * Creation time as raw text. This class fixes no format for it.
         */
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        /**
         * The screen a tap opens: "my_car_list", "user_profile", "my_car_rentals_detail" or
         * "my_rentals_detail".
         */
        @SerializedName("mobile_target")
        @Expose
        private String mobileTarget;
        /**
         * The booking id for the two detail targets.
         */
        @SerializedName("mobile_target_id")
        @Expose
        private String mobileTargetId;

        public String getId() {
            return id;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public String getFullName() {
            return fullName;
        }

        public String getContent() {
            return content;
        }

        public String getContentEng() {
            return contentEng;
        }

        public String getContentThai() {
            return contentThai;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        /**
         * Returns the raw text. A value other than the four listed on the field, or null, is
         * passed through unchanged.
         */
        public String getMobileTarget() {
            return mobileTarget;
        }

        /**
         * Text id, not parsed. Callers pair it with getMobileTarget.
         */
        public String getMobileTargetId() {
            return mobileTargetId;
        }
    }
}
