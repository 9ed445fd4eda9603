/*
 * Holds public static values: two int type codes and two strings named as keys.
 */
package com.l99.dovebox.common.contant;

public class ListConstants {

    public static int typeFirst = 1;
    public static int typeSecond = 2;
    public static String itemPositionKey = "user_item_postion";
    public static String isFocusedKey = "is_focuse";

}
