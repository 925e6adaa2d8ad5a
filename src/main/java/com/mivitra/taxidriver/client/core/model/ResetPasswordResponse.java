package com.mivitra.taxidriver.client.core.model;

/**
 * Answer of the password reset: {"code": 1 sent, -1 unknown number, 0 server unavailable}.
 */
public class ResetPasswordResponse {
    private int code;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ResetPasswordResponse{code=" + code + "}";
    }
}
