/*
 * Gson shape of the starting player's side of a rock-paper-scissors result, reached through
 * MoraResultMessageBody.getStart. It holds the player's id, name and avatar and the finger shown,
 * with plain getters and setters that do no checks.
 */
package com.l99.im_mqtt.body;

/**
 * The player who started a rock-paper-scissors game and the finger shown.
 */
public class FingerStart {
    private String account_name;
    /**
     * Finger code of the starter. An int defaults to 0 when the JSON lacks the key, so absent and
     * 0 can't be told apart.
     */
    private int start_finger;
    private long account_id;
    private String avatar;

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public int getStart_finger() {
        return start_finger;
    }

    public void setStart_finger(int start_finger) {
        this.start_finger = start_finger;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
