/*
 * Non-cancelable loading dialog that shows the given message, or a default loading text when none
 * is set, and sizes its window to a 120dp square in onStart.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.text.ViewUtils;

public class LoadingDialogFragment extends CSBaseDialogFragment {
    private String message;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_loading_with_content, container, false);
        TextView textView = (TextView) view.findViewById(R.id.message);
        // A null or empty message falls back to the default text.
        textView.setText(!TextUtils.isEmpty(message)? message: "正在加载~~");
        //设置是否可以取消
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window attributes are adjusted in onStart, after super.onStart has run.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and height get the same value, making the window square.
        params.width = params.height = ViewUtils.dpToPx(120);
        window.setAttributes(params);
    }
}
