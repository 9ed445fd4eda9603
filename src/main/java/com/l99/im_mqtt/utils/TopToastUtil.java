/*
 * Shows a short toast near the top of the screen, 55 dp down, and does nothing while the
 * application instance is null.
 */
package com.l99.im_mqtt.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.l99.DoveboxApp;
import com.l99.bedutils.text.CommonUtils;

public class TopToastUtil {

    public static void showTopTips(String text){
        if(DoveboxApp.instance == null){
            return;
        }
        Toast toast = Toast.makeText(DoveboxApp.instance, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, CommonUtils.dpToPx(55));
        toast.show();
    }
}
