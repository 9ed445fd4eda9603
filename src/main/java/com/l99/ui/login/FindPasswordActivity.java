/*
 * Hosts the password recovery flow as fragments and has no layout of its own. getContainerView
 * reads "enter_int" and "isMain" from the intent, opens the first fragment and returns null.
 * showFragment maps 0 to FindpswFragment and 1 to ChangePswFragment, and any other value adds
 * nothing. Back pops the platform fragment back stack while more than one entry remains, and
 * otherwise finishes the activity.
 */
package com.l99.ui.login;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.base.BaseFrag;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.HeaderBackTopView;

public class FindPasswordActivity extends BaseAct {

    /**
     * -1 means no entry type was read, and openInitialFragment then falls back to type 0.
     */
    private int enterType = -1;
	public boolean fromMain = false;
	private String currentTag;
	/**
	 * Static, so it is shared by all instances. It is set to 1 when the change fragment is shown
	 * and is never reset here.
	 */
	public static int fragmentType;

    @Override
	protected View getContainerView() {
        readIntent(getIntent());
		openInitialFragment();
		return null;
	}

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    private void readIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // getInt gives 0 when extras exist but lack "enter_int", so enterType becomes 0 and
            // not -1 in that case.
            enterType = intent.getExtras().getInt(
                    "enter_int");
            fromMain = intent.getExtras().getBoolean("isMain");
        }

    }

    private void openInitialFragment() {
        if (enterType != -1) {
            showFragment(enterType, false);
        } else {
            showFragment(0, false);
        }
    }

    public void showFragment(int fragType, boolean fromBack) {
        BaseFrag frag = null;
        switch (fragType) {
            case 0:
                currentTag = "findpswFragment";
                frag = new FindpswFragment();
                break;
            case 1:
                currentTag = "changePswFragment";
                fragmentType=1;
                frag = new ChangePswFragment();
                break;
        }
        if (frag == null) {
            return;
        }
        addNewFragmentHideActivityTop(frag,currentTag);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Counts only entries on the android.app fragment manager.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right
            );
        } else {
            CommonUtils.trackEvent("forgetPassP_back_click");
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right
            );
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one from back, exits with a slide-out-to-bottom animation
        // and no enter animation.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
