/*
 * Defines the int action codes an emoticon click callback compares against to tell text clicks
 * from big-image clicks.
 */
package com.l99.emoticonskeyboard;

public class Constants {

    /** 表情点击回调*/
    public static int EMOTICON_CLICK_TEXT = 1;
    /**大的表情*/
    public static int EMOTICON_CLICK_BIGIMAGE = 2;

}
