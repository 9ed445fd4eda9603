/*
 * Decides whether the current user counts as having a bound phone, and can show the bind-phone
 * dialog when not.
 */
package com.l99.bedutils.location;

import android.app.FragmentManager;
import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.widget.ToastUtil;

public class BindPhoneChecker {
    public static boolean check(FragmentManager fm) {
        return isPhoneBound(fm);
    }

    public static boolean isPhoneBound(FragmentManager fm) {
        //phone验证
        boolean isPhoneReal = false;
        // A logged-in user without the danger flag counts as bound even with no number; otherwise
        // any non-empty mobile_phone counts.
        if (DoveboxApp.getInstance().isLoggedIn() && !DoveboxApp.getInstance().getCurrentUser().isDangerFlag()) {
            //非危险用户视为已绑定
            isPhoneReal = true;
        } else if (DoveboxApp.getInstance().getCurrentUser() != null && !TextUtils.isEmpty(DoveboxApp.getInstance().getCurrentUser().mobile_phone)) {
            isPhoneReal = true;
        } else if (fm != null) {
            isPhoneReal = false;
            DialogFragmentHelper.showFragment(fm, BindPhoneDialogFragment.class);
        }
        return isPhoneReal;
    }

    /**
     * True means the caller should stop. Official ids always pass, and null is passed below so a
     * toast replaces the dialog.
     */
    public static boolean rejectIfPhoneUnbound(long uid) {
        if (AppConfigManager.isOfficialId(uid)) {
            return false;
        }
        if (!BindPhoneChecker.isPhoneBound(null)) {
            ToastUtil.showText("请先绑定手机");
            return true;
        }
        return false;
    }
}
