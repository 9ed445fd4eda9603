/*
 * Notice dialog that BindPhoneDialogFragment shows when a code response reports code type 2. Its
 * IKnow button only dismisses, and its contact button calls CommonUtils.openQqChat before
 * dismissing.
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

public class AudioCodeDialogFrag extends CSBaseDialogFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_code_dialogfrag,null);
        view.findViewById(R.id.IKnow).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is set on each start to two thirds of the screen, dividing first: a 1000px screen
        // gives 333 * 2 = 666.
        setWidth(DoveboxApp.screenWidth/3 *2);
        setOffsetY(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IKnow:
                dismiss();
                break;
            case R.id.contact:
                CommonUtils.openQqChat(getActivity());
                dismiss();
                break;
        }
    }
}
