/*
 * Stores a private int level whose only accessor is a setter.
 */
package com.l99.chat.group;

public class LevelHolder {
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }
}
