/*
 * Feeds a RecyclerView with guide posts in three card layouts. getItemViewType picks a type for
 * each position, createItemHolder inflates the matching holder, and bindGuide sends each holder to
 * bindVideoCard, bindVideoHolder or bindGuideHolder. The video-item holder extends the default
 * post holder, so it passes through both of the last two. Like, reply and card taps follow one
 * path: they check for a signed-in user, then either call the like API or open the guide list
 * through launchGuideList. The list given to the constructor is kept by reference, and its items
 * are cast to Guide wherever they are read.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.Guide;
import com.l99.api.nyx.data.GuideType;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseApplication;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.image2.NineGridHelper;
import com.l99.bedutils.text.TimeUtils;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.CSGuideReadFragment;
import com.l99.ui.login.Login;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.BaseGuideHolder>{
    /**
     * Shared with the caller. Items are read by position and cast to Guide; a null item is skipped
     * by bindGuide and gets view type 1.
     */
    private List<Object> guides;
    /**
     * Filled lazily by getItemViewType from CSGuideReadFragment; while it stays null, the lookup
     * is repeated on every call.
     */
    private List<GuideType> guideTypes;
    private Context context;
    /**
     * Grid cell width in pixels, computed on first use by layoutImageGrid; zero means not yet
     * computed, and gridSpacing follows the same rule.
     */
    private int imageWidth;
    private int gridSpacing;

    @Override
    public BaseGuideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseGuideHolder holder, int position) {
        bindGuide(holder, position);
    }

    public GuideAdapter(Context context, List<Object> guides) {
        this.context = context;
        this.guides = guides;
    }

    /**
     * Maps view type to layout and holder: 0 gives the compact read-video card, 2 the official
     * video item, and 1 or any other value the default post card. Views are inflated from the
     * adapter's context with no parent.
     */
    public BaseGuideHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseGuideHolder item = null;
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context).inflate(R.layout.read_video_item, null);
                item = new ReadVideoHolder(view);
            }
            break;
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.offical_read_vidieo_item, null);
                item = new VideoItemHolder(view);
            }
            break;
            case 1:
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.read_default_item, null);
                item = new GuideItemHolder(view);
            }
        }

        return item;
    }


    /**
     * Skips null items. A ReadVideoHolder is bound by bindVideoCard alone. A VideoItemHolder first
     * gets its cover from bindVideoHolder and then the shared post fields from bindGuideHolder.
     * Any other holder goes straight to bindGuideHolder.
     */
    public void bindGuide(BaseGuideHolder holder, int position) {
        if (guides != null && guides.get(position) == null) {
            return;
        }

        if (guides != null) {
            final Guide guide = (Guide) guides.get(position);
            if(holder instanceof ReadVideoHolder) {
                bindVideoCard((ReadVideoHolder)holder, guide, position);
                return;
            } else if(holder instanceof VideoItemHolder){
                bindVideoHolder((VideoItemHolder)holder, position, guide);
            }

            // The cast holds because the only holders reaching here are the default post holder
            // and its video-item subclass.
            bindGuideHolder((GuideItemHolder)holder, position, guide);
        }
    }

    /**
     * Shows the video cover and its duration, the latter only when it is positive. Local paths are
     * joined to the chat image and video prefixes, and remote values are used directly. With no
     * icon, the click listener is cleared and a bundled placeholder is shown, so a recycled holder
     * keeps neither the old cover nor its click target.
     */
    private void bindVideoHolder(VideoItemHolder holder, int position, final Guide guide) {
        if(guide != null){
            Dashboard.UserVideo user_video = guide.user_video;
            if(user_video != null && !TextUtils.isEmpty(user_video.icon)) {
                String icon;
                final String clickUrl;
                if (ImageLoader.isLocalPath(user_video.icon)){
                    icon = PathUtil.getChatImgPrefix() + user_video.icon;
                    clickUrl = PathUtil.getChatVideoPrefix() + user_video.url;
                } else {
                    icon = user_video.icon;
                    clickUrl = user_video.url;
                }
                ImageLoader.displayImageOrGif(holder.cover , icon);
                if(user_video.duration > 0){
                    holder.duration.setText(TimeUtils.formatShortDuration(user_video.duration));
                    holder.duration.setVisibility(View.VISIBLE);
                }else {
                    holder.duration.setVisibility(View.GONE);
                }
                holder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemeRouter.openInnerVideo((Activity)context , clickUrl);
                    }
                });
            } else {
                holder.cover.setOnClickListener(null);
                holder.duration.setVisibility(View.GONE);
                ImageLoader.displayImageOrGif(holder.cover ,"res:///2131233651");
            }
        }
    }

    /**
     * Fills the author header, badges, counters, text, image grid and click handlers of a post
     * card. Views set in one branch are reset in the other, because holders are reused for
     * different guides.
     */
    protected void bindGuideHolder(final GuideItemHolder holder, final int position, final Guide guide){
        Guide.Account account = guide.account;
        if (account != null) {
            CommonUtils.setTextOrDefault(holder.name, account.name, account.getRemarkName());
            CommonUtils.setVipTextColor(account.vip_flag, holder.name);

            // Official accounts show only the official icon. Other accounts show their age on a
            // gender badge and the VIP tag.
            if (AppConfigManager.isOfficialId(guide.account_id)) {
                holder.gender.setVisibility(View.GONE);
                holder.vipTag.setVisibility(View.GONE);
                holder.officeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.officeIcon.setVisibility(View.GONE);
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setText(account.age + "");
                Drawable d ;
                // A gender of 0 picks the female badge and any other value the male one.
                // setCompoundDrawables draws nothing without bounds, so each drawable first gets
                // its own minimum size as bounds.
                if (account.gender == 0) {
                    holder.gender.setBackgroundResource(R.drawable.universal_female_background);
                    d = ActivityCompat.getDrawable(context, R.drawable.female_36);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    holder.gender.setCompoundDrawables(d , null, null,null);
                } else {
                    holder.gender.setBackgroundResource(R.drawable.universal_male_background);
                    d = ActivityCompat.getDrawable(context, R.drawable.male_36);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    holder.gender.setCompoundDrawables(d , null, null,null);
                }
                holder.vipTag.setVipInfo(account.vip_level, account.vip_flag, account.vip_type);
            }

            holder.avatarView.loadAvatarWithSize(account.photo_path, com.l99.bedutils.text.CommonUtils.dpToPx(36))
                .loadPendantPic(account.getPendantPath())
                .setCertifLevel(account.getCertif());
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.openUserSpace((Activity) context, guide.account_id, false);
                }
            });
        } else {
            // Anonymous post: a fixed name and colour, a placeholder avatar with no pendant,
            // certification or click target, and every badge and the location hidden.
            holder.name.setText("匿名用户");
            holder.avatarView.setOnClickListener(null);
            holder.avatarView.loadAvatar("res:///2131232694")
                .loadPendantPic(null)
                .setCertifLevel(0);
            holder.name.setTextColor(Color.parseColor("#4a4949"));
            holder.location.setVisibility(View.GONE);
            holder.gender.setVisibility(View.GONE);
            holder.vipTag.setVisibility(View.GONE);
            holder.officeIcon.setVisibility(View.GONE);
        }

        // Type 3 posts show their posting address instead of a view count. Other types never show
        // an address and show the view count only when it is above zero.
        if(guide.type_id == 3){
            holder.sameBed.setVisibility(View.GONE);
            if(TextUtils.isEmpty(guide.post_address)){
                holder.location.setVisibility(View.GONE);
            } else {
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(guide.post_address);
            }
        } else {
            holder.location.setVisibility(View.GONE);
            if (guide.view_num <= 0) {
                holder.sameBed.setVisibility(View.GONE);
            } else {
                holder.sameBed.setVisibility(View.VISIBLE);
                holder.sameBed.setText(context.getString(R.string.view_num, guide.view_num));
            }
        }

        bindTime(holder, guide);

        if (guide.best_flag) {
            holder.bestTag.setVisibility(View.VISIBLE);
        } else {
            holder.bestTag.setVisibility(View.GONE);
        }

        // A top post without the best flag makes the best tag INVISIBLE rather than GONE, so the
        // tag keeps its space in the layout.
        if (guide.top_flag) {
            holder.topTag.setVisibility(View.VISIBLE);
            if (!guide.best_flag) {
                holder.bestTag.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.topTag.setVisibility(View.GONE);
        }

        // The tag ties the button to this guide. After the asynchronous like call, markLiked
        // compares it to tell whether the holder was rebound in the meantime.
        holder.goodButton.setTag(guide);
        // A post that is already liked gets the filled heart and no listener, so it can be liked
        // only once from this card.
        if (guide.like_flag) {
            holder.goodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
            holder.goodButton.setOnClickListener(null);
        } else {
            holder.goodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_n, 0, 0, 0);
            holder.goodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeGuide(holder.goodButton, guide);
                }
            });
        }
        // Zero counts show an empty label, which markLiked later reads as zero.
        if (guide.likeNum > 0) {
            holder.goodButton.setText("" + guide.likeNum);
        } else {
            holder.goodButton.setText("");
        }

        if (guide.commentNum > 0) {
            holder.replyButton.setText("" + guide.commentNum);
        } else {
            holder.replyButton.setText("");
        }
        if (TextUtils.isEmpty(guide.title)) {
            holder.title.setVisibility(View.GONE);

        } else {
            holder.title.setVisibility(View.VISIBLE);
            Spannable span = SmileUtils.parseEmojiTextForDash(context, guide.title, 0.6f);
            holder.title.setText(span, TextView.BufferType.NORMAL);
        }

        if (TextUtils.isEmpty(guide.desc)) {
            holder.subContent.setVisibility(View.GONE);

        } else {
            holder.subContent.setVisibility(View.VISIBLE);
            Spannable span = SmileUtils.parseEmojiTextForDash(context, guide.desc, 0.6f);
            holder.subContent.setText(span, TextView.BufferType.NORMAL);
        }

        if(guide.images != null){
            for (Guide.image image : guide.images){
            }
        }

        // A guide with a video icon shows a single grid cell. The cell uses the video cover, and
        // the video URL is carried into ImageInfo.tag by bindImages. Only local paths get the chat
        // prefixes; remote values are used as they are. When the holder has no grid, bindImages
        // ignores the call.
        if (guide.user_video != null && !TextUtils.isEmpty(guide.user_video.icon) && holder.nineGrid != null) {
            List<Guide.image> images = new ArrayList<>();
            Guide.image img = new Guide.image();

            img.path = ImageLoader.isLocalPath(guide.user_video.icon) ? PathUtil.getChatImgPrefix() + guide.user_video.icon : guide.user_video.icon;
            img.video_url = ImageLoader.isLocalPath(guide.user_video.url) ? PathUtil.getChatVideoPrefix() + guide.user_video.url : guide.user_video.url;
            images.add(img);
            bindImages(holder.nineGrid, images);
        } else {
            bindImages(holder.nineGrid, guide.images);
        }

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReply(guide, position);
            }
        });

        // The event is tracked before the repeat-tap check, so it is recorded even when the tap is
        // then dropped as a repeat.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEventWithParam(guide.type_name, "readP_cell_click");
                if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                    return;
                }
                launchGuideList(guide, position, false);
            }
        });
    }

    /**
     * Always shows the time label. An empty time string gets a fixed text instead of a relative
     * time.
     */
    private void bindTime(GuideItemHolder holder, Guide guide) {
        holder.time.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(guide.time)) {
            String time = com.l99.image2.CommonUtils.formatTimeAgo(context, guide.time);
            holder.time.setText(time);
        } else {
            holder.time.setText("刚刚");
        }
    }

    /**
     * Stops repeat taps and signed-out users, then builds a Dashboard with the guide id, title and
     * a clone of the current user, and opens the guide list in reply mode through openDashboard.
     * If cloning throws, the stack trace is printed and the dashboard goes on without its account
     * set.
     */
    protected void openReply(Guide guide, int position) {
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLogin();
            return;
        }
        Dashboard dashboard = new Dashboard();
        dashboard.dashboard_id = guide.dashboard_id;
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            try {
                dashboard.account = (NYXUser)DoveboxApp.getInstance().getCurrentUser().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            dashboard.dashboard_title = guide.title;
            openDashboard(dashboard, guide, position);
        } else {
            ToastUtil.show("未登录不可以回复");
        }
    }

    /**
     * Sends the like request for the guide's dashboard. The author id comes from the nested
     * account when present, otherwise from guide.account_id. The call runs asynchronously, and the
     * view and guide captured here are handed to handleLikeResponse when it returns.
     */
    protected void likeGuide(final TextView view, final Guide guide) {
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }
        if(DoveboxApp.getInstance().getCurrentUser() == null){
            openLogin();
            return;
        }
        final String dashboardId = String.valueOf(guide.dashboard_id);
        String accountId = String.valueOf(guide.account != null ? guide.account.account_id : guide.account_id);
        Call<Response> call = ApiClient.getInstance().likeDashboard(dashboardId, accountId);
        call.enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                handleLikeResponse(response.body(), view, guide);
            }
        });
    }

    /**
     * Opens the login screen with request code 360 and a slide-in-from-bottom, slide-out-to-top
     * transition.
     */
    private void openLogin() {
        ActivityNav.startActivity((Activity) context, Login.class, 360, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
    }

    /**
     * Only a successful response that carries data marks the post liked. A failed response shows
     * its message, and a missing body is ignored.
     */
    private void handleLikeResponse(Response response, TextView view, Guide guide) {
        if (response != null && response.isSuccess()) {
            if (response.data != null) {
                markLiked(view, guide);
            }
        } else if (response != null) {
            ToastUtil.show(response.getMsg());
        }
    }

    /**
     * If the button's tag is no longer this guide, the holder now shows another post, so only the
     * model is updated and the next bind draws it. For example, likeNum 4 becomes 5, and 0 or a
     * negative count becomes 1.
     */
    private void markLiked(TextView view, Guide guide) {
        if (view.getTag() != guide) {
            guide.likeNum = guide.likeNum > 0 ? guide.likeNum + 1 : 1;
            guide.like_flag = true;
            return;
        }
        // The holder still shows this guide, so the displayed count is parsed and incremented: an
        // empty label gives 1 and "7" gives 8. The new value is written back to the guide, and the
        // listener is removed.
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
        int num;
        if (!TextUtils.isEmpty(view.getText().toString())) {
            num = Integer.parseInt(view.getText().toString()) + 1;
        } else {
            num = 1;
        }
        view.setText("" + num);
        guide.likeNum = num;
        guide.like_flag = true;
        view.setOnClickListener(null);
    }

    /**
     * A non-null dashboard leads to the guide list opened with fromReply set to true.
     */
    private void openDashboard(Dashboard dashboard, Guide guide, int position) {
        if (dashboard != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dashboard", dashboard);
            bundle.putInt("operate_dove_type", 0);
            bundle.putBoolean("operate_from_user_space", false);
            launchGuideList(guide, position, true);
        }
    }

    /**
     * Binds the compact video card: cover, view count, like and reply counts, title and two click
     * targets. The cover comes from the dashboard's video image when set, otherwise from the first
     * guide image; with neither, the cover is left as it was.
     */
    protected void bindVideoCard(final ReadVideoHolder holder, final Guide guide, final int position) {
        if (guide.dashboard != null && guide.dashboard.video != null && !TextUtils.isEmpty(guide.dashboard.video.img.path)) {
            ImageLoader.displayImageOrGif(holder.cover, guide.dashboard.video.img.path);
        } else if (guide.images != null && guide.images.size() > 0) {
            String path = guide.images.get(0).path;
            // third-party hosted images and avatar urls are used as they are
            boolean isRemote = path.startsWith("http://") && path.contains("pstatp.com");
            if (!isRemote && !path.contains("://avatar")) {
                path = ImageUrls.toFullUrl(path);
            }
            ImageLoader.displayImageOrGif(holder.cover, path);
        }

        if (guide.view_num > 0) {
            holder.sameBed.setVisibility(View.VISIBLE);
            holder.sameBed.setText(context.getString(R.string.view_num, guide.view_num));
        } else {
            holder.sameBed.setVisibility(View.GONE);
        }

        holder.goodButton.setTag(guide);
        if (guide.like_flag) {
            holder.goodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_p, 0, 0, 0);
            holder.goodButton.setOnClickListener(null);
        } else {
            holder.goodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_love_n, 0, 0, 0);
            holder.goodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeGuide(holder.goodButton, guide);
                }
            });
        }
        if (guide.likeNum > 0) {
            holder.goodButton.setText("" + guide.likeNum);
        } else {
            holder.goodButton.setText("");
        }

        if (guide.commentNum > 0) {
            holder.replyButton.setText("" + guide.commentNum);
        } else {
            holder.replyButton.setText("");
        }
        if (TextUtils.isEmpty(guide.title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            Spannable span = SmileUtils.parseEmojiTextForDash(context, guide.title, 0.6f);
            holder.title.setText(span, TextView.BufferType.NORMAL);
        }

        // Cover taps open the guide list directly, with no repeat-tap check before the call.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGuideList(guide, position, false);
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReply(guide, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return guides == null ? 0 : guides.size();
    }

    /**
     * Returns 0 when the guide's type_id matches any loaded GuideType, else 2 when
     * getContentGuideType() is 1, else 1. A null item, or no loaded types, skips the first check.
     * For example, type_id 5 with loaded types 3 and 5 gives 0 even when its content type is 1.
     */
    @Override
    public  int getItemViewType(int position){
        if(guideTypes==null){
            guideTypes=CSGuideReadFragment.getGuideTypes();
        }
        if(guides != null && guides.get(position) != null && guideTypes != null && guideTypes.size() > 0){
            Guide guide = (Guide) guides.get(position);
            for (GuideType guideType : guideTypes){
                if(guideType.type_id == guide.type_id){
                    return 0;
                }
            }
        }

        if(guides != null && guides.get(position) != null){
            Guide guide = (Guide)guides.get(position);
            if(guide.getContentGuideType() == 1){
                return 2;
            }
        }
        return 1;
    }

    /**
     * Common base, so one adapter type can hold all three card holders.
     */
    protected class BaseGuideHolder extends RecyclerView.ViewHolder{

        public BaseGuideHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each view of a post card once; bindGuideHolder and the video-item subclass read
     * these fields.
     */
    protected class GuideItemHolder extends BaseGuideHolder {
        private final View rootView;
        private final AvatarDressView avatarView;
        private final EmojiconTextView name;
        private final TextView gender;
        private final ImageView officeIcon;
        private final CSTagView vipTag;
        private final TextView vipRank;
        private final TextView bestTag, topTag;
        private final EmojiconTextView title;
        private final EmojiconTextView subContent;
        private final NineGridlayout nineGrid;
        private final TextView sameBed;
        private final TextView location;
        private final TextView time;
        private final TextView replyButton, goodButton;

        public GuideItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            avatarView = (AvatarDressView) itemView.findViewById(R.id.avatarView);
            name = (EmojiconTextView)itemView.findViewById(R.id.name);
            gender = (TextView)itemView.findViewById(R.id.gender);
            officeIcon = (ImageView) itemView.findViewById(R.id.iv_office);
            vipTag = (CSTagView) itemView.findViewById(R.id.ll_vip);
            vipRank = (TextView) itemView.findViewById(R.id.iv_vip_rank);

            bestTag = (TextView)itemView.findViewById(R.id.tv_best);
            topTag = (TextView)itemView.findViewById(R.id.tv_top);

            title = (EmojiconTextView)itemView.findViewById(com.l99.R.id.title);
            subContent = (EmojiconTextView) itemView.findViewById(R.id.sub_content);
            // Null when the layout lacks the grid; bindImages returns early in that case.
            nineGrid = (NineGridlayout) itemView.findViewById(R.id.nine_grid);

            sameBed = (TextView)itemView.findViewById(R.id.tv_sameBed);
            location = (TextView)itemView.findViewById(R.id.location);
            time = (TextView)itemView.findViewById(com.l99.R.id.time);

            replyButton = (TextView)itemView.findViewById(R.id.rl_btn_reply);
            goodButton = (TextView)itemView.findViewById(R.id.rl_btn_good);

        }

    }

    /**
     * Holds only the views of the compact video card that bindVideoCard fills.
     */
    protected class ReadVideoHolder extends BaseGuideHolder{
        private final SimpleDraweeView cover;
        private final EmojiconTextView title;
        private final TextView sameBed;
        private final TextView replyButton, goodButton;

        public ReadVideoHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView)itemView.findViewById(R.id.img);
            title = (EmojiconTextView)itemView.findViewById(com.l99.R.id.title);
            sameBed = (TextView)itemView.findViewById(R.id.tv_sameBed);
            replyButton = (TextView)itemView.findViewById(R.id.rl_btn_reply);
            goodButton = (TextView)itemView.findViewById(R.id.rl_btn_good);
        }
    }

    /**
     * Adds a cover and a duration label to a full post card, so bindVideoHolder and
     * bindGuideHolder can both fill it.
     */
    protected class VideoItemHolder extends GuideItemHolder{
        private final SimpleDraweeView cover;
        private final TextView duration;

        public VideoItemHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.img);
            duration = (TextView) itemView.findViewById((R.id.duration));
        }
    }

    /**
     * Turns each guide image into an ImageInfo whose tag carries the image's video_url, then lays
     * the list out. A null or empty list hides the grid.
     */
    private void bindImages(NineGridlayout nineGrid, List<Guide.image> images) {
        if (nineGrid == null) return;
        if(images != null && images.size() > 0){
            List<ImageInfo> imageInfos = new ArrayList<>();
            int imgSize = images.size();
            for(int i = 0 ; i < imgSize ; i++){
                Guide.image image = images.get(i);
                ImageInfo imageInfo = new ImageInfo(image.path);
                imageInfo.tag = image.video_url;
                imageInfos.add(imageInfo);
            }

            nineGrid.setVisibility(View.VISIBLE);
            layoutImageGrid(nineGrid, imageInfos);
        }else {
            nineGrid.setVisibility(View.GONE);
        }
    }

    /**
     * The cell width is half of the screen width minus 24dp. For example, a 1080px screen at
     * density 3 gives (1080 - 72) / 2 = 504px. Both values are cached after the first computation;
     * a zero result is computed again on the next call.
     */
    private void layoutImageGrid(NineGridlayout nineGrid, List<ImageInfo> imageInfos) {
        if(imageWidth == 0) {
            imageWidth = (BaseApplication.screenWidth - com.l99.bedutils.text.CommonUtils.dpToPx(12 * 2)) / 2;
        }
        if(gridSpacing == 0){
            gridSpacing = NineGridHelper.calcItemWidth(24);
        }
        NineGridHelper.bindNineGrid(context, nineGrid, imageInfos, imageWidth, gridSpacing);
    }

    /**
     * Every tap that opens the guide list comes here. Signed-out users are sent to login, and a
     * dashboard id of 0, read from the item at position, is treated as still uploading. Otherwise
     * all items are copied into a typed list, which goes to SchemeRouter with the tapped guide and
     * its position.
     */
    private void launchGuideList(Guide guide, int position, boolean fromReply) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLogin();
            return;
        }
        long dashboardId = ((Guide)guides.get(position)).dashboard_id;
        if (dashboardId == 0) {
            ToastUtil.show(R.string.data_uploading);
            return;
        }

        ArrayList<Guide> guideList = new ArrayList<>();
        for (Object obj : guides) {
            guideList.add((Guide)obj);
        }
        SchemeRouter.openDashboardGuide((Activity) context, guide, position, fromReply, guideList);
    }

}
