package com.l99.api.nyx.data;

import com.l99.api.javabean.ResponseCode;

/**
 * The envelope every backend answer shares: {"code":1000,"message":"...","data":{...}}. Subclasses
 * add their own data field; code 1000 is success, any other code is an error the server explains
 * in message.
 */
public class BaseResponse {
    /** The account must bind a phone before it may post, upload or chat. */
    public static final int CODE_DANGER_USER = 11050;

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The server's text, the same as getMessage(). */
    public String getMsg() {
        return message;
    }

    public boolean isSuccess() {
        return code == ResponseCode.NYX_CODE_SUCCESS;
    }

    public boolean isDangerUser() {
        return code == CODE_DANGER_USER;
    }
}
