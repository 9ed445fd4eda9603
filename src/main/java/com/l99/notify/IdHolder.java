/*
 * Carries one int id, set in the constructor and read through getId.
 */
package com.l99.notify;

public class IdHolder {
    private int id;

    public IdHolder(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
