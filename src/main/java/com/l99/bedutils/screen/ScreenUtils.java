package com.l99.bedutils.screen;

/**
 * The app style and screen helpers of com.l99.bedutils.ui.ScreenUtils under the name its callers use.
 */
public class ScreenUtils extends com.l99.bedutils.ui.ScreenUtils {
}
