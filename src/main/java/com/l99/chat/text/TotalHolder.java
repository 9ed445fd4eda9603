/*
 * Holds a single public int total that callers read and write directly.
 */
package com.l99.chat.text;

public class TotalHolder {
    public int total;
}
