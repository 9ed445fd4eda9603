/*
 * Row view that opens a BedUser's space on tap and shows a toast on long press. A tap does nothing
 * unless the viewer is signed in and the user has a positive account id.
 */
package com.l99.ui.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.api.nyx.data.BedUser;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.text.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.login.Login;
import com.l99.widget.ToastUtil;

public class UserItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener{

    private BedUser user;
    private Context context;

    public UserItem(Context context) {
        this(context, null);
    }

    public UserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Repeat taps are ignored. With no signed-in viewer, the login activity is started with an
     * extra argument of 1 instead.
     */
    public void onClick(View view){
        if (CommonUtils.isRepeatTapOne()) {
            return;
        }
        Activity activity = (Activity) context;
        if(DoveboxApp.getInstance().getCurrentUser() == null){
            ActivityNav.startActivity(activity, Login.class, 1, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            return;
        }
        // A null user or a non-positive account id is skipped silently.
        if (user != null) {
            long account_id = user.account_id;
            if(account_id > 0) {
                Navigator.openUserSpace(activity, account_id);
            }
        }
    }

    /**
     * Returning true marks the long press as consumed.
     */
    public boolean onLongClick(View v){
        ToastUtil.show("long clicked 333");
        return true;
    }
}
