package com.l99.ui.userdomain.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.l99.api.nyx.data.UserPhotoAvatar;
import com.l99.bedchat.R;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.widget.draweephotoview.OnPhotoTapListener;
import com.l99.widget.draweephotoview.PhotoDraweeView;

import java.util.List;

public class UserSpacePreviewAvatarAdapter extends PagerAdapter {

    private List<UserPhotoAvatar> avatars;
    Activity activity;
    /**
     * When true, long presses return false at once and no dialog opens.
     */
    boolean disableLongClick;
    Dialog actionDialog = null;

    public UserSpacePreviewAvatarAdapter(Activity activity, List<UserPhotoAvatar> avatars, boolean disableLongClick) {
        this.avatars = avatars;
        this.activity = activity;
        this.disableLongClick = disableLongClick;
    }

    @Override
    public int getCount() {
        return avatars != null ? avatars.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;

        view = activity.getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
        assert view != null;
        PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.image);
        final UserPhotoAvatar avatar = avatars.get(position);
        String raw = AvatarUrlBuilder.getLargeUrl(avatars.get(position).avatars_path);
        final String path = (!TextUtils.isEmpty(raw) && !raw.startsWith("http")) ? "file:///" + raw : raw;


        // replaceAll reads "bigger" as a regular expression and replaces every occurrence anywhere
        // in the URL, not only in one path segment.
        final String url = path.replaceAll("bigger", "source");
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                activity.finish();
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (disableLongClick) return false;
                actionDialog = DialogHelper.showPreviewPhotoOptions(activity, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_save:
                                ImageLoadUtils.saveImage(activity, url);
                                break;
                            case R.id.tv_report:
                                report(avatar);
                                break;
                            default:
                                return;
                        }
                        // Reached only after save or report; clicks on any other view return early
                        // and keep the dialog open.
                        actionDialog.dismiss();
                    }
                }, false);
                actionDialog.show();
                return false;
            }
        });
        ImageLoadUtils.loadPhotoWithSize(photoView, url);
        // Inserted at index 0 with the layout's own params, where the gallery pager appends with
        // match-parent params.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    final void report(UserPhotoAvatar avatar) {
        // A null avatar does nothing; the bundle sends report type 1 with the avatar id, its raw
        // path rather than the loaded URL, and the account id.
        if (avatar == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putLong("pictureId", avatar.avatars_id);
        bundle.putString("picturePath", avatar.avatars_path);
        bundle.putInt("report_type", 1);
        bundle.putLong("account_id", avatar.account_id);
        ActivityNav.startActivity(activity, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }
}
