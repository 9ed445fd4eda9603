package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 * Answer to whether the user's charm or wealth allows building a chat room.
 */
public class UserCharmOrMoneyResponse implements Serializable {
    public int code;
    public String msg;
    public String message;
}
