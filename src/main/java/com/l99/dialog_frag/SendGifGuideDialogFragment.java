/*
 * Guide dialog that shows a fixed gift image with a close button and a send button. Callers set
 * the target user and an optional source before showing it. Showing it writes a preference flag
 * for the logged-in account. The send button dismisses the dialog, opens the gift screen for that
 * user and logs a click event whose name depends on whether a source was set.
 */
package com.l99.dialog_frag;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;

public class SendGifGuideDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private String source; // 区别从哪里过来_推荐页/对方的主页
    private NYXUser user;
    private SimpleDraweeView gifView;

    public void setSource(String source) {
        this.source = source;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_sendgifguide_dialogfragment, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(final View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        gifView = (SimpleDraweeView) view.findViewById(R.id.gifPic);
        ImageLoader.displayGiftImage(gifView, "127.png");
        view.findViewById(R.id.sendGif).setOnClickListener(this);
    }

    public void setUser(NYXUser user) {
        this.user = user;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        NYXUser current_user = DoveboxApp.getInstance().getCurrentUser();
        // The flag key joins the current account id with a fixed suffix when source is empty, or
        // with source itself otherwise; account 42 with source "home" gives "42home". With no
        // current user nothing is written.
        if (current_user != null) {
            SpHelper.putBoolean(
                    TextUtils.isEmpty(source) ? (current_user.account_id + "has_showed_focus_sendgif_guide") : (current_user.account_id + source),
                    true);
            SpHelper.commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;

            case R.id.sendGif:
                dismiss();
                // Without a user set, the send button only dismisses, with no navigation and no
                // tracking.
                if (user != null) {
                    Navigator.openGiftAccost(activity,
                            user.account_id,
                            user.long_no,
                            user.photo_path,
                            user.name,
                            user.vip_flag,
                            user.vip_type, false);
                    // An empty source picks the recommend-page event, and any other source picks
                    // the home-page event.
                    if (TextUtils.isEmpty(source)) {
                        CommonUtils.trackEvent("recommendP_flowerGuide_click");
                    } else {
                        CommonUtils.trackEventWithParam("客", "othersHomeP_flowerGuide_click");
                    }
                }

                break;
        }
    }
}
