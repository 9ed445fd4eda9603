/*
 * Exposes one public text field, null until a caller assigns it directly.
 */
package com.l99.notify.feed;

public class TextValue {
    public String text;

    public String getText() {
        return text;
    }
}
