package com.l99.util;

/**
 * The size, time and file-name helpers of com.l99.image2.CommonUtils under the name its callers use.
 */
public class AppUtils extends com.l99.image2.CommonUtils {
}
