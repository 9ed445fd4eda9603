package com.l99.notify.counter;

/**
 * Stores three ints as first, second and third, plus a dashboard id, all fixed at construction.
 */
public class TimedCounts {
    private int first;
    private int second;
    private int third;
    private long dashboardId;

    public TimedCounts(int first, int second, final int third,final long dashboardId) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.dashboardId = dashboardId;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public long getDashboardId() {
        return dashboardId;
    }
}
