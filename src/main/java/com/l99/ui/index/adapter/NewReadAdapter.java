/*
 * Feeds a RecyclerView with reading-feed items and picks each row's layout from the current
 * category id and, for one category, from each item's post type. getItemViewType maps an item to a
 * small integer. createHolder inflates a data-binding layout for that integer and wraps it in one
 * of six holder classes. bindItem then branches on the holder class to the matching bind routine.
 * For any non-null item, the binding first gets the item and a click callback, then per-holder
 * code loads images, lays out grids and shows author badges. Taps open the item's reading page
 * through SchemeRouter with fromPage, or, on post rows, open dashboard content after a login
 * check.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.AppSessionState;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BindingViewHolder;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.image2.NineGridHelper;
import com.l99.interfaces.ClickCallback;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.login.Login;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class NewReadAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, kept as the reference the caller passed in. Row positions index straight into
     * it, so a caller that changes it must notify the adapter.
     */
    private final List<BeanNewReadCategoryList> items;
    /**
     * Zero means not yet computed. layoutGrid fills it on the first grid bind and reuses it
     * afterwards.
     */
    private int columnSpacing;
    private int gridSpacing;
    private Activity activity;
    /**
     * Passed to every openReadWeb call. It stays empty until setCategory supplies a value.
     */
    private String fromPage = "";
    /**
     * Null until setCategory runs. getItemViewType switches on it, so setCategory must come before
     * the first layout pass, or the string switch throws NullPointerException.
     */
    private String categoryId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only returns BindingViewHolder subclasses.
        bindItem((BindingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The integer from getItemViewType arrives here as viewType, so both methods must agree on
        // the same numbering.
        return createHolder(parent, viewType);
    }

    public NewReadAdapter(Activity activity, List<BeanNewReadCategoryList> items) {
        this.activity = activity;
        this.items = items;
    }

    // The category decides the item type; in the selected category the post type decides it.
    @Override
    public int getItemViewType(int position) {
        // Most categories map straight to one view type. Only the category whose case reads each
        // item's post type depends on the row's position.
        switch (categoryId) {
            case "59e066a86fe955b7728f7f6c":
                return 8;
            case "59000c278b6b274d3727b48d":
                return 1;
            case "59000c278b6b274d3727b489":
            case "59000c278b6b274d3727b48a":
                return 2;
            case "594f25acd2774e131ce056e1":
                return 4;
            case "5948d3a31dfa1658a0331135":
                return 5;
            case "5948d3c31dfa1658a0331136":
            case "595d9e8ed70e976ebd00c5a6":
            case "5901acb28b6b275fe4800b92":
                return 3;
            case "595f4c7981cbccf5a9403360":
                // A null item at this position skips the post-type checks, reaches the break and
                // gets type 7.
                BeanNewReadCategoryList item = items.get(position);
                if (item != null) {
                    // This range check runs first, so any post type from 10000 to 19999 is type 6.
                    // For example, 15000 gives 6, 30000 gives 2, 80100 gives 3, 70100 gives 4, and
                    // 90000 matches nothing and ends as 7.
                    if (item.getPostType() >= 10000 && item.getPostType() < 20000) {
                        return 6;
                    }
                    switch (item.getPostType()) {
                        case 10000:
                            return 6;
                        case 20000:
                        case 30000:
                            return 2;
                        case 40100:
                        case 50100:
                        case 80100:
                            return 3;
                        case 70100:
                            return 4;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // Fallback for unlisted categories and unmatched post types. Type 7 later becomes a
        // NineGridHolder with the pic-in-nice layout.
        return 7;
    }

    public BindingViewHolder createHolder(ViewGroup parent, int viewType) {
        // This initial layout survives only for viewType 8, whose case below leaves it unchanged.
        int layoutId = R.layout.item_newread_video;
        switch (viewType) {
            case 1:
                layoutId = R.layout.item_newread_media;
                break;
            case 2:
                layoutId = R.layout.item_newread_xiaoshuo;
                break;
            case 3:
                layoutId = R.layout.item_newread_newss;
                break;
            case 4:
                layoutId = R.layout.read_default_item_databinding;
                break;
            case 5:
                layoutId = R.layout.item_pic_databingding;
                break;
            case 6:
                layoutId = R.layout.item_movie_in_nice_databingding;
                break;
            case 8:
                break;
            default:
                // Covers type 7 and any other value not listed above.
                layoutId = R.layout.item_pic_in_nice_databingding;
                break;
        }
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        final ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        // Types 1, 2 and 3 have no case here, so their three different layouts all share
        // CardImageHolder below.
        switch (viewType) {
            case 4:
                return new PostHolder(binding);
            case 5:
                return new PicDescHolder(binding);
            case 6:
                return new ImageHolder(binding);
            case 7:
                return new NineGridHolder(binding);
            case 8:
                return new PicAuthorHolder(binding);
        }
        return new CardImageHolder(binding);
    }

    /**
     * Gets the item for this position, pushes it into the data binding, then adds the view work
     * the layouts cannot express. Null items are left as the recycled view last showed them.
     */
    public void bindItem(BindingViewHolder holder, final int position) {
        final BeanNewReadCategoryList item = items.get(position);
        if (item == null) {
            return;
        }
        ViewDataBinding binding = holder.getBinding();
        // binding variables: the item and its click callback
        binding.setVariable(2, item);
        binding.setVariable(1, createClickListener(item));
        // Runs the pending binding now, so the views hold this item's values before the code below
        // adjusts them.
        binding.executePendingBindings();

        if (holder instanceof CardImageHolder) {
            CardImageHolder cardImageHolder = (CardImageHolder) holder;
            SimpleDraweeView image = cardImageHolder.image;
            if (cardImageHolder.cardView != null) {
                // setItemHeight works on the image view: it sets its width to half and its height
                // to a third of the screen width minus 78 px. With a 1080 px screen that gives 501
                // x 334. The card then gets the same 501 px width.
                setItemHeight(image);
                // The cast needs the card's parent to be a FrameLayout, because applyHalfWidth
                // returns the card's own layout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) applyHalfWidth(cardImageHolder.cardView);
                final int margin3 = com.l99.bedutils.text.CommonUtils.dpToPx(3.0F);
                // Even positions get the 3 dp margin on the left and odd positions on the right,
                // so the spacing differs between the two columns.
                if (position % 2 == 0) {
                    params.setMargins(margin3, 0, 0, 0);
                } else {
                    params.setMargins(0, 0, margin3, 0);
                }
            }
            // Items without an image skip the sized loader and get an empty URI instead.
            if (TextUtils.isEmpty(item.image)) {
                image.setImageURI("");
            } else {
                // Passes the view's current measured size to the loader. These are the values left
                // by layout, not the params set just above.
                ImageLoader.displaySizedImage(image, item.image, image.getWidth(), image.getHeight());
            }
        } else if (holder instanceof PostHolder) {
            bindPostItem((PostHolder) holder, position, item);
        } else if (holder instanceof PicDescHolder) {
            bindPicItem((PicDescHolder) holder, position, item);
        } else if (holder instanceof ImageHolder) {
            if (TextUtils.isEmpty(item.image)) {
                ((ImageHolder) holder).image.setImageURI("");
            } else {
                ImageHolder imageHolder = (ImageHolder) holder;
                ImageLoader.displaySizedImage(imageHolder.image, item.image, imageHolder.image.getWidth(), imageHolder.image.getHeight());
            }
        } else if (holder instanceof NineGridHolder) {
            bindNineGridItem((NineGridHolder) holder, position, item);
        } else if (holder instanceof PicAuthorHolder) {
            PicAuthorHolder picAuthorHolder = (PicAuthorHolder) holder;
            ImageLoader.displayImageOrGif(picAuthorHolder.picView, item.image);
            // Author fields are read here without a null check, unlike bindPostItem.
            BeanNewReadCategoryList.Author author = item.getAuthor();
            ImageLoader.displayImageDefaultSize(picAuthorHolder.avatarView, author.getAvatar());
            picAuthorHolder.genderTag.showGenderAge(author.getGender(), author.getAge());
            picAuthorHolder.vipTag.showVip(author.getVip_level(), author.getVip_flag(), author.getVip_type());
            picAuthorHolder.nameView.setText(author.getName());
            // Only vip_flag 1 gets the VIP name color. Any other value uses the normal name color.
            if (author.getVip_flag() == 1) {
                picAuthorHolder.nameView.setTextColor(ActivityCompat.getColor(activity, R.color.vip_name_color));
            } else {
                picAuthorHolder.nameView.setTextColor(ActivityCompat.getColor(activity, R.color.name));
            }
            if (item.isLike_flag()) {
                picAuthorHolder.goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
            } else {
                picAuthorHolder.goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_n, 0, 0, 0);
            }
            // Counts of zero or less show as empty text. A count of 12 shows as "12".
            picAuthorHolder.goodView.setText(item.getLike_num() > 0 ? item.getLike_num() + "" : "");
            picAuthorHolder.replyView.setText(item.getComment_num() > 0 ? item.getComment_num() + "" : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.openReadWeb(item, fromPage, activity);

                }
            });
        }
    }

    /**
     * Shows the title as a caption when present. The grid prefers the item's images list and falls
     * back to the single image field; with neither, it is hidden.
     */
    private void bindNineGridItem(NineGridHolder holder, int position, final BeanNewReadCategoryList item) {
        if (TextUtils.isEmpty(item.title)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.title);
        }
        List<String> images = item.getImages();
        if (images != null && images.size() > 0) {
            List<ImageInfo> imageInfos = toGridImages(images);
            // postStyle false routes layoutGrid to NineGridHelper.bindThreeGrid.
            showGrid(holder.nineGrid, imageInfos, false);
        } else if (!TextUtils.isEmpty(item.image)) {
            List<ImageInfo> imageInfos = new ArrayList<>();
            imageInfos.add(new ImageInfo(item.image));
            showGrid(holder.nineGrid, imageInfos, false);
        } else {
            holder.nineGrid.setVisibility(View.GONE);
        }
        // Tapping a grid cell and tapping the row both open the same reading page; the cell index
        // is ignored.
        holder.nineGrid.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                SchemeRouter.openReadWeb(item, fromPage, activity);

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openReadWeb(item, fromPage, activity);

            }
        });
    }

    /**
     * Caption plus one image. The whole row opens the reading page.
     */
    private void bindPicItem(PicDescHolder holder, int position, final BeanNewReadCategoryList item) {
        if (TextUtils.isEmpty(item.title)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.title);
        }
        ImageLoader.displayImage(holder.pic, item.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openReadWeb(item, fromPage, activity);

            }
        });
    }

    /**
     * Fills a post row: author header, read count, time, hot/top tags, like and reply buttons,
     * title and text with emoji, and a video cover or image grid. Each branch sets visibility both
     * ways so a recycled holder drops the previous post's state.
     */
    protected void bindPostItem(final PostHolder holder, final int position,
                                final BeanNewReadCategoryList item) {

        final BeanNewReadCategoryList.Author author = item.getAuthor();
        if (author != null) {
            // Which of name and remark name is shown is decided inside
            // CommonUtils.setTextOrDefault.
            CommonUtils.setTextOrDefault(holder.nameView, author.getName(), author.getRemark_name());
            CommonUtils.setVipTextColor(author.getVip_flag(), holder.nameView);
            // Official accounts show only the office icon. Gender and VIP badges are hidden.
            if (AppConfigManager.isOfficialId(author.getAccountId())) {
                holder.genderView.setVisibility(View.GONE);
                holder.vipTag.setVisibility(View.GONE);
                holder.officeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.officeIcon.setVisibility(View.GONE);
                holder.genderView.setVisibility(View.VISIBLE);
                holder.genderView.setText("" + author.getAge());
                // Gender 0 gets the female style. Every other value, unknown ones included, gets
                // the male style.
                if (author.getGender() == 0) {
                    holder.genderView.setBackgroundResource(R.drawable.universal_female_background);
                    Drawable drawable = ActivityCompat.getDrawable(activity, R.drawable.female_36);
                    // setCompoundDrawables draws with the drawable's existing bounds, so the
                    // bounds must be set first or the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.genderView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.genderView.setBackgroundResource(R.drawable.universal_male_background);
                    Drawable drawable = ActivityCompat.getDrawable(activity, R.drawable.male_36);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.genderView.setCompoundDrawables(drawable, null, null, null);
                }
                holder.vipTag.showVip(author.getVip_level(), author.getVip_flag(), author.getVip_type());
            }

            holder.avatarView
                    .loadAvatarWithSize(author.getAvatar(), com.l99.bedutils.text.CommonUtils.dpToPx(36.0F))
                    .loadPendantPic(author.getPendant_path())
                    .setCertifLevel(author.getCertif());

            // Captures this author, so the listener is replaced on every bind and a recycled row
            // never opens the previous author's space.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.openUserSpace(activity, author.getAccountId(), false);
                }
            });
        } else {
            // Anonymous posts get a fixed placeholder name, a fixed resource avatar, no pendant,
            // certification level 0 and no avatar click. Every badge is hidden as well.
            // locationView is only changed here.
            holder.nameView.setText("匿名用户");
            holder.avatarView.setOnClickListener(null);
            holder.avatarView.loadAvatar("res:///2131232694").loadPendantPic(null).setCertifLevel(0);
            holder.nameView.setTextColor(Color.parseColor("#4a4949"));
            holder.locationView.setVisibility(View.GONE);
            holder.genderView.setVisibility(View.GONE);
            holder.vipTag.setVisibility(View.GONE);
            holder.officeIcon.setVisibility(View.GONE);
        }
        // The read count is a string, and an empty one hides the label.
        if(!TextUtils.isEmpty(item.getView_num())){
            holder.sameBedView.setVisibility(View.VISIBLE);
            holder.sameBedView.setText("阅读 "+item.getView_num());
        }else{
            holder.sameBedView.setVisibility(View.GONE);
        }

        bindTimestamp(holder, item);

        // The hot tag is visible only when hot is 1.
        if (item.getHot() == 1) {
            holder.bestTag.setVisibility(View.VISIBLE);
        } else {
            holder.bestTag.setVisibility(View.GONE);
        }

        if (item.getTop() == 1) {
            holder.topTag.setVisibility(View.VISIBLE);
            // A top post that is not hot keeps the best tag INVISIBLE rather than GONE, so its
            // space is reserved. For example, hot=0 and top=1 shows top and an invisible best;
            // hot=1 and top=1 shows both.
            if (item.getHot() != 1) {
                holder.bestTag.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.topTag.setVisibility(View.GONE);
        }

        // A liked post has no click listener on the like button. An unliked one opens the
        // dashboard, and first records its id in the shared session state.
        if (item.isLike_flag()) {
            holder.goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
            holder.goodView.setOnClickListener(null);
        } else {
            holder.goodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_n, 0, 0, 0);
            holder.goodView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRepeatTapOne screens out a quick second tap so the dashboard is not opened
                    // twice.
                    if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                        return;
                    }
                    AppSessionState.getInstance().setOpenedDashboardId(item.getDashboardId());
                    openDashboard(item, false);
                }
            });
        }

        holder.goodView.setText(item.getLike_num() > 0 ? item.getLike_num() + "" : "");
        holder.replyView.setText(item.getComment_num() > 0 ? item.getComment_num() + "" : "");

        if (TextUtils.isEmpty(item.title)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            Spannable titleContent = SmileUtils.parseEmojiTextForDash(activity, item.title, 0.6f);
            holder.titleView.setText(titleContent, TextView.BufferType.NORMAL);
        }

        if (TextUtils.isEmpty(item.text)) {
            holder.subContentView.setVisibility(View.GONE);
        } else {
            holder.subContentView.setVisibility(View.VISIBLE);
            Spannable textContent = SmileUtils.parseEmojiTextForDash(activity, item.text, 0.6f);
            holder.subContentView.setText(textContent, TextView.BufferType.NORMAL);
        }

        // A video needs a non-empty cover icon. A video without one falls through to the image
        // grid.
        if (item.getVideo() != null && !TextUtils.isEmpty(item.getVideo().getIcon())) {
            List<ImageInfo> imageInfos = new ArrayList<>();

            String originalIcon = item.getVideo().getIcon();
            String originalUrl = item.getVideo().getUrl();

            // Local paths get the chat image or video prefix. Remote URLs are used as given.
            String iconUrl = ImageLoader.isLocalPath(originalIcon) ? PathUtil.getChatImgPrefix() + originalIcon : originalIcon;
            String videoUrl = ImageLoader.isLocalPath(originalUrl) ? PathUtil.getChatVideoPrefix() + originalUrl : originalUrl;

            ImageInfo info = new ImageInfo(iconUrl);
            // The grid cell shows the cover icon, and the video URL travels in the tag field.
            info.tag = videoUrl;
            imageInfos.add(info);
            // postStyle true routes layoutGrid to NineGridHelper.bindNineGrid.
            showGrid(holder.gridView, imageInfos, true);

        } else { //If it's not video, take the images nine grid
            List<String> images = item.getImages();
            if (images != null && images.size() > 0) {
                List<ImageInfo> imageInfos = toGridImages(images);

                showGrid(holder.gridView, imageInfos, true);

            } else {
                holder.gridView.setVisibility(View.GONE);
            }
        }

        // The reply button goes through replyToPost, which checks login before opening the
        // dashboard focused on comments.
        holder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToPost(item, position);
            }
        });

        // Tapping the row body opens the dashboard without focusing comments, with the same
        // repeat-tap guard.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                    return;
                }
                openDashboard(item, false);
            }
        });

    }

    @NonNull
    private List<ImageInfo> toGridImages(List<String> urls) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            ImageInfo info = new ImageInfo(url);
            imageInfos.add(info);
        }
        return imageInfos;
    }

    /**
     * A null or empty list hides the grid. Otherwise the grid is made visible before layoutGrid
     * binds the cells.
     */
    private void showGrid(NineGridlayout gridView, List<ImageInfo> imageInfos, boolean postStyle) {
        if (imageInfos != null && imageInfos.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            layoutGrid(gridView, imageInfos, postStyle);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    private void bindTimestamp(PostHolder holder, BeanNewReadCategoryList item) {
        // Set to VISIBLE on each bind so a recycled holder never keeps a hidden time view.
        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeView.setText(item.getTimeStamp());
    }


    /**
     * Reply
     */
    protected void replyToPost(BeanNewReadCategoryList item, int position) {
        // Guards against repeat taps and a logged-out user (who is sent to login). It then builds
        // a Dashboard with the post id, a clone of the current user and the title, and opens the
        // post with its comment list focused.
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }

        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            gotoLogin();
            return;
        }

        Dashboard dashboard = new Dashboard();
        dashboard.dashboard_id = item.getDashboardId();
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            try {
                // If cloning throws, the stack trace is printed, the account stays unset and the
                // reply still opens.
                dashboard.account = (NYXUser) DoveboxApp.getInstance().getCurrentUser().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            dashboard.dashboard_title = item.title;
            openReplyPage(dashboard, item, position);
        } else {
            ToastUtil.show("未登录不可以回复");
        }
    }

    private void gotoLogin() {
        // Opens Login with request code 360, sliding in from the bottom and out to the top.
        ActivityNav.startActivity(activity, Login.class, 360, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
    }

    /**
     * A null dashboard does nothing. Otherwise it ends in openDashboard with focusCommentList
     * true.
     */
    private void openReplyPage(Dashboard dashboard, BeanNewReadCategoryList item, int position) {
        if (dashboard != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dashboard", dashboard);
            bundle.putInt("operate_dove_type", 0);
            bundle.putBoolean("operate_from_user_space", false);
            openDashboard(item, true);
        }
    }

    /**
     * Shared entry for the like, reply and row taps. It sends logged-out users to login first. A
     * dashboard id of 0 shows the uploading toast and stops, so no content is opened for a post
     * the server has not assigned an id yet.
     */
    private void openDashboard(BeanNewReadCategoryList item, boolean focusCommentList) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            gotoLogin();
            return;
        }

        if (item.getDashboardId() == 0) {
            ToastUtil.show(R.string.data_uploading);
            return;
        }

        SchemeRouter.openDashboardContent(activity, item.getDashboardId(), focusCommentList, 0, null);

    }

    /**
     * Both spacings are computed once per adapter from NineGridHelper.calcItemWidth(24), and
     * column spacing copies grid spacing. threeForPost true uses the nine-grid binder and false
     * uses the three-grid binder.
     */
    private void layoutGrid(NineGridlayout gridView, List<ImageInfo> imageInfos, boolean threeForPost) {
        if (gridSpacing == 0) {
            gridSpacing = NineGridHelper.calcItemWidth(24);
        }
        if (columnSpacing == 0) {
            columnSpacing = gridSpacing;
        }
        if (threeForPost) {
            NineGridHelper.bindNineGrid(activity, gridView, imageInfos, columnSpacing, gridSpacing);
        } else {
            NineGridHelper.bindThreeGrid(activity, gridView, imageInfos, columnSpacing, gridSpacing);
        }
    }

    @NonNull
    private ClickCallback createClickListener(final BeanNewReadCategoryList item) {
        return new ClickCallback() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openReadWeb(item, fromPage, activity);

            }
        };
    }

    private void setItemHeight(View cardView) {
        // Uses the app-wide screen width in pixels. The 78 is subtracted before dividing by 3, so
        // a 720 px screen gives (720 - 78) / 3 = 214.
        int screenWidth = DoveboxApp.screenWidth;
        int firstImgHeight = (screenWidth - 78) / 3;
        // applyHalfWidth also sets this view's width, so one call sizes both dimensions.
        applyHalfWidth(cardView).height = firstImgHeight;
    }

    @NonNull
    private ViewGroup.LayoutParams applyHalfWidth(View cardview) {
        ViewGroup.LayoutParams params = cardview.getLayoutParams();
        int sWidth = DoveboxApp.screenWidth - 78;
        params.width = sWidth / 2;
        return params;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Only stores the values and does not notify the adapter, so rows already bound keep their
     * view types until the list is refreshed.
     */
    public void setCategory(String categoryId, String fromPage) {
        this.categoryId = categoryId;
        this.fromPage = fromPage;
    }

    /**
     * Used for view types 1, 2 and 3. cardView can be null in a layout without that id, and
     * bindItem then skips the sizing step.
     */
    private class CardImageHolder extends BindingViewHolder {
        final SimpleDraweeView image;
        final CardView cardView;

        CardImageHolder(ViewDataBinding binding) {
            super(binding);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
        }
    }

    /**
     * Finds every post-row view once at creation. Note that the ids come from two different R
     * classes.
     */
    private class PostHolder extends BindingViewHolder {
        private final View rootView;
        private final AvatarDressView avatarView;
        private final EmojiconTextView nameView;
        private final TextView genderView;
        private final ImageView officeIcon;
        private final CSTagView vipTag;
        private final TextView vipRankView;
        private final TextView bestTag;
        private final TextView topTag;
        private final EmojiconTextView titleView;
        private final EmojiconTextView subContentView;
        private final NineGridlayout gridView;
        private final TextView sameBedView;
        private final TextView locationView;
        private final TextView timeView;
        private final TextView replyView;
        private final TextView goodView;

        PostHolder(ViewDataBinding binding) {
            super(binding);
            rootView = itemView.findViewById(R.id.rootView);
            avatarView = (AvatarDressView) itemView.findViewById(R.id.avatarView);
            nameView = (EmojiconTextView) itemView.findViewById(R.id.name);
            genderView = (TextView) itemView.findViewById(R.id.gender);
            officeIcon = (ImageView) itemView.findViewById(R.id.iv_office);
            vipTag = (CSTagView) itemView.findViewById(R.id.ll_vip);
            vipRankView = (TextView) itemView.findViewById(R.id.iv_vip_rank);
            bestTag = (TextView) itemView.findViewById(R.id.tv_best);
            topTag = (TextView) itemView.findViewById(R.id.tv_top);
            titleView = (EmojiconTextView) itemView.findViewById(com.l99.R.id.title);
            subContentView = (EmojiconTextView) itemView.findViewById(R.id.sub_content);
            gridView = (NineGridlayout) itemView.findViewById(R.id.nine_grid);
            sameBedView = (TextView) itemView.findViewById(R.id.tv_sameBed);
            locationView = (TextView) itemView.findViewById(R.id.location);
            timeView = (TextView) itemView.findViewById(com.l99.R.id.time);
            replyView = (TextView) itemView.findViewById(R.id.rl_btn_reply);
            goodView = (TextView) itemView.findViewById(R.id.rl_btn_good);
        }
    }

    /**
     * Holder for view type 5: one picture and a caption.
     */
    private class PicDescHolder extends BindingViewHolder {
        private final SimpleDraweeView pic;
        private final TextView desc;

        public PicDescHolder(ViewDataBinding binding) {
            super(binding);
            pic = (SimpleDraweeView) itemView.findViewById(R.id.pic);
            desc = (TextView) itemView.findViewById(R.id.des);
        }
    }

    /**
     * Holder for view type 7: a caption and an image grid.
     */
    private class NineGridHolder extends BindingViewHolder {
        private final TextView desc;
        private final NineGridlayout nineGrid;

        public NineGridHolder(ViewDataBinding binding) {
            super(binding);
            nineGrid = (NineGridlayout) itemView.findViewById(R.id.nine_grid);
            desc = (TextView) itemView.findViewById(R.id.des);
        }
    }

    /**
     * Holder for view type 6: a single image loaded at the view's measured size.
     */
    private class ImageHolder extends BindingViewHolder {
        final SimpleDraweeView image;

        ImageHolder(ViewDataBinding binding) {
            super(binding);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Holder for view type 8: the video layout used for a picture with author name, gender/age and
     * VIP tags, and like and comment counts.
     */
    private class PicAuthorHolder extends BindingViewHolder {

        SimpleDraweeView picView;

        SimpleDraweeView avatarView;
        TextView nameView;
        CSTagView genderTag;
        CSTagView vipTag;
        TextView goodView;
        TextView replyView;

        public PicAuthorHolder(ViewDataBinding binding) {
            super(binding);
            picView = (SimpleDraweeView) itemView.findViewById(R.id.iv_content_pic);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            genderTag = (CSTagView) itemView.findViewById(R.id.tv_gender);
            vipTag = (CSTagView) itemView.findViewById(R.id.tv_vip);
            goodView = (TextView) itemView.findViewById(R.id.rl_btn_good);
            replyView = (TextView) itemView.findViewById(R.id.rl_btn_reply);
        }
    }

}
