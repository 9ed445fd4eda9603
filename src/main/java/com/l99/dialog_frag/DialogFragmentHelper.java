/*
 * Shows one dialog per class through a fragment manager, tags it with the class's simple name, and
 * returns the dialog it reused or created, or null.
 */
package com.l99.dialog_frag;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

import com.l99.bedutils.text.KeyboardUtils;

/**
 * Dialog Fragment 辅助类
 * 主要保证Dialog展示的唯一性
 *
 */
public class DialogFragmentHelper {

	public static DialogFragment showFragment(FragmentManager manager, Class fragmentClass) {
		DialogFragment dialog = null;
		String fragmentTag = fragmentClass.getSimpleName();
		Fragment fragment = manager.findFragmentByTag(fragmentTag);
		// A fragment under that tag is reused only if its class matches exactly. Otherwise the
		// no-arg constructor builds a new one. A failed construction or a class that is not a
		// DialogFragment leaves dialog null.
		if (fragment == null || !fragment.getClass().equals(fragmentClass)) {
			// 1.创建实例
			try {
				Object object = fragmentClass.newInstance();
				if (object instanceof DialogFragment) {
					dialog = (DialogFragment) object;
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			dialog = (DialogFragment) fragment;
		}

		// 2.展示
		if (dialog != null && !dialog.isAdded()) {
			// Skipping dialogs that are already added stops repeat calls from showing the same
			// dialog twice. The keyboard is hidden even if show throws.
			try {
				dialog.show(manager, fragmentTag);
			} catch (Exception e) {
				e.printStackTrace();
			}

			KeyboardUtils.hideKeyboard();
		}
		return dialog;
	}
}
