package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

import java.io.Serializable;

/**
 * A chat that a present opens: the user who set the condition and the present it asks for.
 */
public class BeanSingleChatLimit extends BaseResponse {
    public UserEntity user;
    public PresentEntity present;

    public static class UserEntity implements Serializable {
        public long account_id;
        public String name;
        public String photo_path;
    }

    public static class PresentEntity implements Serializable {
        public long present_id;
        public int present_price;
        public String present_photoPath;
        public int points;
        /** The greeting sent with the present. */
        public String content;
    }
}
