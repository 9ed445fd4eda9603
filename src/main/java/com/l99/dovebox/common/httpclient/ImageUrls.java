/*
 * Builds photo URLs from relative picture paths and sizes images against screen-dependent limits.
 * The static initializer runs once, when the class is first used, and reads DoveboxApp's screen
 * width and network type at that moment. It sets the public screen limits and the private
 * width/height buckets. initScreenLimits can be called again to refresh the limits after the
 * network changes. The URL builders read the debug-mode preference on every call to choose between
 * the primary and fallback hosts, and they return unchanged any path that ImageLoader.isLocalPath
 * rejects. getRelativePath strips a known host prefix so toFullUrl can rebuild a URL.
 */
package com.l99.dovebox.common.httpclient;

import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.prefs.IntentFactory;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;

public class ImageUrls {
	
	/**
	 * Bounds used by getFitWidth and getScaledWidth; public and non-final, so any code can
	 * overwrite them.
	 */
	public static int screenWidthLimit;
	public static int screenHeightLimit;
	
	private static int widthBucket;
	private static int heightBucket;
	
	/**
	 * Hosts and formats are fixed at class load; only the debug preference, read per call,
	 * switches between them.
	 */
	private static final String primaryHost = AppConfigManager.getPhotoDevUrl();
	private static final String fallbackHost = AppConfigManager.getPhotoUrl();
	private static final String primaryFormat = primaryHost + "/%s";
	private static final String fallbackFormat = fallbackHost + "/%s";
	private static final String originalFormat = AppConfigManager.getStaticUrl() + "/%s";
	
	private static final String primaryResizeFormat = primaryHost + "/%s!%s";
	private static final String fallbackResizeFormat = fallbackHost + "/%s!%s";
	private static final String primarySlimFormat = primaryHost + "/%s?imageView2/2/w/%s/h/%s/q/75|imageslim";
	private static final String fallbackSlimFormat = fallbackHost + "/%s?imageView2/2/w/%s/h/%s/q/75|imageslim";
	
	/**
	 * Prefixes that getRelativePath strips. Each Copy field holds the same string as the field it
	 * copies.
	 */
	private static final String fallbackBiggerPath = fallbackHost + "/bigger/";
	private static final String fallbackCommonPath = fallbackHost + "/common/";
	private static final String fallbackBiggerPathCopy = fallbackHost + "/bigger/";
	private static final String fallbackCommonPathCopy = fallbackHost + "/common/";
	private static final String primaryBiggerPath = primaryHost + "/bigger/";
	private static final String primaryCommonPath = primaryHost + "/common/";

	
	static {
		initScreenLimits();
		initBuckets();
	}
	
	
	
	/**
	 * Off mobile on a screen wider than 480, the width limit is 480 below 590 and 590 otherwise,
	 * with height 800. Off mobile at 480 or narrower, the limits are 320x480. On mobile they are
	 * 160x240 at any width. For example, a 720-wide screen off mobile gives 590x800.
	 */
	public static void initScreenLimits() {
		if(DoveboxApp.networkType !=  IntentFactory.NetworkType.MOBILE && DoveboxApp.screenWidth > 480){
			if(DoveboxApp.screenWidth < 590){
				screenWidthLimit = 480;
			}else{
				screenWidthLimit = 590;
			}
			screenHeightLimit = 800;
		}else if(DoveboxApp.networkType !=  IntentFactory.NetworkType.MOBILE){
			screenWidthLimit = 320;
			screenHeightLimit = 480;
		}else{
			screenWidthLimit = 160;
			screenHeightLimit = 240;
		}
	}

	/**
	 * Uses the same width thresholds as initScreenLimits but ignores network type, so the buckets
	 * never drop to 160x240.
	 */
	private static void initBuckets() {
		if (DoveboxApp.screenWidth > 480) {
			if (DoveboxApp.screenWidth < 590)
				widthBucket = 480;
			else {
				widthBucket = 590;
			}
			heightBucket = 800;
		} else {
			widthBucket = 320;
			heightBucket = 480;
		}
	}

	/**
	 * Mobile networks and screens 480 wide or narrower get the common variant. Only a large
	 * request on a wider screen off mobile gets bigger.
	 */
	public static String getImageUrl(String url, boolean isLarge) {
		if (DoveboxApp.networkType ==  IntentFactory.NetworkType.MOBILE || DoveboxApp.screenWidth <= 480) {
			return getCommonUrl(url);
		}
		if (isLarge) {
			return getBiggerUrl(url);
		}
		return getCommonUrl(url);
	}

	/**
	 * Keeps a positive width below the limit and clamps anything else, including 0 and negatives,
	 * to screenWidthLimit; height is ignored. With a 590 limit, 400 stays 400 and 800 becomes 590.
	 */
	public static int getFitWidth(int width, int height) {
		if ((width > 0) && (width < screenWidthLimit)) {
			return width;
		}
		return screenWidthLimit;
	}

	/**
	 * Scales the source height to the given display width through getScaledWidth, so
	 * screenHeightLimit caps the result.
	 */
	public static int getFitHeight(int width, int resoWidth, int resoHeight) {
		return getScaledWidth(resoHeight, resoWidth, width);
	}

	/** A picture path (relative, or a full url of the photo hosts) as a full url. */
	public static String toFullUrl(String path) {
		// Strips any known host prefix, then passes zero sizes so getResizedUrl produces the
		// unsized URL on the host that getPrimaryBaseFormat picks.
		return getResizedUrl(getRelativePath(path), 0, 0);
	}

	/**
	 * Computes reso_height*screenWidth/reso_width in integer arithmetic and caps it at
	 * screenHeightLimit. A reso_width of 0 or a non-positive result gives the limit. For example,
	 * a 600-wide, 400-high source at width 300 gives 400*300/600 = 200, which is kept under an 800
	 * limit.
	 */
	public static int getScaledWidth(int reso_height, int reso_width,
			int screenWidth) {
		int result = 0;
		if (reso_width > 0) {
			result = reso_height * screenWidth / reso_width;
		}
		if ((result > 0) && (screenHeightLimit > result)) {
			return result;
		}
		return screenHeightLimit;
	}

	/**
	 * Checks the fallback bigger and common prefixes first, then the primary ones, and returns the
	 * text after the first match; String.split reads the prefix as a regular expression. Null,
	 * empty or unmatched paths are returned as they are.
	 */
	public static String getRelativePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (path.contains(fallbackBiggerPath)) {
				return path.split(fallbackBiggerPath)[1];
			}
			if (path.contains(fallbackBiggerPathCopy)) {
				return path.split(fallbackBiggerPathCopy)[1];
			}
			if (path.contains(fallbackCommonPath)) {
				return path.split(fallbackCommonPath)[1];
			}
			if (path.contains(fallbackCommonPathCopy)) {
				return path.split(fallbackCommonPathCopy)[1];
			}
			if (path.contains(primaryBiggerPath)) {
				return path.split(primaryBiggerPath)[1];
			}
			if (path.contains(primaryCommonPath)) {
				return path.split(primaryCommonPath)[1];
			}
		}
		return path;
	}

	/**
	 * Sized requests use the slim query format with the same scaling as elsewhere: ×1.5 on Wi-Fi,
	 * ×0.8 otherwise. Unsized requests use the plain format. Debug mode picks the primary host for
	 * both, and release mode picks the fallback host.
	 */
	public static String getResizedUrl(String path, int width, int height) {
		if (!ImageLoader.isLocalPath(path)) {
			return path;
		}
		StringBuilder builder = new StringBuilder();
		String url = null;
		if (width > 0 && height > 0) {
			if (NetworkUtils.isWifiConnected()) {
				url = String.format(getFallbackResizeFormat(), new Object[] { path, String.valueOf((int) (width * 1.5)), String.valueOf((int) (height * 1.5)) });
			} else {
				url = String.format(getFallbackResizeFormat(), new Object[] { path, String.valueOf((int) (width * 0.8)), String.valueOf((int) (height * 0.8)) });
			}
		} else {
			url = String.format(getPrimaryBaseFormat(), path);
		}
		return builder.append(url).toString();
	}

	/**
	 * originalFormat has one %s, and String.format ignores the extra size arguments. So every
	 * branch yields the static host plus the path, whatever the sizes.
	 */
	public static String getOriginalResizedUrl(String path, int width, int height) {
		if (!ImageLoader.isLocalPath(path)) {
			return path;
		}
		StringBuilder builder = new StringBuilder();
		String url = null;
		if (width > 0 && height > 0) {
			if (NetworkUtils.isWifiConnected()) {
				url = String.format(originalFormat, new Object[] { path, String.valueOf((int) (width * 1.5)), String.valueOf((int) (height * 1.5)) });
			} else {
				url = String.format(originalFormat, new Object[] { path, String.valueOf((int) (width * 0.8)), String.valueOf((int) (height * 0.8)) });
			}
		} else {
			url = String.format(originalFormat, new Object[] { path });
		}
		return builder.append(url).toString();
	}

	/**
	 * Debug mode selects the primary host and release mode the fallback host; the two format
	 * getters below use the same switch.
	 */
	private static String getPrimaryBaseFormat() {
		if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
			return primaryFormat;
		} else {
			return fallbackFormat;
		}
	}

	private static String getFallbackResizeFormat() {
		if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
			return primarySlimFormat;
		} else {
			return fallbackSlimFormat;
		}
	}

	/**
	 * Named-variant pattern (path!variant) shared by getCommonUrl, getBiggerUrl and
	 * getThumbnailUrl.
	 */
	private static String getResizeFormat() {
		if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
			return primaryResizeFormat;
		} else {
			return fallbackResizeFormat;
		}
	}

	/**
	 * Puts the variant name after '!'. For example, a/b.jpg becomes host/a/b.jpg!common, while
	 * paths that isLocalPath rejects pass through.
	 */
	public static String getCommonUrl(String url) {
		return ImageLoader.isLocalPath(url) ? String.format(getResizeFormat(), new Object[] { url, "common" }) : url;
	}

	public static String getBiggerUrl(String url) {
		return ImageLoader.isLocalPath(url) ? String.format(getResizeFormat(), new Object[] { url, "bigger" }) : url;
	}

	public static String getThumbnailUrl(String url) {
		return ImageLoader.isLocalPath(url) ? String.format(getResizeFormat(), new Object[] { url, "thumbnail" }) : url;
	}
}
