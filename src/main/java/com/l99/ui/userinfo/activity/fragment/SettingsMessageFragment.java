/*
 * Lets the logged-in user toggle notification sound, vibration and do-not-disturb. Sound and
 * vibration live only in SpHelper, under keys prefixed with the user's long_no. Do-not-disturb is
 * also sent to the server, and a checked newMsgSwitch means push is disabled. pushDisabled holds
 * the last applied state, and the change listener compares against it to ignore changes the code
 * made itself. On creation the cached value is applied, the listener is bound, and loadPushSetting
 * fetches the server value. Every request goes into pendingCalls so onDestroy can cancel it.
 */
package com.l99.ui.userinfo.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.MsgPushResponse;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 床约消息设置界面
 */

public class SettingsMessageFragment extends BaseFrag{
    private View rootView;
    private SwitchButton soundSwitch;
    private SwitchButton newMsgSwitch;
    private Dialog confirmDialog;

    private SwitchButton shakeSwitch;
    /**
     * Set by any touch on newMsgSwitch and never cleared. Until it is true, a switch turned on
     * that differs from pushDisabled is ignored instead of opening the confirm dialog.
     */
    private boolean touchedNewMsg = false;
    /**
     * True means do-not-disturb is on. It is updated before the switch is, so the listener can
     * tell its own changes apart.
     */
    private boolean pushDisabled = false;
    /**
     * Each key is appended to long_no to form a per-user preference key; for example, a long_no of
     * 123 gives "123DisablePush".
     */
    private final String disablePushKey = "DisablePush";
    private final String soundEnableKey = "isSoundEnable";
    private final String shakeEnableKey = "isShakeEnable";
    /**
     * Holds every request started here. Entries are never removed, so onDestroy cancels the
     * finished calls as well.
     */
    private final List<Call> pendingCalls = new ArrayList<>();

    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {
        headerTop.setTitle("消息设置");
        headerTop.setBackVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.trackEventWithParam("on", "notificationP_back_click");
        // Cancelling stops callbacks from touching views after destroy. Retrofit reports a
        // cancelled call through onFailure, which checks isCanceled and returns.
        for(Call call: pendingCalls){
            call.cancel();
        }
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_frag_setting_message, null);
        soundSwitch = (SwitchButton) rootView.findViewById(R.id.sound);
        shakeSwitch = (SwitchButton) rootView.findViewById(R.id.shake);
        newMsgSwitch = (SwitchButton) rootView.findViewById(R.id.new_msg);


        // All setup that needs a user sits in this block. Without a user the switches keep their
        // layout defaults, and newMsgSwitch gets no change listener.
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            pushDisabled = SpHelper.getBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + disablePushKey, false);
            // applyPushDisabled posts setChecked, so the check lands after the listener below is
            // bound. Because pushDisabled already equals that value, the listener returns early
            // and nothing is sent.
            applyPushDisabled(pushDisabled);
            loadPushSetting();
            this.bindNewMsgListener();
            // 默认提示音和震动都是打开的
            if (SpHelper.getBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + soundEnableKey, true)) {
                // This runs before the listener below is attached, so restoring the stored state
                // writes nothing back.
                soundSwitch.setChecked(true);
            }

            if (SpHelper.getBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + shakeEnableKey, true)) {
                shakeSwitch.setChecked(true);
            }
        }

        // The handler reads soundSwitch.isChecked() and stores it under the per-user key with an
        // immediate commit. The tracking event fires even without a user, but the write happens
        // only with one.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (soundSwitch.isChecked()) {
                    CommonUtils.trackEventWithParam("on", "notificationP_sound_status");
                    if (DoveboxApp.getInstance().getCurrentUser() != null) {
                        SpHelper.putBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + soundEnableKey, true);
                        SpHelper.commit();
                    }
                } else {
                    CommonUtils.trackEventWithParam("off", "notificationP_sound_status");
                    if (DoveboxApp.getInstance().getCurrentUser() != null) {
                        SpHelper.putBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + soundEnableKey, false);
                        SpHelper.commit();
                    }
                }
            }
        });


        // Same pattern as the sound switch, using shakeEnableKey and the wave tracking event.
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (shakeSwitch.isChecked()) {
                    CommonUtils.trackEventWithParam("on", "notificationP_wave_status");
                    if (DoveboxApp.getInstance().getCurrentUser() != null) {
                        SpHelper.putBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + shakeEnableKey, true);
                        SpHelper.commit();
                    }
                } else {
                    CommonUtils.trackEventWithParam("off", "notificationP_wave_status");
                    if (DoveboxApp.getInstance().getCurrentUser() != null) {
                        SpHelper.putBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + shakeEnableKey, false);
                        SpHelper.commit();
                    }

                }
            }
        });

        // Returns false so the touch still reaches the switch's own handling; it only records that
        // a real touch happened.
        newMsgSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchedNewMsg = true;
                return false;
            }
        });


        return rootView;
    }

    /**
     * Turning the switch off sends the request straight away. Turning it on after a touch asks for
     * confirmation: the positive button sends the request, and the negative one re-applies false,
     * which unchecks the switch. pushDisabled stays at its old value until a request succeeds.
     */
    private void bindNewMsgListener(){
        newMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Equal values mean the switch already shows the applied state, which is the case
                // for every change made by applyPushDisabled, so no request is sent.
                if(pushDisabled == isChecked){
                    return;
                }

                if (!isChecked) {
                    CommonUtils.trackEventWithParam("off", "notificationP_notify_status");
                    requestPushSetting(false);
                } else if (touchedNewMsg) {
                    confirmDialog = DialogHelper.showOptionalCancelDialog(mActivity,
                            "开启免打扰可能会错过重要的信息哦！",
                            "开启", "手滑而已", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            requestPushSetting(true);
                                            CommonUtils.trackEventWithParam("on", "notificationP_notify_status");
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            applyPushDisabled(false);
                                            break;
                                    }
                                }
                            });
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Records the state at once but updates the switch through post, so setChecked runs later on
     * the UI thread. By then the listener sees an equal pushDisabled and does nothing.
     */
    private void applyPushDisabled(final boolean disabled){
        pushDisabled = disabled;
        newMsgSwitch.post(new Runnable() {
            @Override
            public void run() {
                newMsgSwitch.setChecked(disabled);
            }
        });
    }

    /**
     * enabled means do-not-disturb on, and the API receives the inverse; turning do-not-disturb on
     * sends false. The switch is updated and the value persisted only on success; every other
     * outcome reverts through onPushSettingFailed.
     */
    private void requestPushSetting(final boolean enabled){
        Call<MsgPushResponse> call = ApiClient.getInstance().setMsgPushEnabled(!enabled);
        pendingCalls.add(call);
        call.enqueue(new BaseApiCallback<MsgPushResponse>() {
            @Override
            public void onResponse(Call<MsgPushResponse> call, Response<MsgPushResponse> response) {
                MsgPushResponse rsp = response.body();
                if(rsp == null){
                    // A null body counts as a failure, and the HTTP response message is used for
                    // the toast.
                    onPushSettingFailed(enabled, response.message());
                    return;
                }

                // A success with no logged-in user also takes the failure path, so the switch is
                // reverted.
                if(rsp.isSuccess() && DoveboxApp.getInstance().getCurrentUser() != null){
                    applyPushDisabled(enabled);
                    SpHelper.putBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + disablePushKey, enabled);
                    SpHelper.commit();
                } else {
                    onPushSettingFailed(enabled, response.message());
                }
            }

            @Override
            public void onFailure(Call<MsgPushResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Calls cancelled in onDestroy return here without reverting or toasting.
                if(call.isCanceled()){
                    return;
                }
                onPushSettingFailed(enabled, "");
            }
        });

    }

    /**
     * Reverts to the opposite of the requested state. For example, a failed request to turn
     * do-not-disturb on applies false and unchecks the switch. The toast shows the given message,
     * or a fixed text when the message is empty.
     */
    private void onPushSettingFailed(final boolean enabled, String msg){
        applyPushDisabled(!enabled);
        if(!TextUtils.isEmpty(msg)){
            ToastUtil.show(msg);
        } else {
            ToastUtil.show("设置免打扰失败");
        }
    }

    /**
     * Failures and unsuccessful responses are silent and leave the cached value in place.
     * receive_flag true means pushes are received, so it is negated into pushDisabled.
     */
    private void loadPushSetting(){
        Call<MsgPushResponse> call = ApiClient.getInstance().fetchMsgPushSettings();
        pendingCalls.add(call);
        call.enqueue(new BaseApiCallback<MsgPushResponse>() {
            @Override
            public void onResponse(Call<MsgPushResponse> call, Response<MsgPushResponse> response) {
                MsgPushResponse rsp = response.body();
                if(rsp == null){
                    return;
                }

                if(!rsp.isSuccess() || rsp.data == null){
                    return;
                }
                // applyPushDisabled sets pushDisabled synchronously, so the line below persists
                // the server's value.
                applyPushDisabled(!rsp.data.receive_flag);
                if(DoveboxApp.getInstance().getCurrentUser() != null){
                    SpHelper.putBoolean(DoveboxApp.getInstance().getCurrentUser().long_no + disablePushKey, pushDisabled);
                    SpHelper.commit();
                }
            }
        });
    }
}
