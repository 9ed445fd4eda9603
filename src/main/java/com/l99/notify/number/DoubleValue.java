/*
 * Holds a single double, set once by the constructor and returned by getValue.
 */
package com.l99.notify.number;

public class DoubleValue {
    private double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
