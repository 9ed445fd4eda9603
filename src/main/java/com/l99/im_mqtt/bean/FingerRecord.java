package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 * One rock-paper-scissors record: the game id, its description, the result ("平", "赢", "输" or
 * "返"), the money text and the time it was last updated.
 */
public class FingerRecord implements Serializable {
    public long game_id;
    public String game_desc;
    public String game_result = "";
    public String money_desc;
    public String update_time;
}
