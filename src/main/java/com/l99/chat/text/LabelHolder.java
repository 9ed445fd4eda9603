/*
 * Holds a private String label that is exposed only through a getter.
 */
package com.l99.chat.text;

public class LabelHolder {
    private String label;

    public String getLabel() {
        return label;
    }
}
