/*
 * Builds ready-made Intents to compose an SMS, pick an image from external media or capture a
 * photo into a given file, and reports the current connection type. The camera output is a plain
 * file Uri below Android N or when no authority is given, and a FileProvider content Uri
 * otherwise.
 */
package com.l99.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class IntentFactory {
	public static Intent createSmsIntent(String content) {
		return createSmsIntent(content, null);
	}

	public static Intent createSmsIntent(String content, String address) {
		Intent smsIntent;
		// A null address opens the composer with no recipient; in both cases the text goes in the
		// sms_body extra.
		if (address != null) {
			Uri smsToUri = Uri.parse("smsto:" + address);
			smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		} else {
			Uri smsToUri = Uri.parse("smsto:");
			smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		}
		smsIntent.putExtra("sms_body", content);
		return smsIntent;
	}

	public static Intent createPickImageIntent() {
		Intent photopicker = new Intent(Intent.ACTION_PICK, null);
		photopicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		return photopicker;
	}

	public static Intent createCameraIntent(Context context, File fileUri, String authority) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// From Android N, file Uris passed to other apps throw FileUriExposedException, so
		// authority must name a FileProvider declared in the manifest.
		if (TextUtils.isEmpty(authority) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			Uri uri = Uri.fromFile(fileUri);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}else{
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, authority, fileUri));
		}
		return cameraIntent;
	}

	public enum NetworkType {
		UNKOWN, WIFI, MOBILE;
	}

	/**
	 * A null context throws IllegalAccessError. No active network gives UNKOWN, TYPE_MOBILE gives
	 * MOBILE, and any other type, ethernet included, counts as WIFI, as does a missing
	 * ConnectivityManager.
	 */
	public static NetworkType getNetworkType(Context context) {
		if (context == null)
			throw new IllegalAccessError("Context is Null!!!");
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo network = conn.getActiveNetworkInfo();
			if (network == null) {
				return NetworkType.UNKOWN;
			} else {
				if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
					return NetworkType.MOBILE;
				} else {
					return NetworkType.WIFI;
				}
			}
		}
		return NetworkType.WIFI;
	}
	
}
