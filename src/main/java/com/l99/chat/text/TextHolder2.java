/*
 * Holds a private String text that is exposed only through a getter.
 */
package com.l99.chat.text;

public class TextHolder2 {

    private String text;

    public String getText() {
        return text;
    }
}
