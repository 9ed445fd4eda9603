/*
 * Base for dialog-styled activities: after super.onCreate it sizes the window to the screen size
 * stored on DoveboxApp and dims whatever lies behind it. Subclasses can resize the window again
 * after calling super.onCreate.
 */
package com.l99.im_mqtt.dialog_style_activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.l99.DoveboxApp;

/**
 * 全屏展示Dialog样式的时候，需要继承此类
 */
public class BaseFullScreenDialogActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFeture();
    }

    public void setWindowFeture(){
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DoveboxApp.screenWidth;
        lp.height = DoveboxApp.screenHeight;
        // 0.65 darkens the content behind to 65%; the value takes effect only together with
        // FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.65f;
        window.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
