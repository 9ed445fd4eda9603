package com.l99.notify.counter;

/**
 * Stores a flag, a list position as first and a list type as second, plus a dashboard id, all
 * fixed at construction.
 */
public class FlaggedTimer {
    private boolean enabled;
    private int first;
    private int second;
    private long dashboardId;

    public FlaggedTimer(boolean flag, int position,int listType, long dashboardId) {
        this.enabled = flag;
        this.first = position;
        this.second = listType;
        this.dashboardId = dashboardId;
    }
    public long getDashboardId() {
        return dashboardId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
