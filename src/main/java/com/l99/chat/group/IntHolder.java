/*
 * Wraps a public int value that is set by the constructor and read directly or through getValue.
 */
package com.l99.chat.group;

public class IntHolder {
    public int value;

    public int getValue() {
        return value;
    }

    public IntHolder(int value){
        this.value = value;
    }
}
