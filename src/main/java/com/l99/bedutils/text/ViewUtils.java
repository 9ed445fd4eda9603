package com.l99.bedutils.text;

/**
 * The density, keyboard and repeat-tap helpers of com.l99.bedutils.text.CommonUtils under the name its callers use.
 */
public class ViewUtils extends CommonUtils {
}
