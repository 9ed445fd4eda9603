/*
 * Shows the signed-in user's bound phone number in a settings row and routes taps by binding
 * state. The row layout is inflated into this RelativeLayout and filled once at construction;
 * updatePhoneText re-reads the current user when called again. A tap opens the bind dialog when no
 * number is stored and the bind-phone screen otherwise.
 */
package com.l99.diyview;

import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;

/**
 * 封装绑定手机控件
 *
 */
public class ViewBindPhone extends RelativeLayout {

    private View itemView;

    //手机号显示
    private TextView phoneNumberView;

    /**
     * Must finish setting phoneNumberView before updatePhoneText runs.
     */
    private void initView(final Context context) {

        // attachToRoot false plus addView makes the row this layout's only child.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_setting_bindphone, this, false);
        addView(itemView);

        phoneNumberView = (TextView) itemView.findViewById(R.id.phone_number);
        updatePhoneText();

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = null;
                BaseAct act = null;
                // Both the dialog and the screen need the hosting BaseAct; in any other context
                // the tap is tracked but opens nothing.
                if (context instanceof BaseAct) {
                    act = (BaseAct) context;
                    mFragmentManager = act.mFragmentManager;
                }
                // The event is tracked before the user check, so taps with no signed-in user are
                // counted too.
                CommonUtils.trackEventWithParam("手机号", "settingsP_item_click");
                NYXUser user = DoveboxApp.getInstance().getCurrentUser();
                if (user == null) {
                    return;
                }
                String phone = user.mobile_phone;

                if (TextUtils.isEmpty(phone)) {
                    if (mFragmentManager != null) {
                        DialogFragmentHelper.showFragment(mFragmentManager, BindPhoneDialogFragment.class);
                    }
                } else {
                    if (act != null) {
                        SchemeRouter.openBindPhone(act);
                    }
                }
            }
        });
    }

    public ViewBindPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void updatePhoneText() {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.mobile_phone)) {
            phoneNumberView.setText(user.mobile_phone);
        } else {
            // Covers both a missing user and an empty number.
            phoneNumberView.setText("未绑定");
        }
    }

}
