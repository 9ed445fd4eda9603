/*
 * Static helpers that launch an Activity class with optional extras, a request code and a pair of
 * transition animations. Every overload passes into the seven-argument form with a null Fragment.
 * A requestCode of -1 means a plain start, and 0 for both animations means no override. That form
 * starts from the Activity when one is given, otherwise from the Fragment and its host, and does
 * nothing if neither is available.
 */
package com.l99.prefs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity Navigator
 */

public class ActivityNav {
	public static void startActivity(Activity activity, Class<?> cls) {
		startActivity(activity, null, cls, null, -1, 0, 0);
	}

	public static void startActivity(Activity activity, Class<?> cls,
			Bundle extras) {
		startActivity(activity, null, cls, extras, -1, 0, 0);
	}

	public static void startActivity(Activity activity, Class<?> cls,
			Bundle extras, int requestCode) {
		startActivity(activity, null, cls, extras, requestCode, 0, 0);
	}

	public static void startActivity(Activity activity, Class<?> cls,
			int animationEnter, int animationExit) {
		startActivity(activity, null, cls, null, -1, animationEnter,
				animationExit);
	}

	public static void startActivity(Activity activity, Class<?> cls,
			Bundle extras, int animationEnter, int animationExit) {
		startActivity(activity, null, cls, extras, -1, animationEnter,
				animationExit);
	}

	public static void startActivity(Activity activity, Class<?> cls,
			int requestCode, int animationEnter, int animationExit) {
		startActivity(activity, null, cls, null, requestCode, animationEnter,
				animationExit);
	}

	public static void startActivity(Activity activity, Class<?> cls,
			Bundle extras, int requestCode, int animationEnter, int animationExit) {
		startActivity(activity, null, cls, extras, requestCode, animationEnter,
				animationExit);
	}

	/**
	 * activity takes priority; fragment is used only when activity is null.
	 */
	public static void startActivity(Activity activity, Fragment fragment,
			Class<?> cls, Bundle extras, int requestCode, int animationEnter,
			int animationExit) {
		if (activity != null) {
			Intent intent = new Intent(activity, cls);
			if (extras != null) {
				intent.putExtras(extras);
			}
			// -1 chooses startActivity; any other value, 0 included, goes through
			// startActivityForResult.
			if (-1 == requestCode) {
				activity.startActivity(intent);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
			// Runs right after the start so the transition applies to this launch; e.g. (enterId,
			// 0) still overrides, since the override is skipped only when both are zero.
			if (animationEnter != 0 || animationExit != 0) {
				activity.overridePendingTransition(animationEnter,
                        animationExit);
			}
		} else if (fragment != null) {
			Activity fragAct = fragment.getActivity();
			// A fragment that is not attached returns null here, so nothing is launched.
			if (fragAct != null) {
				Intent intent = new Intent(fragAct, cls);
				if (extras != null) {
					intent.putExtras(extras);
				}
				if (-1 == requestCode) {
					// Starting through the fragment sends the result to the fragment's
					// onActivityResult rather than only the activity's.
					fragment.startActivity(intent);
				} else {
					fragment.startActivityForResult(intent, requestCode);
				}
				if (animationEnter != 0 || animationExit != 0) {
					fragAct.overridePendingTransition(animationEnter,
                            animationExit);
				}
			}
		}
	}
}
