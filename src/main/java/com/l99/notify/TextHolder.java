/*
 * Holds one final text string, fixed at construction and read through getText.
 */
package com.l99.notify;

public class TextHolder {
    private final String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
