package com.mivitra.taxidriver.client.core.service.event;

/**
 * A change of the dispatch connection or session, posted by QUPService: status is "disconnect",
 * "reconnecting", "reconnect" (code: the server's returnCode when it is not 1), "duplicatedAccount",
 * "serverMsg" (message: the server's text), "doAnything" (message: the kick-out code) or
 * "txghw_not_c".
 */
public class SocketEvent {
    public String status;
    private int code;
    private String message;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status, int code) {
        this.status = status;
        this.code = code;
    }

    public SocketEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * 0 when the event carries no code.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
