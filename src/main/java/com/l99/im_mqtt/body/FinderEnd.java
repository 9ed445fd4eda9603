/*
 * Gson shape of the answering player's side of a rock-paper-scissors result, reached through
 * MoraResultMessageBody.getEnd. It holds the player's id, name and avatar and the finger shown,
 * with plain getters and setters that do no checks.
 */
package com.l99.im_mqtt.body;

/**
 * The player who answered a rock-paper-scissors game and the finger shown.
 */
public class FinderEnd {
    private long target_id;
    /**
     * Finger code of the answer. It is left at 0 when the JSON lacks the key, so a missing value
     * reads the same as a real 0.
     */
    private int end_finger;
    private String target_name;
    private String avatar;

    public long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(long target_id) {
        this.target_id = target_id;
    }

    public int getEnd_finger() {
        return end_finger;
    }

    public void setEnd_finger(int end_finger) {
        this.end_finger = end_finger;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
