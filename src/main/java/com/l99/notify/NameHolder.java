/*
 * Holds one name string set in the constructor; null is stored as is.
 */
package com.l99.notify;

public class NameHolder {
    private String name;

    public String getName() {
        return name;
    }

    public NameHolder(final String name) {
        this.name = name;
    }
}
