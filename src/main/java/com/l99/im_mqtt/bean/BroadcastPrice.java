/*
 * Exposes three private ints through getters only; nothing in the class assigns them, so they stay
 * 0 unless reflection-based deserialization fills them.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;

public class BroadcastPrice implements Serializable {

    /**
     * bed_point : 10
     * chuang_bi : 500
     * free_count : 4
     */

    private int bed_point;
    private int chuang_bi;
    private int free_count;

    public int getBed_point() {
        return bed_point;
    }

    public int getChuang_bi() {
        return chuang_bi;
    }

    public int getFree_count() {
        return free_count;
    }

}
