/*
 * Binds moment feed items, which are Dashboard objects, into rows for a CommonAdapter. convert
 * passes each item to bindDashboard, which fills the author header, the relative time and a media
 * grid, then either a photo-upload layout or the full text-with-actions layout. Media takes one of
 * three paths: a video shown as one thumbnail, a list of images, or a single dashboard image; all
 * three end in setupGrid, which caches the cell size and spacing. Clicks open a user's space, the
 * gallery, the detail screen, or the detail with reply flagged. The like button calls the API and,
 * on success, updates both the item and the button.
 */
package com.l99.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.account.PhoneBindHelper;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.image2.NineGridHelper;
import com.l99.bedutils.text.NumberFormatUtils;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.contant.LinkTextParser;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;
import com.l99.ui.userdomain.activity.UserGalleryActivity;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Items in the inherited mDatas list are Dashboard objects; convert and the click handlers cast
 * them to Dashboard.
 */
public class MomentAdapter extends CommonAdapter {

    /**
     * Nine-grid cell size in pixels; setupGrid computes it on first use and reuses it after that.
     */
    private int mGridSize;
    /**
     * Spacing passed to the grid; while it is 0, setupGrid copies mGridSize into it.
     */
    private int mGridSpacing;

    public MomentAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    /**
     * Typed step between convert and bindDashboard.
     */
    protected void bindItem(ViewHolder viewHolder, Dashboard item, int position) {
        bindDashboard(viewHolder, item, position);
    }

    private void bindDashboard(ViewHolder viewHolder, Dashboard item, int position) {
        final Dashboard dashboard = item;
        // A value of 0 means the item is not being sent. bindPhotoUpload and bindFullContent wire
        // their click listeners only for that value.
        int sendingStatus = dashboard.sendingStatus;
        AvatarDressView avatarDressView = viewHolder.getView(R.id.avatarView);
        EmojiconTextView name = viewHolder.getView(R.id.name);
        TextView time = viewHolder.getView(com.l99.R.id.time);
        TextView genderText = viewHolder.getView(R.id.gender);

        NYXUser account = dashboard.account;
        // Without an author, the header is reset: a fixed resource avatar, no pendant,
        // certification 0, no avatar click, empty name, and the VIP, gender and official badges
        // hidden. Each of these views is set so that a recycled row shows none of the previous
        // author.
        if (account == null) {

            avatarDressView.loadAvatar("res:///2131232694").loadPendantPic(null).setCertifLevel(0);
            avatarDressView.setOnClickListener(null);

            name.setText("");
            name.setTextColor(ActivityCompat.getColor(mContext, R.color.header_title_color));
            viewHolder.getView(R.id.ll_vip).setVisibility(View.GONE);
            genderText.setVisibility(View.GONE);

            viewHolder.getView(R.id.iv_office).setVisibility(View.GONE);
            time.setText("");

        } else {

            genderText.setVisibility(View.VISIBLE);
            // The avatar is loaded at 36dp in pixels, with the pendant and certification level
            // chained on the same view.
            avatarDressView.loadAvatarWithSize(account.photo_path, com.l99.bedutils.text.CommonUtils.dpToPx(36f)).loadPendantPic(account.getPendantPath()).setCertifLevel(account.getCertif());
            if (account != null) {

                CommonUtils.setTextOrDefault(name, account.name, account.getRemarkName());
                CommonUtils.setVipTextColor(account.vip_flag, name);
                // Official accounts show only the office badge; the gender/age and VIP views are
                // hidden.
                if (AppConfigManager.isOfficialId(dashboard.account_id)) {//官方账号

                    genderText.setVisibility(View.GONE);
                    viewHolder.getView(R.id.ll_vip).setVisibility(View.GONE);
                    viewHolder.getView(R.id.iv_office).setVisibility(View.VISIBLE);

                } else {

                    viewHolder.getView(R.id.iv_office).setVisibility(View.GONE);
                    genderText.setVisibility(View.VISIBLE);

                    // Age is turned into a String because an int passed to setText would be read
                    // as a resource id.
                    genderText.setText(account.age + "");
                    // gender 0 gets the female background and icon; any other value gets the male
                    // ones.
                    if (account.gender == 0) {//女

                        genderText.setBackgroundResource(R.drawable.universal_female_background);
                        Drawable drawable = ActivityCompat.getDrawable(mContext, R.drawable.female_36);
                        // setCompoundDrawables draws nothing without bounds, so they are set to
                        // the drawable's minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        genderText.setCompoundDrawables(drawable, null, null, null);

                    } else {//男

                        genderText.setBackgroundResource(R.drawable.universal_male_background);
                        Drawable drawable = ActivityCompat.getDrawable(mContext, R.drawable.male_36);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        genderText.setCompoundDrawables(drawable, null, null, null);

                    }

                    // The ll_vip view is a CSTagView, filled from the account's VIP level, flag
                    // and type.
                    CSTagView genderageTxt = viewHolder.getView(R.id.ll_vip);
                    genderageTxt.setVipInfo(account.getVipLevel(), account.vip_flag, account.vip_type);

                }

                // The listener captures the account bound in this pass, so it opens this row's
                // author.
                avatarDressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonUtils.trackEvent("momentP_avatar_click");
                        Navigator.openUserSpace((Activity) mContext, account.account_id);
                    }
                });

            }
        }

        // time ago
        bindTime(viewHolder, dashboard.dashboard_time);

        // photos
        int dashboardType = dashboard.dashboard_type;
        // A video takes priority over images. Its thumbnail and file paths get the chat image and
        // video prefixes, and the video path travels with the single grid cell as its tag.
        if (dashboard.user_video != null && !TextUtils.isEmpty(dashboard.user_video.url)) {//有视频

            String photoUrl = dashboard.user_video.icon;
            String imageUrl = PathUtil.getChatImgPrefix() + photoUrl;
            String videoUrl = PathUtil.getChatVideoPrefix() + dashboard.user_video.url;
            bindSingleMedia(imageUrl, videoUrl, dashboardType, dashboard, viewHolder);

        } else {//无视频

            // Without a video, a non-empty image list is used; otherwise dashboard_image is tried
            // as a single image, which can end with the grid hidden.
            if (dashboard.text_images != null && dashboard.text_images.size() > 0) {//有图片

                bindImageList(dashboard.text_images, dashboardType, dashboard, viewHolder);

            } else {//无图片

                bindSingleMedia(dashboard.dashboard_image, null, dashboardType, dashboard, viewHolder);

            }

        }

        // Type 110 gets the photo-upload layout; every other type gets the full layout with reply
        // and like.
        if (dashboardType == 110) {//上传照片

            bindPhotoUpload(viewHolder, dashboard, sendingStatus);

        } else {

            bindFullContent(viewHolder, position, dashboard, sendingStatus);

        }

    }

    /**
     * Bind single photo/video
     *
     * @param url     image url
     * @param videoId video url, only set when there is a video
     */
    private void bindSingleMedia(String url, String videoId, int dashboardType, Dashboard dashboard, ViewHolder viewHolder) {

        NineGridlayout photoContainer = viewHolder.getView(R.id.nine_grid);
        //Get single image url.
        List<String> imageList = new ArrayList<>();
        // Only types 10 and 110 show a single image, and for 110 the path first goes through
        // extractImagePath. Any other type, or an empty url, hides the grid: type 10 with a url
        // shows one cell, while type 20 with the same url shows none.
        if (!TextUtils.isEmpty(url) && dashboardType == 10) {
            imageList.add(url);
            photoContainer.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(url) && dashboardType == 110) {
            imageList.add(NineGridHelper.extractImagePath(url));
            photoContainer.setVisibility(View.VISIBLE);
        } else {
            photoContainer.setVisibility(View.GONE);
        }

        List<ImageInfo> imageInfoList = new ArrayList<>();
        // An ImageInfo is built only when there is an image; its tag holds the video path, or null
        // for a still image.
        if (imageList.size() > 0) {
            ImageInfo imageInfo = new ImageInfo(imageList.get(0), dashboard.dashboard_id, dashboard.account_id, dashboardType);
            imageInfo.tag = videoId;
            imageInfoList.add(imageInfo);
        }

        // Set nine-grid
        setupGrid(photoContainer, imageInfoList);
    }

    /**
     * Item contains image list.
     */
    private void bindImageList(List<String> rawImageList, int dashboardType, Dashboard dashboard, ViewHolder viewHolder) {

        NineGridlayout photoContainer = viewHolder.getView(R.id.nine_grid);

        // Container must be visible.
        photoContainer.setVisibility(View.VISIBLE);

        // For a photo-upload item with exactly one image, the entry is replaced by its extracted
        // path. The list passed in is dashboard.text_images itself, so the item's own list
        // changes.
        if (dashboardType == 110 && rawImageList.size() == 1) {
            String url = NineGridHelper.extractImagePath(rawImageList.get(0));
            rawImageList.clear();
            rawImageList.add(url);
        }

        List<ImageInfo> imageInfoList = new ArrayList<>();
        // One ImageInfo per image, in order, each carrying the dashboard id, author id and type;
        // no video tag is set on this path.
        for (int i = 0, imageCount = rawImageList.size(); i < imageCount; i++) {
            ImageInfo imageInfo = new ImageInfo(rawImageList.get(i), dashboard.dashboard_id, dashboard.account_id, dashboardType);
            imageInfoList.add(imageInfo);
        }
        setupGrid(photoContainer, imageInfoList);
    }

    /**
     * Set nine-grid container, such as image size and space.
     */
    private void setupGrid(NineGridlayout photoContainer, List<ImageInfo> imageInfoList) {
        // The calcItemWidth(24) result is cached; a result of 0 would be computed again on the
        // next call.
        if (mGridSize == 0) {
            mGridSize = NineGridHelper.calcItemWidth(24);
        }

        if (mGridSpacing == 0) {
            mGridSpacing = mGridSize;
        }
        // Set nine-grid
        NineGridHelper.bindNineGrid(mContext, photoContainer, imageInfoList, mGridSpacing, mGridSize);
    }

    /**
     * Bind time ago to user name.
     */
    private void bindTime(ViewHolder viewHolder, String dashboardTime) {
        TextView nameTime = viewHolder.getView(com.l99.R.id.time);
        nameTime.setVisibility(View.VISIBLE);
        // A null or empty time shows the fixed just-now text and skips formatting.
        if (TextUtils.isEmpty(dashboardTime)) {
            nameTime.setText("刚刚");
            return;
        }

        String timeAgo = com.l99.image2.CommonUtils.formatTimeAgo(mContext, dashboardTime);
        nameTime.setText(timeAgo);

    }

    /**
     * Bind photo upload item.
     */
    private void bindPhotoUpload(ViewHolder viewHolder, final Dashboard dashboard, final int position) {

        EmojiconTextView contentText = viewHolder.getView(R.id.sub_content);
        EmojiconTextView titleText = viewHolder.getView(com.l99.R.id.title);
        TextView likeButton = viewHolder.getView(R.id.rl_btn_good);

        TextView replyButton = viewHolder.getView(R.id.rl_btn_reply);
        // Upload items have no reply, like or title. The content line shows a fixed message in the
        // header colour.
        replyButton.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);

        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        contentText.setTextColor(ActivityCompat.getColor(mContext, R.color.header_title_color));

        contentText.setText("我上传了新照片");
        // Tapping the message opens the author's gallery whatever the sending status.
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.trackEvent("momentP_pic_click");
                openSpace(dashboard);
            }
        });

        View container = viewHolder.itemView;
        //Item opens the user space only when it is not being sent.
        if (position == 0) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSpace(dashboard);
                }
            });
        } else {
            container.setOnClickListener(null);
        }
    }

    /**
     * Open the user's photo gallery.
     */
    protected void openSpace(Dashboard dashboard) {
        Bundle bundle = new Bundle();
        // isMyselfSpace is true only when a user is signed in and that user's account id equals
        // the item's author id.
        bundle.putBoolean("isMyselfSpace", DoveboxApp.getInstance().currentUser != null && DoveboxApp.getInstance().currentUser.account_id == dashboard.account_id);
        bundle.putLong("accountId", dashboard.account_id);
        // mContext must be an Activity for this cast.
        ActivityNav.startActivity((Activity) mContext, UserGalleryActivity.class, bundle, 105, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

    }

    /**
     * Item contains context and other user rights, such as reply and like.
     */
    private void bindFullContent(ViewHolder viewHolder, final int position, final Dashboard dashboard, int sendingStatus) {

        EmojiconTextView contentText = viewHolder.getView(R.id.sub_content);
        EmojiconTextView titleText = viewHolder.getView(com.l99.R.id.title);
        TextView likeButton = viewHolder.getView(R.id.rl_btn_good);
        TextView replyButton = viewHolder.getView(R.id.rl_btn_reply);

        // Reply and like are made visible on every bind because upload items hide them in the same
        // recycled views.
        replyButton.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);

        // Only an item with status 0 opens the detail on a row tap; an item still sending gets no
        // row listener.
        if (sendingStatus == 0) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(position);
                }
            });
        } else {
            viewHolder.itemView.setOnClickListener(null);
        }

        if (!TextUtils.isEmpty(dashboard.dashboard_title)) {
            titleText.setText(SmileUtils.getSmiledText(mContext, dashboard.dashboard_title, 0.6f), TextView.BufferType.NORMAL);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        // Content is limited to two lines when the item has images and five otherwise, both ending
        // in an ellipsis.
        if (dashboard.text_images != null && dashboard.text_images.size() > 0) {
            contentText.setMaxLines(2);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            contentText.setMaxLines(5);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Content that is empty, or empty after LinkTextParser cleans it, leaves the view visible
        // with empty text at size 1, so it takes almost no height.
        if (!TextUtils.isEmpty(dashboard.dashboard_content)) {
            contentText.setVisibility(View.VISIBLE);
            String result = LinkTextParser.cleanText(dashboard.dashboard_content);
            if (!TextUtils.isEmpty(result)) {
                contentText.setTextSize(16);
                contentText.setText(SmileUtils.getSmiledText(mContext, result, 0.6f), TextView.BufferType.SPANNABLE);
            } else {
                contentText.setTextSize(1);
                contentText.setText("");
            }

        } else {
            contentText.setTextSize(1);
            contentText.setText("");
            contentText.setVisibility(View.VISIBLE);
        }
        // The listener is cleared first and set again below only when status is 0.
        contentText.setOnClickListener(null);

        // 显示回复
        if (sendingStatus == 0) { // No sending
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(position);
                }
            });

            // The count shows as formatted text when above 0 and as blank text at 0.
            int commentNum = dashboard.comment_num;
            replyButton.setText(commentNum > 0 ? NumberFormatUtils.formatTenThousand(commentNum, 1, false) : "");
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A signed-in user with gag_flag set gets a toast and no reply. Otherwise the
                    // tap is tracked, and the phone-binding check can still stop it before the
                    // detail opens with reply flagged.
                    if (DoveboxApp.getInstance().getCurrentUser() != null && DoveboxApp.getInstance().getCurrentUser().gag_flag) {
                        ToastUtil.show(mContext.getResources().getString(R.string.forbid_talk));
                        return;
                    }

                    CommonUtils.trackEvent("momentP_comment_click");
                    if (!PhoneBindHelper.isPhoneBound(((Activity) mContext).getFragmentManager())) {
                        return;
                    }
                    openComment(dashboard, position);

                }
            });

        } else {
            contentText.setOnClickListener(null);
        }

        // 显示喜欢
        int likeCount = dashboard.like_num;
        // The like count is shown the same way as the reply count.
        likeButton.setText(likeCount > 0 ? NumberFormatUtils.formatTenThousand(likeCount, 1, false) : "");
        // A liked item gets the filled heart and a non-clickable button; an unliked item gets the
        // empty heart.
        if (dashboard.like_flag) { // 已Like
            Drawable d = ActivityCompat.getDrawable(mContext, R.drawable.icon_love_p);
            // Set the bounds of the drawable manually
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            // Set the drawable as left compound drawable
            likeButton.setCompoundDrawables(d, null, null, null);
            likeButton.setClickable(false);

        } else { // 还没Like
            Drawable d = ActivityCompat.getDrawable(mContext, R.drawable.icon_love_n);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            likeButton.setCompoundDrawables(d, null, null, null);

        }

        if (sendingStatus == 0) {
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) { // Like
                    // Quick repeated taps are dropped by isRepeatTapOne.
                    if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                        return;
                    }

                    CommonUtils.trackEvent("momentP_like_click");
                    // The item is read again from mDatas at tap time using the bound position, and
                    // nothing is sent if it is already liked.
                    Dashboard dashboard = ((Dashboard) mDatas.get(position));

                    if (dashboard.like_flag == true) {//已Like
                        return;
                    }
                    if (mContext != null) {
                        // The request sends the dashboard and author ids as strings; the callback
                        // passes the body, the tapped view and the item on to onLikeSuccess.
                        ApiClient.getInstance().likeDashboard(String.valueOf(dashboard.dashboard_id), String.valueOf(dashboard.account_id)).enqueue(new BaseApiCallback<Response>() {
                            @Override
                            public void onResponse(Call<Response> call, retrofit2.Response<Response> response1) {
                                onLikeSuccess(response1.body(), v, dashboard);
                            }
                        });
                    }
                }
            });
        } else {
            likeButton.setOnClickListener(null);
        }
    }

    private void openDetail(int position) {
        // Returns without doing anything when there is no data or the position is past the end,
        // for example after the list has shrunk.
        if (mDatas == null || position >= mDatas.size()) {
            return;
        }

        CommonUtils.trackEvent("momentP_item_click");
        Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", ((Dashboard) mDatas.get(position)).dashboard_id);
        bundle.putInt("from_where", ListConstants.typeSecond);
        bundle.putInt("item_index", position);
        // Author name and avatar are added only when the item has an account; the title is always
        // put, even if it is null.
        if (((Dashboard) mDatas.get(position)).account != null) {
            bundle.putString("dashboard_account_name", ((Dashboard) mDatas.get(position)).account.name);
            bundle.putString("dashboard_account_avatar", ((Dashboard) mDatas.get(position)).account.photo_path);
        }
        bundle.putString("dashboard_title", ((Dashboard) mDatas.get(position)).dashboard_title);
        launchDetail(bundle);
    }

    private void launchDetail(Bundle bundle) {
        // key_from 3 is added to every bundle, from openDetail and openComment alike, before
        // DashboardContent is started.
        bundle.putInt("key_from", 3);
        ActivityNav.startActivity((Activity) mContext, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    // Like success; dashboard is the item whose like button was tapped.
    private void onLikeSuccess(Response result, View view, Dashboard dashboard) {
        // State changes only when the call succeeded and returned data. The item is marked liked
        // and its count goes up by one, for example from 9 to 10. The tapped view is made
        // non-clickable and shows the filled heart and the new count. A failed result shows its
        // message as a toast, and a null body does nothing.
        if (result != null && result.isSuccess()) {
            if (result.data != null) {
                dashboard.like_flag = true;
                dashboard.like_num++;

                view.setClickable(false);
                Drawable d = ActivityCompat.getDrawable(mContext, R.drawable.icon_love_p);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

                // The view is the like TextView, since only the like listener calls this method.
                TextView likeButton = (TextView) view;
                likeButton.setCompoundDrawables(d, null, null, null);

                String formatTenThousand = NumberFormatUtils.formatTenThousand(dashboard.like_num, 1, false);
                likeButton.setText(formatTenThousand);
            }
        } else if (result != null) {
            ToastUtil.show(result.getMsg());
        }

    }

    /**
     * Open reply detail.
     */
    private void openComment(Dashboard dashboard, int position) {
        // Builds the same bundle as openDetail from the given item, plus isClickReply true; a null
        // item opens nothing.
        if (dashboard != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("dashboard_id", dashboard.dashboard_id);
            bundle.putInt("from_where", ListConstants.typeSecond);
            bundle.putInt("item_index", position);
            if (dashboard.account != null) {
                bundle.putString("dashboard_account_name", dashboard.account.name);
                bundle.putString("dashboard_account_avatar", dashboard.account.photo_path);
            }

            bundle.putString("dashboard_title", dashboard.dashboard_title);
            bundle.putBoolean("isClickReply", true);

            launchDetail(bundle);
        }
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        // Called by CommonAdapter for each row; hands the item, cast to Dashboard, to bindItem.
        bindItem(holder, (Dashboard) item, position);
    }
}
