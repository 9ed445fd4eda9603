/*
 * Stores the constructor's count, pmCount, sysCount and writeCount as first through fourth, in
 * that order.
 */
package com.l99.notify.number;

public class QuadInts {
    private int first;
    private int second;
    private int third;
    private int fourth;

    public QuadInts(int count, int pmCount, int sysCount, int writeCount) {
        this.first = count;
        this.second = pmCount;
        this.third = sysCount;
        this.fourth = writeCount;
    }
}
