package com.l99.bedutils.keyboard;

/**
 * The density, keyboard and repeat-tap helpers of com.l99.bedutils.text.CommonUtils under the name its callers use.
 */
public class KeyboardUtils extends com.l99.bedutils.text.CommonUtils {
}
