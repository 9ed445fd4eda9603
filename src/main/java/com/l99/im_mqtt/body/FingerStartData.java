package com.l99.im_mqtt.body;

/**
 * Data of a started rock-paper-scissors game as the server returns it.
 */
public class FingerStartData {
    public int start_finger;
    public Long game_id;
    public int money;
    public int money_type;
    public String slogan;
}
