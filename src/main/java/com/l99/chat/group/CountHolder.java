/*
 * Wraps one private int count that is exposed only through a getter.
 */
package com.l99.chat.group;

public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }
}
