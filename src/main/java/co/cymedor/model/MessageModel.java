package co.cymedor.model;

/**
 * One chat message of a booking thread as stored under message/&lt;booking id&gt;: "message",
 * "sender" and "receiver" (user ids) and "time" (the formatted send time). The public no-arg
 * constructor and the getters/setters let the database map it to and from its children.
 */
public class MessageModel {

    private String message;
    private String sender;
    private String receiver;
    private String time;

    public MessageModel() {
    }

    public MessageModel(String message, String sender, String receiver, String time) {
        this.message = message;
        this.sender = sender;
        this.receiver = receiver;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
