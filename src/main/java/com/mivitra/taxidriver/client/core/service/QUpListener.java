package com.mivitra.taxidriver.client.core.service;

/**
 * Receives the reply to a socket request. Both methods are called on a socket or timer thread.
 */
public interface QUpListener {
    /**
     * action is the request's action; data is what the server sent (often a JSONObject), or null.
     */
    void onSocketResponse(String action, Object data);

    /**
     * The request could not be sent or got no reply in time.
     */
    void onRequestNetworkError();
}
