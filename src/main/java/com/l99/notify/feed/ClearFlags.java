/*
 * Enumerates notification kinds to clear, each with a distinct single-bit mask from 1 to 16384, so
 * masks can be OR-ed without overlap; same-named ShowFlags constants carry the same bits.
 */
package com.l99.notify.feed;

import com.l99.interfaces.NotifyFlag;

public enum ClearFlags implements NotifyFlag {
    CLEAR_PRIVATE_MSG(1),
    CLEAR_MOMENTS(2),
    CLEAR_SYSTEM_MSG(4),
    CLEAR_LAST_HIT_VISITOR(8),
    CLEAR_BROADCAST(16),
    CLEAR_NEW_ACTIVITY(32),
    CLEAR_TIMELINE(64),
    CLEAR_LAST_RECOMMEND_LIKE(128),
    CLEAR_LAST_LIKE_ME(256),
    CLEAR_PRESENT(512),
    CLEAR_GROUPNOTI(1024),
    CLEAR_GROUPMSG(2048),
    CLEAR_DAILY_TASK(4096),  //daily task
    CLEAR_RECEIVE_DEBRIS(8192),
    CLEAR_NEW_EXPRESSION(16384),
    ;

    private int value;

    ClearFlags(final int p) {
        this.value = p;
    }

    /**
     * Returns this constant's bit, e.g. CLEAR_PRESENT gives 512.
     */
    public int getMask() {
        return value;
    }


}
