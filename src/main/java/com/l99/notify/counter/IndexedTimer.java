package com.l99.notify.counter;

/**
 * Holds two ints and a dashboard id; the dashboard id is stored but has no getter.
 */
public class IndexedTimer {
    private int first;
    private int second;
    private long dashboardId;

    public IndexedTimer(int first, int second, long dashboardId) {
        this.first = first;
        this.second = second;
        this.dashboardId = dashboardId;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
