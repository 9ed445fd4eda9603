/*
 * Pairs an int id with a name; both are set only by the constructor and read back through getters.
 */
package com.l99.chat.group;

public class IdNamePair {
    private int id;
    private String name;

    public String getName() {
        return name;
    }

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }
}
