/*
 * Stores two ints; the constructor's id argument becomes first and its count argument becomes
 * second, and each is read back through a getter.
 */
package com.l99.chat.group;

public class IntPair {

    private int first;
    private int second;

    public int getSecond() {
        return second;
    }

    public IntPair(int id, int count) {
        this.first = id;
        this.second = count;
    }

    public int getFirst() {
        return first;
    }
}
