/*
 * Wraps a private int index that is set by the constructor and read through getIndex.
 */
package com.l99.chat.text;

public class IndexHolder {
    private int index;

    public int getIndex() {
        return index;
    }

    public IndexHolder(int index) {
        this.index = index;
    }
}
