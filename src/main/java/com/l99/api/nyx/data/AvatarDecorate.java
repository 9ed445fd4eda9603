/*
 * Avatar decoration with a position, an image path and a link, plus string constants naming
 * positions.
 */
package com.l99.api.nyx.data;

public class AvatarDecorate {
    public static final String TOP = "top";
    /**
     * Only TOP is final; this and the other eight can be reassigned at runtime, and every reader
     * sees the change.
     */
    public static String LEFT_UP = "left-up";
    public static String LEFT = "left";
    public static String LEFT_DOWN = "left-down";
    public static String DOWN = "down";
    public static String BACK = "back";
    public static String RIGHT_DOWN = "right-down";
    public static String RIGHT = "right";
    public static String RIGHT_UP = "right-up";
    public static String SLIDE = "slide";

    public String position;
    public String path;
    public String link;//富链接
}
