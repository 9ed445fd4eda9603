package com.l99.notify;

/**
 * A red packet rain: its id, how many seconds to show it, and its type (1 withdraws it).
 */
public class RedPacketEvent {

    private final long id;
    private final int showSeconds;
    private final int type;

    public RedPacketEvent(long id, int showSeconds, int type) {
        this.id = id;
        this.showSeconds = showSeconds;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public int getType() {
        return type;
    }
}
