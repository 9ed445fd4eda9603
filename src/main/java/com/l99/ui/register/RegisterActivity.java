/*
 * Chooses the first register step from the launching intent and switches to the profile step when
 * a CountValue with step 3 is posted. getContainerView reads "enter_int", subscribes to EventBus
 * and adds the fragment, returning no container view of its own. onDestroy unsubscribes. Any step
 * value other than 3, including the default 0, opens the phone step.
 */
package com.l99.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.base.BaseFrag;
import com.l99.notify.CountValue;
import com.l99.ui.register.frag.RegisterFragment;
import com.l99.ui.register.frag.RegisterSettingFragment;
import com.l99.widget.HeaderBackTopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the two register steps: the phone and code step (RegisterFragment) and the profile step
 * (RegisterSettingFragment). "enter_int" 3 opens the profile step at once (an account that exists,
 * from CommonUtils.startRegisterWithLoginWay); the phone step moves on with CountValue(3).
 * The fragments set the result (OK, or 1024 with "register_to_login_phone") and finish.
 */
public class RegisterActivity extends BaseAct {

    public static final int STEP_PROFILE = 3;

    protected int enterType = 0;

    @Override
    protected View getContainerView() {
        readIntent(getIntent());
        // The check keeps a repeated call from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showFragment(enterType);
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    private void readIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            enterType = intent.getExtras().getInt("enter_int", enterType);
        }
    }

    public void showFragment(int step) {
        BaseFrag frag;
        String fragTag;
        if (step == STEP_PROFILE) {
            frag = new RegisterSettingFragment();
            fragTag = "registerSettingFragment";
        } else {
            frag = new RegisterFragment();
            fragTag = "registerFragment";
        }
        // Each fragment gets its own copy of the launch extras, so it reads the same keys without
        // sharing the intent's Bundle.
        Bundle args = getIntent() != null && getIntent().getExtras() != null
                ? new Bundle(getIntent().getExtras()) : new Bundle();
        frag.setArguments(args);
        addNewFragmentHideActivityTop(frag, fragTag);
    }

    @Subscribe
    public void onEventMainThread(CountValue value) {
        // A finishing activity ignores the event, so no fragment is added while it closes.
        if (value != null && value.step == STEP_PROFILE && !isFinishing()) {
            showFragment(STEP_PROFILE);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the whole flow at once instead of stepping back through the fragments.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
