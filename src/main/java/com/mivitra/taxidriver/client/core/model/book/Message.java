package com.mivitra.taxidriver.client.core.model.book;

/**
 * One chat message of a booking. Also posted on the bus when a sent message is delivered
 * (status 1) or times out (status 0).
 */
public class Message {
    private String id;
    private boolean isSender;
    private String message;
    private String time;
    private int status;

    public Message(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    /**
     * True for a message this driver sent.
     */
    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    /**
     * For a sent message: 1 delivered, 0 not (yet) delivered.
     */
    public int getStatus() {
        return status;
    }
}
