/*
 * Reads back an int count that the class never assigns, so it stays 0.
 */
package com.l99.notify;

public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }
}
