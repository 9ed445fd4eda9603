/*
 * Pager adapter that turns a list of broadcasts into one page view each for a looping view pager,
 * with getRealCount reporting the list size to the base class. instantItem picks a layout from the
 * broadcast's type and, for system broadcasts, its template type, then inflates and binds it.
 * Binding is delegated to static BroadcastAdapter helpers, which all receive the hosting Activity.
 * The user-broadcast page additionally switches between text and audio and between rank tags and
 * an official badge.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.AudioPlayView;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.looperviewpagerall.CSBaseLooperViewPagerAdapter;

import java.util.List;

public class MyHallLoopViewPagerAdatper extends CSBaseLooperViewPagerAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<BroadcastInfoData.BroadcastInfo> broadcasts;

    public MyHallLoopViewPagerAdatper(Context context, List<BroadcastInfoData.BroadcastInfo> broadcastInfos) {
        // The context must be an Activity: the cast throws ClassCastException for any other
        // Context, and the Activity is what every BroadcastAdapter helper receives.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is stored by reference, so getRealCount and instantItem always see its
        // current contents.
        this.broadcasts = broadcastInfos;
    }

    @Override
    public int getRealCount() {
        // A null list reports zero pages.
        return broadcasts != null ?
                broadcasts.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantItem(ViewGroup container, int position) {
        // An empty list yields null instead of a page view.
        if (broadcasts.size() == 0)
            return null;
        // position indexes the list directly, so it must be below getRealCount().
        BroadcastInfoData.BroadcastInfo broadcastInfo = broadcasts.get(position);
        View view;
        // Choice order, for example: a null entry or null content gives the tips page, type 2
        // gives a user broadcast, type 1 a system template, and any other type (say 3) the tips
        // page.
        if (broadcastInfo == null) {
            view = inflateTipsView(null);
        } else if (broadcastInfo.content == null) {
            view = inflateTipsView(broadcastInfo);
        } else if (broadcastInfo.type == 2) {
            view = inflateUserBroadcastView(broadcastInfo);
        } else if (broadcastInfo.type == 1) {
            view = inflateTemplateView(broadcastInfo);
        } else {
            view = inflateTipsView(broadcastInfo);
        }
        // The inflated view itself is returned as the page object for this position.
        container.addView(view, 0);
        return view;
    }

    @NonNull
    private View inflateTipsView(BroadcastInfoData.BroadcastInfo broadcastInfo) {
        View itemView;
        // Inflating with a null root drops the layout_ attributes of the layout's root view.
        itemView = inflater.inflate(R.layout.item_update_tips_view, null);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.iv_picture);
        View goTop = itemView.findViewById(R.id.go_top);
        // local drawable resource
        ImageLoader.displayImageOrGif(simpleDraweeView, "res:///2131232357");
        itemView.findViewById(R.id.line).setVisibility(View.GONE);
        // With a null broadcast there is no top_flag, so go_top keeps its visibility from the
        // layout.
        if (broadcastInfo != null) {
            BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        }
        return itemView;
    }

    private View inflateTemplateView(BroadcastInfoData.BroadcastInfo broadcastInfo) {
        // content is non-null here because instantItem checks it first. Template types 1 to 5 each
        // have their own layout and binder; any other value, for example 6, falls back to the tips
        // page.
        switch (broadcastInfo.content.getTemplet_type()) {
            case 1: {
                View itemView = inflater.inflate(R.layout.item_top_first_system_templet_type_view, null);
                bindTemplateOne(itemView, broadcastInfo);
                return itemView;
            }
            case 2: {
                View itemView = inflater.inflate(R.layout.item_top_second_system_templet_type_view, null);
                bindTemplateTwo(itemView, broadcastInfo);
                return itemView;
            }
            case 3: {
                View itemView = inflater.inflate(R.layout.item_third_system_templet_type_view, null);
                bindTemplateThree(itemView, broadcastInfo);
                return itemView;
            }
            case 4: {
                View itemView = inflater.inflate(R.layout.item_fourth_system_templet_type_view, null);
                bindTemplateFour(itemView, broadcastInfo);
                return itemView;
            }
            case 5: {
                View itemView = inflater.inflate(R.layout.item_fifth_system_templet_type_view, null);
                bindTemplateFive(itemView, broadcastInfo);
                return itemView;
            }
        }
        return inflateTipsView(broadcastInfo);
    }

    /**
     * Like template four, with an extra description line filled by setGuideOrDefault.
     */
    private void bindTemplateFive(View itemView, BroadcastInfoData.BroadcastInfo broadcastInfo) {
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        View goTop = itemView.findViewById(R.id.go_top);
        SimpleDraweeView picture1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_picture);
        TextView extra_des = (TextView) itemView.findViewById(R.id.extra_des);
        BroadcastAdapter.setVisible(itemView.findViewById(R.id.line), false);
        BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        BroadcastAdapter.setTempletDesc(activity, tvContent, broadcastInfo, 0);
        BroadcastAdapter.setGuideOrDefault(activity, extra_des, broadcastInfo);
        // The image is bound only when both content and its img exist; otherwise the picture keeps
        // its layout default.
        if (broadcastInfo.content != null && broadcastInfo.content.img != null)
            BroadcastAdapter.setImageWithLink(activity, picture1, broadcastInfo.content.img.getPath(), broadcastInfo.content.img.getLink(), broadcastInfo.content.img.getPath_type());
    }

    private void bindTemplateFour(View itemView, BroadcastInfoData.BroadcastInfo broadcastInfo) {
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        View goTop = itemView.findViewById(R.id.go_top);
        SimpleDraweeView picture1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_picture);
        BroadcastAdapter.setVisible(itemView.findViewById(R.id.line), false);
        BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        BroadcastAdapter.setTempletDesc(activity, tvContent, broadcastInfo, 0);
        if (broadcastInfo.content != null && broadcastInfo.content.img != null)
            BroadcastAdapter.setImageWithLink(activity, picture1, broadcastInfo.content.img.getPath(), broadcastInfo.content.img.getLink(), broadcastInfo.content.img.getPath_type());
    }

    private void bindTemplateThree(View itemView, BroadcastInfoData.BroadcastInfo broadcastInfo) {
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        SimpleDraweeView picture = (SimpleDraweeView) itemView.findViewById(R.id.iv_picture);
        View goTop = itemView.findViewById(R.id.go_top);
        BroadcastAdapter.setVisible(itemView.findViewById(R.id.line), false);
        BroadcastAdapter.setTempletDesc(activity, tvContent, broadcastInfo, 0);
        BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        if (broadcastInfo.content != null && broadcastInfo.content.img != null)
            BroadcastAdapter.setImageWithLink(activity, picture, broadcastInfo.content.img.getPath(), broadcastInfo.content.img.getLink(), broadcastInfo.content.img.getPath_type());
    }

    /**
     * Same as template one plus an extra description line; the avatar is only cleared, never
     * loaded, for system templates.
     */
    private void bindTemplateTwo(View itemView, BroadcastInfoData.BroadcastInfo broadcastInfo) {
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        View goTop = itemView.findViewById(R.id.go_top);
        AvatarDressView avatarView = (AvatarDressView) itemView.findViewById(R.id.avatarView);
        TextView time = (TextView) itemView.findViewById(R.id.tv_time);
        TextView extra_des = (TextView) itemView.findViewById(R.id.extra_des);
        BroadcastAdapter.clearAvatar(avatarView);
        BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        BroadcastAdapter.setTempletDesc(activity, tvContent, broadcastInfo, 0);
        BroadcastAdapter.setTimeText(time, broadcastInfo.create_time);
        BroadcastAdapter.setGuideOrDefault(activity, extra_des, broadcastInfo);
    }

    private void bindTemplateOne(View itemView, BroadcastInfoData.BroadcastInfo broadcastInfo) {
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        View goTop = itemView.findViewById(R.id.go_top);
        AvatarDressView avatarView = (AvatarDressView) itemView.findViewById(R.id.avatarView);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        BroadcastAdapter.clearAvatar(avatarView);
        BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        BroadcastAdapter.setTempletDesc(activity, tvContent, broadcastInfo, 0);
        BroadcastAdapter.setTimeText(tvTime, broadcastInfo.create_time);
    }

    /**
     * Builds a user-posted broadcast: name and avatar, either text or an audio player, rank tags
     * or an official badge, guide link, top marker, time, text content and decoration image.
     */
    private View inflateUserBroadcastView(BroadcastInfoData.BroadcastInfo broadcastInfo) {
        View itemView;
        itemView = inflater.inflate(R.layout.item_top_user_broadcast_templet_type_view, null);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
        itemView.findViewById(R.id.scrollView);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        TextView extra_des = (TextView) itemView.findViewById(R.id.extra_des);
        AudioPlayView audio_play = (AudioPlayView) itemView.findViewById(R.id.audio_play);
        SimpleDraweeView picture = (SimpleDraweeView) itemView.findViewById(R.id.slide);
        View imgSpace = itemView.findViewById(R.id.imgSpace);
        AvatarDressView avatarView = (AvatarDressView) itemView.findViewById(R.id.avatarView);
        TextView time = (TextView) itemView.findViewById(R.id.tv_time);
        View goTop = itemView.findViewById(R.id.go_top);
        View official_icon = itemView.findViewById(R.id.official_icon);

        CSTagView iv_charm_rank = (CSTagView) itemView.findViewById(R.id.iv_charm_rank);
        CSTagView iv_money_rank = (CSTagView) itemView.findViewById(R.id.iv_money_rank);
        CSTagView iv_vip_rank = (CSTagView) itemView.findViewById(R.id.iv_vip_rank);
        // When content is null, neither tvContent nor audio_play is changed, so both keep their
        // layout visibility.
        if (broadcastInfo.content != null) {
            //消息类型 1为音频
            if (broadcastInfo.content.message_type == 1) {
                tvContent.setVisibility(View.GONE);
                audio_play.setVisibility(View.VISIBLE);
                audio_play.setAudio(broadcastInfo.id, broadcastInfo.content.audio);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                audio_play.setVisibility(View.GONE);
            }
        }
        BroadcastAdapter.setUserName(activity, tvName, broadcastInfo);
        BroadcastAdapter.setAvatar(activity, avatarView, broadcastInfo);
        if (broadcastInfo.info != null) {
            // Official accounts show the badge and hide all three rank tags. For other accounts
            // the badge is not touched and stays at its layout default.
            if (AppConfigManager.isOfficialId(broadcastInfo.info.account_id)) {
                BroadcastAdapter.setVisible(official_icon, true);
                BroadcastAdapter.setVisible(iv_charm_rank, false);
                BroadcastAdapter.setVisible(iv_money_rank, false);
                BroadcastAdapter.setVisible(iv_vip_rank, false);
            } else {
                BroadcastAdapter.setVisible(iv_charm_rank, true);
                BroadcastAdapter.setVisible(iv_money_rank, true);
                BroadcastAdapter.setVisible(iv_vip_rank, true);
                iv_charm_rank.setCharmLevel(broadcastInfo.info.charm_level);
                iv_money_rank.setWealthLevel(broadcastInfo.info.wealth_level);
                // vip_level is a string parsed here; a non-numeric value makes Integer.parseInt
                // throw NumberFormatException.
                iv_vip_rank.setVipLevel(Integer.parseInt(broadcastInfo.info.vip_level),
                        broadcastInfo.info.vip_flag, broadcastInfo.info.vip_type);
                // Set after setVipLevel so the 9sp size is the last one applied.
                iv_vip_rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            }
        }
        BroadcastAdapter.setGuideLink(activity, extra_des, broadcastInfo);
        BroadcastAdapter.setVisible(goTop, broadcastInfo.top_flag);
        BroadcastAdapter.setTimeText(time, broadcastInfo.create_time);
        // Runs for audio messages too, although tvContent is hidden in that case.
        BroadcastAdapter.setSmiledContent(activity, tvContent, broadcastInfo);
        BroadcastAdapter.setDecorate(activity, picture, imgSpace, broadcastInfo.decorate);
        return itemView;
    }
}
