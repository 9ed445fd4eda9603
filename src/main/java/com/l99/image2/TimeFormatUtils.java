package com.l99.image2;

/**
 * The time formatting of CommonUtils (formatTimeAgo ...) under the name some screens use.
 */
public class TimeFormatUtils extends CommonUtils {
}
