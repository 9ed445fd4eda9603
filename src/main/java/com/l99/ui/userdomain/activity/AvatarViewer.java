/*
 * Shows a user's avatar photos full screen in a swipeable pager on a black status bar, with the
 * header hidden and an "n/total" counter. The avatar list, owner flag, account id and start index
 * are read from the launching intent's extras. The list is the state that the adapter, the counter
 * and the server callbacks all share: callbacks edit it in place and then refresh the adapter. On
 * finish the list, possibly changed, and the current index go back to the caller as an OK result.
 */
package com.l99.ui.userdomain.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.PhotoAvatarResponse;
import com.l99.api.nyx.data.UserPhotoAvatar;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.ui.userdomain.adapter.UserSpacePreviewAvatarAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.photoview.HackyViewPager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AvatarViewer extends BaseAct implements ViewPager.OnPageChangeListener {

    /**
     * 头像控件
     */
    private HackyViewPager viewPager;

    /**
     * 当前位置
     */
    private int position;

    /**
     * Built over the same avatars list, so any change to that list must be followed by
     * notifyDataSetChanged() before the pager shows it.
     */
    private PagerAdapter adapter;
    /**
     * Backing list shared with the adapter; it is final so that the adapter's reference stays
     * valid while items are added or removed.
     */
    private final ArrayList<UserPhotoAvatar> avatars    = new ArrayList<>();
    /**
     * Taken from the "isMyselfSpace" extra and passed to the adapter, which decides how pages
     * render for the owner.
     */
    private boolean isMyselfSpace;
    private long pendingAvatarId = 0L;
    private TextView positionText;
    /**
     * Owner of the avatars, read from the "account_id" extra.
     */
    private long accountId;

    /**
     * Builds the content view, copies the extras into the fields, and then binds the pager at the
     * requested start index.
     */
    @Override
    protected View getContainerView() {
        StatusBarUtil.setStatusBarColor(this, ActivityCompat.getColor(this, R.color.black));
        View view = getLayoutInflater().inflate(R.layout.layout_avatars_viewer, null);
        viewPager = (HackyViewPager) view.findViewById(R.id.viewpager);
        positionText = (TextView) view.findViewById(R.id.position);
        viewPager.setOnPageChangeListener(this);

        // With no extras the list stays empty and position stays 0.
        Bundle bundle = getIntent().getExtras();
        if (getIntent() != null && bundle != null) {
            avatars.clear();
            final ArrayList<UserPhotoAvatar> avatarList = (ArrayList<UserPhotoAvatar>) bundle.getSerializable("avatars");
            if (avatarList != null && !avatarList.isEmpty()) {
                avatars.addAll(avatarList);
            }

            isMyselfSpace = bundle.getBoolean("isMyselfSpace");
            accountId = bundle.getLong("account_id");
            position = bundle.getInt("position");
        }

        adapter = new UserSpacePreviewAvatarAdapter(this, avatars, isMyselfSpace);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        // The counter is shown only when there is more than one page; for example, start index 2
        // of 5 avatars shows "3/5". With one page it is left as the layout defines it.
        if (adapter.getCount() > 1) {
            positionText.setVisibility(View.VISIBLE);
            positionText.setText((1 + position) + "/" + adapter.getCount());
        }

        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView topView) {
        topView.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Stores the shown index so that finish() and the delete path act on the page the user sees,
     * and shows the counter even when it was hidden at start; selecting index 0 of 3 shows "1/3".
     */
    @Override
    public void onPageSelected(int position) {
        this.position = position;
        if (adapter != null && adapter.getCount() > 0) {
            if (positionText.getVisibility() != View.VISIBLE) {
                positionText.setVisibility(View.VISIBLE);
            }

            positionText.setText((1 + this.position) + "/" + adapter.getCount());
        }
    }

    /**
     * 更新头像 -1 代表 取消 当前头像 ，选择其他头像为 首选头像
     */
    private void updateAvatarAt(int position) {
        if (avatars.size() < 1 || avatars.size() <= position) {
            return;
        }

        if (position == -1) {
            position = this.position + 1;
        }

        if (avatars.size() > position) {
            UserPhotoAvatar photo = avatars.get(position);
            updateAvatar(photo.avatars_id, "", false);
        }
    }

    private void delete() {
        DialogHelper.showConfirmCancelDialog(this, null, "确认删除当前头像？", 0, new ConfirmListener2() {
            @Override
            public void confirmListener() {
                if(avatars.size() < 2) {
                    ToastUtil.showToast(R.string.just_only_photos);
                    return;
                }
                pendingAvatarId = avatars.get(position).avatars_id;
                ApiClient.getInstance()
                        .deleteAvatar(pendingAvatarId)
                        .enqueue(new BaseApiCallback<PhotoAvatarResponse>() {
                            @Override
                            public void onResponse(Call<PhotoAvatarResponse> call, Response<PhotoAvatarResponse> response) {
                                onAvatarDeleted(response.body());
                            }
                        });
                return;
            }
        }, null);
    }

    private void report() {
        if (avatars.isEmpty()) return;
        Bundle bundle = new Bundle();
        bundle.putLong("pictureId", avatars.get(position)
                .avatars_id);
        bundle.putString("picturePath", avatars.get(position)
                .avatars_path);
        bundle.putInt("report_type", 1);
        bundle.putLong("account_id", accountId);
        ActivityNav.startActivity(this, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    private void updateAvatar(long avatarId, String imagePath, boolean mainFlag) {
        ApiClient.getInstance()
                .updateAvatar(avatarId, imagePath, mainFlag)
                .enqueue(new BaseApiCallback<PhotoAvatarResponse>() {
                    @Override
                    public void onResponse(Call<PhotoAvatarResponse> call, Response<PhotoAvatarResponse> response) {
                        onAvatarUploaded(response.body());
                    }
                });
    }

    /**
     * Handles a successful update by making the returned photo the only main avatar: every
     * existing entry loses main_flag, and the new one is inserted at index 0 with main_flag true
     * and default_flag false.
     */
    private void onAvatarUploaded(PhotoAvatarResponse response) {
        if (response != null && response.data != null && response.isSuccess()) {
            UserPhotoAvatar photo = response.data;
            photo.default_flag = false;
            photo.main_flag = true;

            for (int i = 0; i < avatars.size(); i++) {
                avatars.get(i).main_flag = false;
            }

            avatars.add(0, photo);
            adapter.notifyDataSetChanged();
            // Jumps to the new photo, which is now at the front.
            viewPager.setCurrentItem(0);
            positionText.setText((1 + position) + "/" + adapter.getCount());
            // Keeps the cached current user's photo path in step with the new main avatar.
            updateUserPhotoPath(photo.avatars_path);
            ToastUtil.showToast("");
            // App-wide broadcast so that other screens listening for "action_refill_avatar" can
            // reload the avatar.
            DoveboxApp.getInstance()
                    .sendBroadcast(new Intent("action_refill_avatar"));
        }

        return;
    }

    /**
     * Writes the path into the cached current user and stores that user back; with no logged-in
     * user nothing changes.
     */
    private void updateUserPhotoPath(String photo_path) {
        NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentUser.photo_path = photo_path;
            DoveboxApp.getInstance().setCurrentUser(currentUser);
        }
    }

    /**
     * Ignores null, empty or unsuccessful responses, and an index that no longer fits the list.
     */
    private void onAvatarDeleted(PhotoAvatarResponse response) {
        if (response == null || response.data == null || !response.isSuccess() || avatars.size() <= position) {
            return;
        }

        if (avatars.get(position).main_flag) {
            updateAvatarAt(-1);
        }

        avatars.remove(viewPager.getCurrentItem());
        adapter.notifyDataSetChanged();
        positionText.setText((position + 1) + "/" + adapter.getCount());

        // When the list becomes empty the viewer closes, and finish() returns the empty list to
        // the caller.
        if (avatars.isEmpty()) {
            finish();
        }

        ToastUtil.showToast("");
    }

    /**
     * Back presses also pass through here, so the caller gets the avatar list and last index
     * however the screen is closed.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // The ArrayList is sent as a Serializable extra, under the same "avatars" key the screen
        // reads on start.
        intent.putExtra("avatars", avatars);
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        // Runs after super.finish() so that the fade replaces the default exit animation.
        overridePendingTransition(com.l99.R.anim.fade_in, com.l99.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
