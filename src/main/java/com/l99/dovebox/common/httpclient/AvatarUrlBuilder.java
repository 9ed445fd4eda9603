/*
 * Turns an avatar path into a full avatar URL, either with a named size suffix after '!' or with
 * width and height resize query parameters. ImageLoader.isLocalPath decides whether a path is
 * rewritten; any path it rejects comes back unchanged. Each call reads the debug-mode preference.
 * When debug mode is on, the host comes from ApiClient2.backendOr instead of the formats fixed at
 * class load.
 */
package com.l99.dovebox.common.httpclient;

import com.l99.DoveboxApp;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;

/** 用于拼装头像URL */
public final class AvatarUrlBuilder {
	/**
	 * Read once when the class loads, so all three release formats keep the avatar host configured
	 * at that moment.
	 */
	private static final String baseUrl = AppConfigManager.getAvatarUrl();
	private static final String avatarFormat = baseUrl + "/%s";
	private static final String avatarSizedFormat = baseUrl + "/%s!%s";
	private static final String avatarResizeFormat = baseUrl + "/%s?imageView2/2/w/%s/h/%s/q/75|imageslim";
	
	public static String getLargeUrl(String avatar) {
		return getSizedUrl(avatar, 700);
	}

	public static String getMediumUrl(String avatar) {
		return getSizedUrl(avatar, 200);
	}

	public static String getSmallUrl(String avatar) {
		return getSizedUrl(avatar, 90);
	}

	public static String getTinyUrl(String avatar) {
		return getSizedUrl(avatar, 50);
	}

	/**
	 * With both sizes positive, scales them by 1.5 on Wi-Fi and by 0.8 otherwise, truncating
	 * toward zero. For example, 100x60 becomes w/150/h/90 on Wi-Fi and w/80/h/48 off it. A zero or
	 * negative size gives the plain unsized URL.
	 */
	public static String getResizedUrl(String path, int width, int height) {
		if (!ImageLoader.isLocalPath(path)) {
			return path;
		}
		StringBuilder builder = new StringBuilder();
		String url = null;
		if (width > 0 && height > 0) {
			if (NetworkUtils.isWifiConnected()) {
				url = String.format(getResizeFormat(), new Object[] { path, String.valueOf((int) (width * 1.5)), String.valueOf((int) (height * 1.5)) });
			} else {
				url = String.format(getResizeFormat(), new Object[] { path, String.valueOf((int) (width * 0.8)), String.valueOf((int) (height * 0.8)) });
			}
		} else {
			url = String.format(getBaseFormat(), path);
		}

		return builder.append(url).toString();
	}

	/**
	 * In debug mode the host comes from backendOr with a literal default; the rest of the pattern
	 * matches the release format.
	 */
	private static String getBaseFormat() {
		if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
			return com.l99.api.ApiClient2.backendOr("https://avatar-dev.example/") + "%s";
		} else {
			return avatarFormat;
		}
	}

	private static String getResizeFormat() {
		if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
			return com.l99.api.ApiClient2.backendOr("https://avatar-dev.example/") + "%s?imageView2/2/w/%s/h/%s/q/75|imageslim";
		} else {
			return avatarResizeFormat;
		}
	}

	/**
	 * Maps the pixel size to the suffix after '!': 700 stays "700", 200 becomes "200x222", and 90
	 * and 50 become squares. Any other size falls back to "90x90".
	 */
	private static String getSizedUrl(String avatar, int size) {
		if (!ImageLoader.isLocalPath(avatar)) {
			return avatar;
		}
		String sizeDescription = "";
		switch (size) {
		case 700:
			sizeDescription = "700";
			break;
		case 200:
			sizeDescription = "200x222";
			break;
		case 90:
			sizeDescription = "90x90";
			break;
		case 50:
			sizeDescription = "50x50";
			break;
		default:
			sizeDescription = "90x90";
			break;
		}
		return String.format(getSizedFormat(), new Object[] { avatar, sizeDescription });
	}

	/**
	 * Same debug-mode switch as getBaseFormat, with the "%s!%s" pattern whose second slot takes
	 * the size suffix.
	 */
	private static String getSizedFormat() {
		if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
			return com.l99.api.ApiClient2.backendOr("https://avatar-dev.example/") + "%s!%s";
		} else {
			return avatarSizedFormat;
		}
	}
}
