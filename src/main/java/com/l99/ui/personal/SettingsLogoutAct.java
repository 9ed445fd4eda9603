/*
 * Container activity that hosts one settings fragment, chosen by the "setting_type" intent extra,
 * and handles logout. Each type maps to a fragment that is reused by tag if the fragment manager
 * already holds one. It registers with EventBus for its own lifetime, and a LogoutEvent ends the
 * session and restarts at Login. Back navigation pops fragments while more than one back-stack
 * entry exists, otherwise it finishes.
 */
package com.l99.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.LogoutHelper;
import com.l99.notify.LogoutEvent;
import com.l99.ui.login.Login;
import com.l99.ui.personal.frag.SettingsLogoutFragment;
import com.l99.ui.userinfo.activity.fragment.AboutBedFragment;
import com.l99.ui.userinfo.activity.fragment.SettingsMessageFragment;
import com.l99.ui.userinfo.activity.fragment.SettingsPasswordFragment;
import com.l99.widget.HeaderBackTopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 设置相关界面(fragment)的容器
 */
public class SettingsLogoutAct extends BaseAct {
	/**
	 * Defaults to 0, the logout fragment, when the intent carries no extras.
	 */
	int settingType = 0;

	@Override
	protected View getContainerView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			settingType = bundle.getInt("setting_type", 0);
		}
		BaseFrag fragment = null;
		String fragTag = null;
		
		switch (settingType) {
		case 0:
			// Looking up the tag first reuses a fragment the manager already holds instead of
			// adding a second copy.
			fragment = (BaseFrag) mFragmentManager
					.findFragmentByTag(SettingsLogoutAct.class.getSimpleName());
			if (fragment == null)
				fragment = new SettingsLogoutFragment();
			// The logout fragment is tagged with this activity's simple name, not its own class
			// name; the default branch uses the same tag.
			fragTag = SettingsLogoutAct.class.getSimpleName();
			break;
		case 1:
			fragment = (BaseFrag) mFragmentManager
					.findFragmentByTag(SettingsPasswordFragment.class
							.getSimpleName());
			if (fragment == null)
				fragment = new SettingsPasswordFragment();
			fragTag = SettingsPasswordFragment.class.getSimpleName();
			break;
		case 2:
			fragment = (BaseFrag) mFragmentManager
					.findFragmentByTag(SettingsMessageFragment.class
							.getSimpleName());
			if (fragment == null)
				fragment = new SettingsMessageFragment();
			fragTag = SettingsMessageFragment.class.getSimpleName();
			break;
		case 3:
			fragment = (BaseFrag) mFragmentManager
					.findFragmentByTag(AboutBedFragment.class
							.getSimpleName());
			if (fragment == null)
				fragment = new AboutBedFragment();
			fragTag = AboutBedFragment.class.getSimpleName();
			break;
		default:
			fragment = (BaseFrag) mFragmentManager
					.findFragmentByTag(SettingsLogoutAct.class.getSimpleName());
			if (fragment == null)
				fragment = new SettingsLogoutFragment();
			fragTag = SettingsLogoutAct.class.getSimpleName();
			break;
		}
		// Example: setting_type 2 adds SettingsMessageFragment under the tag
		// "SettingsMessageFragment" into layout_base_act.
		addNewFragmentHideActivityTop(R.id.layout_base_act, fragment, fragTag);
		// No view is returned; the screen's content is the fragment added above.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered check avoids registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops LogoutEvent delivery to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The logout confirmed in SettingsLogoutFragment: the session ends and the app goes back to
	 * Login, closing the screens of the signed-in user.
	 */
	@Subscribe
	public void onEvent(LogoutEvent event) {
		LogoutHelper.logout();
		Intent intent = new Intent(this, Login.class);
		// FLAG_ACTIVITY_CLEAR_TASK takes effect together with FLAG_ACTIVITY_NEW_TASK; the existing
		// task is cleared, so back from Login does not return to the settings screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	protected void setTitleTop(HeaderBackTopView topView) {
		topView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// With more than one entry, the top fragment is popped; with one or none the activity
		// finishes. Both paths play the same slide-right transition.
		if (mFragmentManager.getBackStackEntryCount() > 1) {
			mFragmentManager.popBackStack();
			overridePendingTransition(com.l99.R.anim.slide_in_from_left,
					com.l99.R.anim.slide_out_to_right);
		} else {
			finish();
			overridePendingTransition(com.l99.R.anim.slide_in_from_left,
					com.l99.R.anim.slide_out_to_right);
		}
	}
}
