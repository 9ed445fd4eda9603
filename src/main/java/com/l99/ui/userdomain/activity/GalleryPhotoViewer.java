/*
 * Shows a full-screen pager over the gallery photos passed in the intent, with an "n/total"
 * counter. Non-VIP users arriving from a user space see at most the first three photos. For
 * someone else's space, dragging at the third page brings up a dialog offering membership. The
 * "position" extra sets the starting page. The position field then tracks the selected page, and
 * onPageScrolled reads it to decide when to show that dialog.
 */
package com.l99.ui.userdomain.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.GalleryEntity;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.ActivityNav;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.userdomain.adapter.UserSpaceGalleryViewPagerAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.photoview.HackyViewPager;

import java.util.ArrayList;

public class GalleryPhotoViewer extends BaseAct implements ViewPager.OnPageChangeListener {
    private HackyViewPager viewPager;
    private TextView positionView;
    private UserSpaceGalleryViewPagerAdapter adapter;
    private ArrayList<GalleryEntity> photos;
    private int position;
    private boolean isMyselfSpace = false;
    private boolean isFromUserSpace = false;
    /**
     * Read once, when the activity object is created, from the current user's vip_flag; only the
     * value 1 counts as VIP.
     */
    private boolean isVip = DoveboxApp.getInstance().getCurrentUser().vip_flag == 1;
    private int lastPageIndex = 0;
    /**
     * Created lazily on the first trigger and reused afterwards.
     */
    private Dialog vipDialog;
    /**
     * True only while the user is actively dragging, so the dialog is tied to a user swipe.
     */
    private boolean isScrolling=false;

    @Override
    protected View getContainerView() {
        StatusBarUtil.setStatusBarColor(this, ActivityCompat.getColor(this, R.color.black));
        View view = getLayoutInflater().inflate(R.layout.layout_avatars_viewer, null);
        viewPager = (HackyViewPager) view.findViewById(R.id.viewpager);
        positionView = (TextView) view.findViewById(R.id.position);
        viewPager.setOnPageChangeListener(this);
        Bundle extras = getIntent().getExtras();
        if (getIntent() != null && extras != null) {
            photos = (ArrayList<GalleryEntity>) extras.getSerializable("photos");
            isMyselfSpace = extras.getBoolean("isMyselfSpace");
            isFromUserSpace = extras.getBoolean("isFromUserSpace");
            position = extras.getInt("position");
        }
        // A missing extra yields an empty pager rather than a null list.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        if (isVip) {
            adapter = new UserSpaceGalleryViewPagerAdapter(this, photos);
        } else if (isFromUserSpace && photos.size() > 3) {
            adapter = new UserSpaceGalleryViewPagerAdapter(this, photos.subList(0, 3));
        } else
            adapter = new UserSpaceGalleryViewPagerAdapter(this, photos);
        adapter.setReportEnabled(isMyselfSpace);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        // The counter is made visible here only for more than one page opened from a user space;
        // onPageSelected later shows it for any non-empty list.
        if (adapter.getCount() > 1 && isFromUserSpace) {
            positionView.setVisibility(View.VISIBLE);
            positionView.setText(position + 1 + "/" + adapter.getCount());
        }
        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView tv_title_top) {
        tv_title_top.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Asks the parent not to intercept touches on every scroll-state change, keeping swipes
        // inside the pager.
        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        isScrolling =state==ViewPager.SCROLL_STATE_DRAGGING;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires only for a non-VIP user viewing another user's space from a user space who is
        // dragging while resting exactly on the third page (index 2), that is, trying to swipe
        // past the three-photo limit.
        if (!isMyselfSpace && isScrolling && (isFromUserSpace) && (position == 2) && positionOffset == 0 && (positionOffsetPixels == 0) && isFromUserSpace && (this.position == 2) && !isVip) {
            if (vipDialog == null) {
                vipDialog = DialogHelper.showIconTwoButtonDialog(this,
                        getString(R.string.remind),
                        "3张照片太少啦，会员可以无限查看哟~",
                        "开通会员",
                        new ConfirmListener2() {
                            @Override
                            public void confirmListener() {
                                vipDialog.dismiss();
                                ActivityNav.startActivity(GalleryPhotoViewer.this, VIPCenterAct.class, null,
                                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                            }
                        }, null);
            }
            // The dialog is reused, so this only avoids calling show while it is already open.
            if (!vipDialog.isShowing())
                vipDialog.show();
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        if (adapter != null && adapter.getCount() > 0) {
            if (positionView.getVisibility() != View.VISIBLE)
                positionView.setVisibility(View.VISIBLE);
            // Pages are zero-based, so index 2 of 3 pages shows "3/3".
            positionView.setText(this.position + 1 + "/" + adapter.getCount());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade; onBackPressed also goes through here.
        overridePendingTransition(com.l99.R.anim.fade_in, com.l99.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
