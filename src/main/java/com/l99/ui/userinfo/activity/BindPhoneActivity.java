/*
 * Shows the current user's bound mobile number and lets the user open a dialog fragment to change
 * it. The base class drives setup through getLayoutId, initHeader, initView, initListener and
 * initData. Views must be found in initView before initListener and initData touch them. The
 * activity registers on the default EventBus in onCreate and unregisters in onDestroy. While it is
 * alive, any PhoneNumberChangedEvent re-runs showBoundPhone on the main thread and refreshes the
 * text.
 */
package com.l99.ui.userinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.events.PhoneNumberChangedEvent;
import com.l99.widget.HeaderBackTopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPhoneActivity extends CSBaseAct {

    private TextView phoneNumberView;
    private TextView changeNumberView;

    /**
     * Runs on the main thread because it updates a TextView. The event's contents are ignored, and
     * the number is read again from the current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneNumberChangedEvent event) {
        showBoundPhone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids the EventBus error raised when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerView) {
        headerView.setBackVisible(true);
        headerView.setTitle(getString(R.string.bind_phone_num));
    }

    @Override
    protected void initView() {
        phoneNumberView = (TextView) findViewById(R.id.number);
        changeNumberView = (TextView) findViewById(R.id.change_num);
    }

    @Override
    protected void initListener() {
        changeNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragmentHelper.showFragment(mFragmentManager, BindPhoneDialogFragment.class);
                CommonUtils.trackEvent("bindPhoneP_changePhone_click"); // 绑定手机号页，点击更改手机按钮
            }
        });
    }

    @Override
    protected void initData() {
        showBoundPhone();
    }

    private void showBoundPhone() {
        String mobilePhone = DoveboxApp.getInstance().getCurrentUser().mobile_phone;

        // Null or empty becomes an empty string, so the pattern never prints null. A leading +86
        // is cut off, so "+86123" is shown as "123".
        if (TextUtils.isEmpty(mobilePhone)) {
            mobilePhone = "";
        } else if (mobilePhone.startsWith("+86")) {
            mobilePhone = mobilePhone.substring(3, mobilePhone.length());
        }

        phoneNumberView.setText(String.format(getString(R.string.phone_num_pattern), mobilePhone));
    }

}
