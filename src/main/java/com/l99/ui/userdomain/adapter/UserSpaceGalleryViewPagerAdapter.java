/*
 * Pages through gallery photos full screen, inflating one view per entry and loading each entry's
 * large-size URL. Tapping a photo finishes the activity. A long press opens the preview options
 * dialog: its save button stores the large image, and its report button opens PublishReportUser
 * with the photo's ids. The dialog receives reportEnabled, so setReportEnabled must be called
 * before the long press to take effect.
 */
package com.l99.ui.userdomain.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.l99.api.nyx.data.GalleryEntity;
import com.l99.bedchat.R;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.widget.draweephotoview.OnPhotoTapListener;
import com.l99.widget.draweephotoview.PhotoDraweeView;

import java.util.List;

public class UserSpaceGalleryViewPagerAdapter extends PagerAdapter {

    private List<GalleryEntity> galleries;
    Activity activity;
    /**
     * Holds the dialog from the latest long press so that its click handler can dismiss it.
     */
    Dialog actionDialog = null;
    private boolean reportEnabled;

    public UserSpaceGalleryViewPagerAdapter(Activity activity, List<GalleryEntity> galleries) {
        this.galleries = galleries;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return galleries != null ? galleries.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changes to the list show up.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, the same object instantiateItem returns and
        // destroyItem removes.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;
        view = LayoutInflater.from(activity).inflate(R.layout.image_detail_fragment, container, false);
        PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.image);
        final GalleryEntity entity = galleries.get(position);
        // Computed once per page and shared by the loader and the save action, so both use the
        // same URL.
        final String path = AvatarUrlBuilder.getLargeUrl(entity.path);


        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                activity.finish();
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionDialog = DialogHelper.showPreviewPhotoOptions(activity, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_save:
                                ImageLoadUtils.saveImage(activity, path);
                                break;
                            case R.id.tv_report:
                                report(entity);
                                break;
                            // Clicks on any other view return early and leave the dialog open.
                            default:
                                return;
                        }
                        actionDialog.dismiss();
                    }
                }, getReportEnabled());
                actionDialog.show();
                return false;
            }
        });
        ImageLoadUtils.loadPhotoWithSize(photoView, path);

        // -1 is MATCH_PARENT for both width and height.
        container.addView(view, new LinearLayout.LayoutParams(-1, -1));
        return view;

    }

    final void report(GalleryEntity entity) {
        // A null entry does nothing; the bundle carries the photo id, the raw path rather than the
        // large URL, the owner's account id and report type 2, where the avatar pager sends 1.
        if (entity == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putLong("pictureId", entity.photoId);
        bundle.putString("picturePath", entity.path);
        bundle.putLong("account_id", entity.accountId);
        bundle.putInt("report_type", 2);
        ActivityNav.startActivity(activity, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public boolean getReportEnabled() {
        return reportEnabled;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }
}
