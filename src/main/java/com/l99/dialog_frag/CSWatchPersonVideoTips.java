/*
 * Shows a dialog telling the user that watching this person's video needs verification or
 * following. Building the view records a tracking event, onStart sizes the window, and tapping
 * IKnow closes the dialog.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;

/**
 * 查看视频需要认证或关注的提示语
 *
 */
public class CSWatchPersonVideoTips extends CSBaseDialogFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_persional_video_tips_dialogfrag,null);
        view.findViewById(R.id.IKnow).setOnClickListener(this);
        CommonUtils.trackEvent("othersHomeP_viewVideo_needAuthOrFollower");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is derived in integer arithmetic, dividing before multiplying, so a
        // screenHeight of 1921 gives 1921 / 3 = 640, then 640 * 2 = 1280.
        setWidth(DoveboxApp.screenHeight / 3 * 2);
        setHeight(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IKnow:
                dismiss();
                break;
        }
    }
}
