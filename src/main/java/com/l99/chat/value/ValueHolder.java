package com.l99.chat.value;

public class ValueHolder {
    /**
     * Package-private, so classes in com.l99.chat.value can change it directly.
     */
    int value;

    public ValueHolder(int v){
        this.value = v;
    }

    public int getValue() {
        return value;
    }

}
