package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 * Answer to joining a rock-paper-scissors game; data holds the game's outcome.
 */
public class MoraPlayResponse implements Serializable {
    public int code;
    public String msg;
    public String message;
    public ResponseFingerResult data;
}
