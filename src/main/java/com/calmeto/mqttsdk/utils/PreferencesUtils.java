/*
 * Thin wrapper over the default shared preferences. Each read passes the default value through.
 * Each write opens its own editor and applies it.
 */
package com.calmeto.mqttsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The SDK's settings in the application's default shared preferences. */
public class PreferencesUtils {

	private final SharedPreferences mPrefs;

	private PreferencesUtils(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public static PreferencesUtils getDefaultInstance(Context context) {
		// Uses the application context, so a kept instance does not hold an Activity. Each call
		// makes a new wrapper over the same preferences.
		return new PreferencesUtils(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void setString(String key, String value) {
		// apply() writes to disk in the background; reads in this process see the new value at
		// once.
		mPrefs.edit().putString(key, value).apply();
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public void setLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}
}
