/*
 * Shows a modal dialog after this IM session was kicked off. Cancel posts KickOutCancelEvent and
 * confirm records an analytics event and logs back into IM, and both close the dialog. Back is
 * ignored, so one of the two must be chosen. The base class first sizes the window to full screen,
 * and this class then shrinks it.
 */
package com.l99.im_mqtt.dialog_style_activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.event.KickOutCancelEvent;
import com.l99.im_mqtt.MqImConn;

import org.greenrobot.eventbus.EventBus;

/**
 * 踢人下线
 *
 */
public class ImKickOutActivity extends BaseFullScreenDialogActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_for_relogin_warn);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer division happens before the multiply. Example: 1080 / 4 * 3 = 270 * 3 = 810 px,
        // and 1083 also gives 810.
        lp.width = DoveboxApp.screenWidth/4*3;
        // A fixed 240 dp height is converted to pixels for the current screen density.
        lp.height = com.l99.bedutils.text.CommonUtils.dpToPx(240.0f);
        window.setAttributes(lp);
        // A transparent window background leaves only the layout itself visible over the dimmed
        // content.
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键，必须选择一项
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                EventBus.getDefault().post(new KickOutCancelEvent());
                finish();
                break;
            case R.id.confirm:
                CommonUtils.trackEvent("chatP_IM_autoReconnect");
                MqImConn.loginIm(DoveboxApp.instance);
                finish();
                break;
            default:
                break;
        }
    }
}
