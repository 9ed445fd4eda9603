/*
 * Wraps a package-visible int value that is set by the constructor and read through getValue.
 */
package com.l99.chat.value;

public class ValueHolder {
    int value;

    public ValueHolder(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
