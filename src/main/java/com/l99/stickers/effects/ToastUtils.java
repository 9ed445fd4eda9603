/*
 * Shows a short toast, doing nothing when the context is null or the message is null or empty.
 */
package com.l99.stickers.effects;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context,String msg){
        if(context == null) return;

        if(TextUtils.isEmpty(msg)) return;

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
