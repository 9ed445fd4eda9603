/*
 * Wraps one double value given at construction, read back through getValue.
 */
package com.l99.notify.number;

public class DoubleHolder {
    private double value;

    public DoubleHolder(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
