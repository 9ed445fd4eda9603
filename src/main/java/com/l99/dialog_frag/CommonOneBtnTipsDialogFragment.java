/*
 * Single-button tip dialog. Message, title, custom layout, confirm text and an optional target
 * view are stored by setters and only read in onCreateView, so they must be set before the view is
 * created. With a custom layoutRes the message and title are not applied; with the default layout
 * they fill the tips and title views. The confirm button, if the layout has one, closes the dialog
 * after showing the keyboard for the target view when one was given.
 */
package com.l99.dialog_frag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.text.ViewUtils;

public class CommonOneBtnTipsDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    String message;
    private String title;
    private int layoutRes;
    private View target;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title= title;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Zero means no custom layout was set.
        if(layoutRes != 0) {
            // With attachToRoot true and a non-null container, inflate returns the container
            // itself, so the later findViewById searches the whole container.
            view = inflater.inflate(layoutRes, container, true);
        }else {
            view = inflater.inflate(R.layout.dialog_frag_onebtn_tips, container, true);
            TextView textView = (TextView) view.findViewById(R.id.tips);
            TextView titleTv = (TextView) view.findViewById(com.l99.R.id.title);
            if (!TextUtils.isEmpty(message)) {
                textView.setText(message);
            }
            // An empty title leaves the title view at whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
                titleTv.setVisibility(View.VISIBLE);
            }
        }
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        // A custom layout may not contain the confirm id, so the button is optional.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
            // When a title is present, the button switches to dark text on a light rounded
            // background.
            if (!TextUtils.isEmpty(title)) {
                confirmButton.setTextColor(Color.parseColor("#333333"));
                confirmButton.setBackgroundResource(R.drawable.shape_bg_f2f2f2_corner4);
            }
            if (!TextUtils.isEmpty(confirmText)) {
                confirmButton.setText(confirmText);
            }
        }
        return view;
    }

    private TextView confirmButton;
    private String confirmText;

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the confirm id is handled; other clicks routed here are ignored.
            case R.id.confirm:
                if(target != null) {
                    ViewUtils.showKeyboard(target);
                }
                dismiss();
                break;
        }
    }

    public void setTarget(View target) {
        this.target = target;
    }
}
