/*
 * Dialog with content text, one confirm button and a close button, fixed at 300 by 170 dp and not
 * cancelable. Content and confirm text can be set before or after the view exists: the setters
 * store the value and update the view if it has been created, and initViews applies any stored
 * value. Close and confirm both dismiss first, then call onCancelClick or onConfirmClick when a
 * listener is set.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.image2.DensityUtils;
import com.l99.interfaces.DialogClickListener;

public class OneCommonBtnWithCloseBtnDialogFrag extends CSBaseDialogFragment implements View.OnClickListener {

    private TextView confirmButton;
    private TextView contentView;

    private DialogClickListener listener;
    private CharSequence contentText;
    private CharSequence confirmText;

    public void setContent(CharSequence content) {
        contentText = content;
        // An empty value is stored but not shown, so the view keeps its previous text.
        if(!TextUtils.isEmpty(contentText) && contentView != null){
            contentView.setText(contentText);
        }
    }

    public void setConfirmText(CharSequence confirmText){
        this.confirmText=confirmText;
        if(!TextUtils.isEmpty(confirmText)&& confirmButton != null){
            confirmButton.setText(confirmText);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the size comes from onStart instead.
        View view = inflater.inflate(R.layout.layout_to_centertask_unlocked_hall, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        contentView = (TextView) view.findViewById(R.id.content);
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        // The close button reports through onCancelClick, the same path a cancel button would use.
        view.findViewById(R.id.close).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirmText)){
            confirmButton.setText(confirmText);
        }
        if(!TextUtils.isEmpty(contentText)){
            contentView.setText(contentText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                dismiss();
                if(listener != null){
                    listener.onCancelClick();
                }
                break;
            case R.id.confirm:
                dismiss();
                if(listener != null){
                    listener.onConfirmClick();
                }
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside taps will not close it, so only the two buttons dismiss it.
        setCancelable(false);
        // dp values are converted with the application context, e.g. 300dp at a density of 3 is
        // 900px.
        int width = DensityUtils.dp2px(DoveboxApp.appContext, 300);
        int height = DensityUtils.dp2px(DoveboxApp.appContext, 170);
        setWidth(width);
        setHeight(height);
    }
}
