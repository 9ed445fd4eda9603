/*
 * Wraps one package-visible boolean flag that its only constructor sets.
 */
package com.l99.chat.group;

public class FlagHolder {
    boolean flag;

    public FlagHolder(boolean flag){
        this.flag = flag;
    }
}
