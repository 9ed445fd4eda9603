/*
 * Adapts a list of broadcast entries to a RecyclerView feed. getItemViewType turns each entry's
 * type and content fields into a view-type code: 1 to 7 from the system template type, 20 or 21
 * for user text or audio posts, and 0 as the fallback. createViewHolderForType inflates the
 * matching layout and holder for that code. bindViewHolder then picks a per-template bind method
 * by holder class. The bind methods share static helpers that fill text, pictures, guide links and
 * clickable spans, and those helpers are public where other screens can reuse them with only an
 * Activity. The adapter keeps the activity, the entry list and an optional long-click listener,
 * and setData replaces the list and refreshes every row.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.BroadcastChildResponse;
import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.bedutils.text.SpanHelper;
import com.l99.diyview.LinkMovementHelper;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.interfaces.OnItemLongClickListener2;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.gift.url.GiftUrls;
import com.l99.ui.post.activity.PublishBroadcastActivity;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.AudioPlayView;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.NewPersonRecommendView;
import com.l99.widget.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The codes returned by getItemViewType must match the cases in createViewHolderForType. Any code
 * without a case gets the update-tips layout.
 */
public class BroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used to inflate every row layout and as the context for routing, navigation and colors in
     * click handlers and spans.
     */
    private Activity activity;
    /**
     * May be null, in which case getItemCount reports 0 and getItemViewType returns 0. The
     * reference is stored as given and is swapped by setData.
     */
    private List<BroadcastInfoData.BroadcastInfo> broadcasts;

    /**
     * When null, the bind code clears long-click listeners, so a recycled row does not keep a
     * handler from an earlier binding.
     */
    private OnItemLongClickListener2 listener;

    /**
     * Takes effect for rows bound after the call; rows already on screen keep what they were bound
     * with until they are rebound.
     */
    public void setItemLongClickListener(OnItemLongClickListener2 listener) {
        this.listener = listener;
    }

    public BroadcastAdapter(Activity activity, List<BroadcastInfoData.BroadcastInfo> broadcasts) {
        this.activity = activity;
        this.broadcasts = broadcasts;
    }

    @Override
    public int getItemViewType(int position) {
        if(null != broadcasts) {
            BroadcastInfoData.BroadcastInfo info = broadcasts.get(position);
            if (null != info) {
                if (info.type == 2) {
                    if (null != info.content) {
                        if (info.content.message_type == 0){
                            return 20;
                        } else if (info.content.message_type == 1) {
                            return 21;
                        }
                    }
                } else if (info.type == 1 && null != info.content) {
                    // The template type is passed through without a range check, so
                    // createViewHolderForType's default case is what absorbs unknown values.
                    return info.content.getTemplet_type();
                }
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createViewHolderForType only returns subclasses of
        // BaseViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows until setData supplies
        // one.
        if (null == broadcasts) {
            return 0;
        } else {
            return broadcasts.size();
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because the RecyclerView attaches the row
     * itself. Code 0 and every code without its own case share the update-tips layout.
     */
    public BaseViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.item_first_system_templet_type_view, parent, false);
                return new FirstTempletViewHolder(view);
            case 2:
                view = LayoutInflater.from(activity).inflate(R.layout.item_second_system_templet_type_view, parent, false);
                return new SecondTempletViewHolder(view);
            case 3:
                view = LayoutInflater.from(activity).inflate(R.layout.item_third_system_templet_type_view, parent, false);
                return new ThirdTempletViewHolder(view);
            case 4:
                view = LayoutInflater.from(activity).inflate(R.layout.item_fourth_system_templet_type_view, parent, false);
                return new FourthTempletViewHolder(view);
            case 5:
                view = LayoutInflater.from(activity).inflate(R.layout.item_fifth_system_templet_type_view, parent, false);
                return new FifthTempletViewHolder(view);
            case 6:
                view = LayoutInflater.from(activity).inflate(R.layout.item_sixth_system_templet_type_view, parent, false);
                return new SixthTempletViewHolder(view);
            case 7:
                view = LayoutInflater.from(activity).inflate(R.layout.item_seventh_system_templet_type_view, parent, false);
                return new SeventhTempletViewHolder(view);
            case 20:
                view = LayoutInflater.from(activity).inflate(R.layout.item_user_text_broadcast_templet_type_view, parent, false);
                return new TextBroadcastViewHolder(view);
            case 21:
                view = LayoutInflater.from(activity).inflate(R.layout.item_user_audio_broadcast_templet_type_view, parent, false);
                return new AudioBroadcastViewHolder(view);
            case 0:
            default:
                view = LayoutInflater.from(activity).inflate(R.layout.item_update_tips_view, parent, false);
                return new UpdateTipsViewHolder(view);
        }
    }

    /**
     * A null entry returns before any view is touched. The holder class, not the view-type code,
     * picks the bind method, so the checks must follow the class hierarchy.
     */
    public void bindViewHolder(BaseViewHolder holder_temp, final int position) {
        final BroadcastInfoData.BroadcastInfo info = broadcasts.get(position);
        if (null == info) {
            return;
        }
        if (holder_temp instanceof TextBroadcastViewHolder) {
            final TextBroadcastViewHolder holder = (TextBroadcastViewHolder) holder_temp;
            // AudioBroadcastViewHolder extends TextBroadcastViewHolder, so the audio test has to
            // sit inside the text branch. If it were tested after the text branch, audio rows
            // would be bound as plain text.
            if (holder_temp instanceof AudioBroadcastViewHolder) {
                bindAudioHolder(holder, info, position);
            } else {
                bindTextBroadcast(holder, info, position);
            }
            // Only user text and audio rows get a whole-row long-click handler. It reports the row
            // view and the bound position to the listener. Returning false leaves the long click
            // unconsumed.
            if (listener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick(holder.itemView, position);
                        return false;
                    }
                });
            } else {
                // Clearing the handler matters for recycled rows, which could otherwise still call
                // a listener removed since their last binding.
                holder.itemView.setOnLongClickListener(null);
            }
        } else if (holder_temp instanceof FirstTempletViewHolder) {
            final FirstTempletViewHolder holder = (FirstTempletViewHolder) holder_temp;
            bindFirstTemplet(holder, info, position);
        } else if (holder_temp instanceof SecondTempletViewHolder) {
            final SecondTempletViewHolder holder = (SecondTempletViewHolder) holder_temp;
            bindSecondTemplet(holder, info, position);
        } else if (holder_temp instanceof ThirdTempletViewHolder) {
            final ThirdTempletViewHolder holder = (ThirdTempletViewHolder) holder_temp;
            bindThirdTemplet(holder,info,position);
        } else if (holder_temp instanceof FourthTempletViewHolder) {
            final FourthTempletViewHolder holder = (FourthTempletViewHolder) holder_temp;
            bindFourthTemplet(holder, info, position);
        } else if (holder_temp instanceof FifthTempletViewHolder) {
            final FifthTempletViewHolder holder = (FifthTempletViewHolder) holder_temp;
            bindFifthTemplet(holder, info, position);
        } else if (holder_temp instanceof SixthTempletViewHolder) {
            final SixthTempletViewHolder holder = (SixthTempletViewHolder) holder_temp;
            bindSixthTemplet(holder, info, position);
        } else if (holder_temp instanceof SeventhTempletViewHolder) {
            final SeventhTempletViewHolder holder = (SeventhTempletViewHolder) holder_temp;
            bindSeventhTemplet(holder, info, position);
        } else if (holder_temp instanceof UpdateTipsViewHolder) {
            final UpdateTipsViewHolder holder = (UpdateTipsViewHolder) holder_temp;
            bindUpdateTips(holder, info, position);
        }
    }

    /**
     * Binds all the text-row parts first, because the audio holder has the same fields. It then
     * gives the player the entry id and the audio data from the content.
     */
    private void bindAudioHolder(BaseViewHolder holder, BroadcastInfoData.BroadcastInfo info, int position) {
        bindTextBroadcast(holder, info, position);
        AudioBroadcastViewHolder holder_temp = (AudioBroadcastViewHolder) holder;
        holder_temp.audioPlayView.setAudio(info.id,info.content.audio);
    }

    /**
     * Steps in order: author name, avatar and rank tags; pin marker; time; content text with
     * smileys and @ links; decoration banner; guide link. The content TextView gets its own
     * long-click handler, which reports the whole row view rather than the TextView itself.
     */
    private void bindTextBroadcast(final BaseViewHolder holder, BroadcastInfoData.BroadcastInfo info, final int position) {
        final TextBroadcastViewHolder holder_temp = (TextBroadcastViewHolder) holder;
        bindUserInfo(holder_temp, info);
        setVisible(holder_temp.goTopView, info.top_flag);
        setTimeText(holder_temp.timeView, info.create_time);
        setSmiledContent(activity, holder_temp.contentView, info);
        setDecorate(activity, holder_temp.slideView, holder_temp.imageSpaceView, info.decorate);
        setGuideLink(activity, holder_temp.extraDesView, info);
        if (listener != null) {
            holder_temp.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.itemView, position);
                    return false;
                }
            });
        } else {
            holder_temp.contentView.setOnLongClickListener(null);
        }
    }

    /**
     * 设置引导链接
     */
    public static void setGuideLink(final Activity activity, TextView view, BroadcastInfoData.BroadcastInfo info) {
        // A null info or view leaves the view untouched. A missing content, a missing guide or an
        // empty guide name hides the view and removes its click handler. Unlike setGuideOrDefault,
        // this variant never shows fallback text.
        if (info == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (info.content == null) {
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
            return;
        }
        final BroadcastInfoData.BroadcastInfo.ContentData content = info.content;
        if (content.guide == null) {
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
            return;
        }
        final BroadcastInfoData.BroadcastInfo.ContentData.GuideData guide = content.guide;
        if (TextUtils.isEmpty(guide.name)) {
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
            return;
        }
        // Visibility is set back to VISIBLE explicitly, since a recycled view may have been hidden
        // by an earlier entry without a guide.
        view.setVisibility(View.VISIBLE);
        view.setText(guide.name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide object is captured, so the link is read when the user taps, not when
                // the row is bound.
                SchemeRouter.routeUrl(activity, guide.link);
            }
        });
    }

    /**
     * System templates have no author. The avatar is therefore reset to the fixed placeholder,
     * with no certification level, pendant or click, instead of showing a recycled user's picture.
     */
    private void bindSecondTemplet(BaseViewHolder holder, final BroadcastInfoData.BroadcastInfo info, int position) {
        final SecondTempletViewHolder holder_temp = (SecondTempletViewHolder) holder;
        clearAvatar(holder_temp.avatarView);
        setVisible(holder_temp.goTopView, info.top_flag);
        setTempletDesc(activity, holder_temp.contentView, info, position);
        setTimeText(holder_temp.timeView, info.create_time);
        setGuideOrDefault(activity, holder_temp.extraDesView, info);
    }

    /**
     * Shows a fixed resource picture and the pin marker only; no other entry field is read.
     */
    private void bindUpdateTips(BaseViewHolder holder, BroadcastInfoData.BroadcastInfo info, int position) {
        final UpdateTipsViewHolder holder_temp = (UpdateTipsViewHolder) holder;
        // Same fixed resource URI that clearAvatar loads as its placeholder avatar.
        ImageLoader.displayImageOrGif(holder_temp.pictureView, "res:///2131232357");
        setVisible(holder_temp.goTopView, info.top_flag);
    }

    /**
     * The title is wrapped in hash marks, so "News" shows as "#News#", and an empty title clears
     * the name view. The picture and its link are applied only when content.img exists. The
     * recommend badge follows hot_flag even when content is null.
     */
    private void bindSeventhTemplet(BaseViewHolder holder, BroadcastInfoData.BroadcastInfo info, int position) {
        final SeventhTempletViewHolder holder_temp = (SeventhTempletViewHolder) holder;
        final BroadcastInfoData.BroadcastInfo.ContentData content = info.content;
        if (null != content) {
            // Starts empty so that setTextOrEmpty clears the name view when there is no title.
            String title = "";
            if (!TextUtils.isEmpty(content.title)) {
                title = "#" + content.title + "#";
            }
            setTextOrEmpty(holder_temp.nameView, title);
            setTextOrEmpty(holder_temp.contentView, content.getTemplet_desc());
            setGuideOrDefault(activity, holder_temp.extraDesView, info);
            if (null != content.img) {
                setImageWithLink(activity, holder_temp.pictureView, content.img.getPath(), content.img.getLink(), info.content.img.getPath_type());
            }
        }
        setVisible(holder_temp.recommendView, info.hot_flag);
    }

    /**
     * Shows up to four recommended people. All four cells are set INVISIBLE first, which keeps
     * their layout space, and then the cells are filled in order from content.imgs. With two
     * entries, setInfo is called on the first and second cells, and the third and fourth stay
     * INVISIBLE.
     */
    private void bindSixthTemplet(BaseViewHolder holder, BroadcastInfoData.BroadcastInfo info, int position) {
        final SixthTempletViewHolder holder_temp = (SixthTempletViewHolder) holder;
        setVisible(holder_temp.recommendView, info.hot_flag);
        // Resetting every cell first stops a recycled holder from showing people from the entry it
        // showed before.
        holder_temp.firstView.setVisibility(View.INVISIBLE);
        holder_temp.secondView.setVisibility(View.INVISIBLE);
        holder_temp.thirdView.setVisibility(View.INVISIBLE);
        holder_temp.fourthView.setVisibility(View.INVISIBLE);
        final BroadcastInfoData.BroadcastInfo.ContentData content = info.content;
        if (null != content) {
            final List<BroadcastInfoData.BroadcastInfo.ContentData.SimpleInfo> imgs = content.imgs;
            if (null != imgs && imgs.size() > 0) {
                NewPersonRecommendView personView;
                for(int i = 0; i < imgs.size(); i++) {
                    if (i == 0) {
                        personView = holder_temp.firstView;
                    } else if (i == 1) {
                        personView = holder_temp.secondView;
                    } else if (i == 2) {
                        personView = holder_temp.thirdView;
                    } else if (i == 3) {
                        personView = holder_temp.fourthView;
                    } else {
                        continue;
                    }
                    personView.setInfo(imgs.get(i));
                }
            }
        }
    }

    /**
     * Fifth template: pin marker, template text, guide text or its default, and a linked picture
     * when content.img exists.
     */
    private void bindFifthTemplet(BaseViewHolder holder, final BroadcastInfoData.BroadcastInfo info,int position) {
        FifthTempletViewHolder holder_temp = (FifthTempletViewHolder) holder;
        setVisible(holder_temp.goTopView, info.top_flag);
        setTempletDesc(activity, holder_temp.contentView, info, position);
        setGuideOrDefault(activity, holder_temp.extraDesView, info);
        if (null != info.content && null != info.content.img)
            setImageWithLink(activity, holder_temp.pictureView, info.content.img.getPath(), info.content.img.getLink(), info.content.img.getPath_type());
    }

    /**
     * Fourth template: pin marker, template text and a linked picture when content.img exists,
     * with no guide line.
     */
    private void bindFourthTemplet(BaseViewHolder holder, final BroadcastInfoData.BroadcastInfo info, final int position) {
        FourthTempletViewHolder holder_temp = (FourthTempletViewHolder) holder;
        setVisible(holder_temp.goTopView, info.top_flag);
        setTempletDesc(activity, holder_temp.contentView, info, position);
        if (null != info.content && null != info.content.img){
            setImageWithLink(activity, holder_temp.pictureView, info.content.img.getPath(), info.content.img.getLink(), info.content.img.getPath_type());
        }
    }

    /**
     * Third template: template text, pin marker and a linked picture. The fields used are the same
     * as the fourth template's; they differ only in the layout inflated for them.
     */
    private void bindThirdTemplet(BaseViewHolder holder, final BroadcastInfoData.BroadcastInfo info, final int position) {
        final ThirdTempletViewHolder holder_temp = (ThirdTempletViewHolder) holder;
        setTempletDesc(activity, holder_temp.contentView, info, position);
        setVisible(holder_temp.goTopView, info.top_flag);
        if (null != info.content && null != info.content.img){
            setImageWithLink(activity, holder_temp.pictureView, info.content.img.getPath(), info.content.img.getLink(), info.content.img.getPath_type());
        }
    }

    /**
     * First template: placeholder avatar, pin marker, template text and time, with no picture or
     * guide line.
     */
    private void bindFirstTemplet(final BaseViewHolder holder, final BroadcastInfoData.BroadcastInfo info, final int position) {
        final FirstTempletViewHolder holder_temp = (FirstTempletViewHolder) holder;
        clearAvatar(holder_temp.avatarView);
        setVisible(holder_temp.goTopView, info.top_flag);
        setTempletDesc(activity, holder_temp.contentView, info, position);
        setTimeText(holder_temp.timeView, info.create_time);
    }

    /**
     * Does nothing for a null info or null content. Line breaks are removed from desc before
     * SmileUtils turns smiley codes into image spans, with 0.6F passed as its size argument. The @
     * spans are then added on top of that same Spannable.
     */
    public static void setSmiledContent(final Activity activity, TextView contentView, BroadcastInfoData.BroadcastInfo info) {
        if (info == null || info.content == null) {
            return;
        }
        Spannable span = SmileUtils.getSmiledText(activity, com.l99.bedutils.text.CommonUtils.removeLineBreaks(info.content.desc), 0.6F);
        // @ spans are searched only when the entry lists mentioned users. An "@name" typed in the
        // text without a matching at entry stays plain text.
        if (info.content.at != null && info.content.at.size() > 0) {
            addAtSpans(activity, span, info);
        }
        // The SPANNABLE buffer type keeps the smiley and @ spans attached to the text.
        contentView.setText(span, TextView.BufferType.SPANNABLE);
        // A movement method is needed for the ClickableSpan taps to reach onClick.
        contentView.setMovementMethod(LinkMovementHelper.getInstance());
    }

    private static void addAtSpans(final Activity activity, Spannable span, BroadcastInfoData.BroadcastInfo info) {
        if (span == null) {
            return;
        }
        // The search runs on the text after smiley conversion, so the indices found line up with
        // the characters of the Spannable that receives the spans.
        String source = span.toString();
        // 记录已使用的位置，同名用户依次匹配下一处
        Map<Integer, Boolean> _map = new HashMap<Integer, Boolean>();
        for (final BroadcastInfoData.BroadcastInfo.ContentData.AtInfo at : info.content.at) {
            String toFind = "@"+at.name;
            int index = source.indexOf(toFind);
            // Only exact start positions are compared. An occurrence that overlaps an earlier one
            // but starts at a different index is still accepted.
            while (index != -1 && _map.containsKey(index)) {
                index = source.indexOf(toFind, index + toFind.length());
            }
            // When every occurrence is already taken, or the name never appears, that mention gets
            // no span.
            if (index != -1) {
                _map.put(index, true);
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Mentions use the ff6e42 color resource with no underline, the same
                        // styling addChildSpan gives template links.
                        ds.setColor(ActivityCompat.getColor(activity, R.color.ff6e42));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View v) {
                        SchemeRouter.routeUrl(activity, at.link);
                    }
                }, index, index + toFind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * When slideView is null, decorate is null or the path is empty, the banner view and its
     * container are hidden, or nothing changes at all if slideView itself is null. Otherwise both
     * are shown and the picture is loaded fitted to the view's width. The tap handler goes on the
     * container, not on the image view. It routes to the link and records an event, and it is
     * removed when the link is empty.
     */
    public static void setDecorate(final Activity activity, SimpleDraweeView slideView, View slide_layout, final BroadcastInfoData.BroadcastInfo.DecorateData decorate) {
        if (slideView == null || decorate == null || TextUtils.isEmpty(decorate.getPath())) {
            if (slideView != null){
                slideView.setVisibility(View.GONE);
                if (slide_layout != null)
                    slide_layout.setVisibility(View.GONE);
            }
            return;
        } else {
            slideView.setVisibility(View.VISIBLE);
            if (slide_layout != null) {
                slide_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(decorate.getLink())) {
                    slide_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeRouter.routeUrl(activity, decorate.getLink());
                            CommonUtils.trackEvent("hallP_activity_click");
                        }
                    });
                } else {
                    slide_layout.setOnClickListener(null);
                }
            }
            // The image is loaded last, after visibility and the click target are set.
            ImageLoadUtils.loadImageFitWidth(slideView, decorate.getPath());
        }
    }

    /**
     * Fills the name and avatar, then chooses the badges. Official account ids show only the
     * official icon and return early. All other users hide that icon and show the charm, wealth
     * and VIP tags with their levels. Every branch sets all four views, so recycled rows switch
     * correctly between the two states.
     */
    private void bindUserInfo(TextBroadcastViewHolder holder, BroadcastInfoData.BroadcastInfo info) {
        setUserName(activity, holder.nameView, info);
        setAvatar(activity, holder.avatarView, info);
        if (info.info != null) {
            if (AppConfigManager.isOfficialId(info.info.account_id)) {
                setVisible(holder.officialIconView, true);
                setVisible(holder.charmRankView, false);
                setVisible(holder.wealthRankView, false);
                setVisible(holder.vipRankView, false);
                return;
            }
            setVisible(holder.officialIconView, false);
            setVisible(holder.charmRankView, true);
            setVisible(holder.wealthRankView, true);
            setVisible(holder.vipRankView, true);
            holder.charmRankView.setCharmLevel(info.info.charm_level);//魅力等级
            holder.wealthRankView.setWealthLevel(info.info.wealth_level);//财富等级
            // vip_level arrives as a String and is parsed to int here before it is passed with the
            // VIP flag and type.
            holder.vipRankView.setVipLevel(Integer.parseInt(info.info.vip_level), info.info.vip_flag, info.info.vip_type);
        }
    }

    /**
     * Returns without changes for a null activity or missing user info. Otherwise it hands the
     * name and remark name to setTextOrDefault and colors the text by VIP flag. The current user's
     * own name gets no click handler. Anyone else's name opens the publish screen with a mention
     * prefilled.
     */
    public static void setUserName(final Activity activity, TextView nameView, final BroadcastInfoData.BroadcastInfo info) {
        if (activity == null) {
            return;
        }
        if (info.info == null) {
            return;
        }
    	String name = info.info.name;
        CommonUtils.setTextOrDefault(nameView, name, info.info.getRemark_name());
        CommonUtils.setVipTextColor(info.info.vip_flag, nameView);
        // Author ids are compared with the signed-in user's id, and this check is skipped when
        // nobody is signed in.
        if (DoveboxApp.getInstance().getCurrentUser() != null && DoveboxApp.getInstance().getCurrentUser().account_id == info.info.account_id) {
            nameView.setOnClickListener(null);
            return;
        }
        // The name is copied into a final local so the click handler can capture it.
        final String finalName = name;
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a video call is running, a busy toast is shown and nothing is opened.
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
                    return;
                }
                if(DoveboxApp.getInstance().getCurrentUser() != null){

                    // Appending "" turns the numeric gender into the String parameter of the
                    // tracking call.
                    String gender =  DoveboxApp.getInstance().getCurrentUser().gender + "";
                    CommonUtils.trackEventWithParam(gender, "hallP_nickName_click");
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromUserInfo", false);
                // The prefilled mention ends with a space, so the name "Amy" becomes "@Amy ".
                bundle.putString("atName", "@" + finalName + " ");
                bundle.putLong("account_id", info.info.account_id);
                ActivityNav.startActivity(activity, PublishBroadcastActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so hidden markers and tags take no layout space. A null view is
     * ignored, for layouts that lack the id.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null and empty text both set "" explicitly, so a recycled view never keeps the previous
     * entry's text.
     */
    public static void setTextOrEmpty(TextView view, String text) {
        if (view != null) {
            if (!TextUtils.isEmpty(text)) {
                view.setText(text);
            } else {
                view.setText("");
            }
        }
    }

    /**
     * Unlike setGuideLink, this never hides the view. A missing guide or an empty guide name shows
     * the fixed default label with no tap action. A null activity, view, info or content returns
     * before the view is touched. Tapping a real guide routes to its link and records an event.
     */
    public static void setGuideOrDefault(final Activity activity, TextView view, BroadcastInfoData.BroadcastInfo info) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (info == null) {
            return;
        }
        if (info.content == null) {
            return;
        }
        final BroadcastInfoData.BroadcastInfo.ContentData content = info.content;
        if (content.guide == null || TextUtils.isEmpty(content.guide.name)) {
            // The fixed default label, shown without any tap action.
            view.setText("速来围观");
            view.setOnClickListener(null);
        } else {
            final String guideName = content.guide.name;
            view.setText(guideName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.routeUrl(activity, content.guide.link);
                    String umengKey = "hallP_sysLink_click";
                    // The event key is chosen in a fixed order: the read_all string resource wins
                    // over "VIP", and any other name keeps the system-link key.
                    if (guideName.contains(activity.getString(R.string.read_all)))
                        umengKey = "hallP_readAll_click";
                    else if (guideName.contains("VIP"))
                        umengKey = "hallP_toBeVIP_click";
                    CommonUtils.trackEvent(umengKey);
                }
            });
        }
        // Reset to VISIBLE in both branches, for recycled views.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Loads src according to path_type and, once activity and view are non-null, always installs a
     * tap handler that routes to link.
     */
    public static void setImageWithLink(final Activity activity, SimpleDraweeView pictrueView, String src, final String link, int path_type) {
        if (activity == null) {
            return;
        }
        if (pictrueView == null) {
            return;
        }
        // With a non-null view, resolveImageUri displays the picture itself; its return value is
        // not needed here.
        resolveImageUri(pictrueView, src, path_type);
        pictrueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.routeUrl(activity, link);
            }
        });
    }

    /**
     * 按路径类型加载图片；view为空时只返回解析后的地址
     */
    private static String resolveImageUri(SimpleDraweeView view, String path, int path_type) {
        // With a view, it displays the image with a prefix chosen by path type and returns the raw
        // path. Without a view, it returns the address to use. Example: with type 5, no view and a
        // path that ImageLoader.isLocalPath accepts, the result is getChatImgPrefix() + path; with
        // a path it rejects, the path comes back unchanged.
        String newPath;
        switch (path_type) {
            // Type 1 and the default case behave alike: display the path directly, or turn it into
            // a common URL through ImageUrls when there is no view.
            case 1:
                if (view != null) {
                    newPath = path;
                    ImageLoader.displayImage(view, newPath);
                } else {
                    newPath = ImageUrls.getCommonUrl(path);
                }
                break;
            // Type 2 goes through the GIF-capable loader and always returns the path unchanged.
            case 2:
                if (view != null) {
                    ImageLoader.displayImageOrGif(view, path);
                }
                newPath = path;
                break;
            // Types 3, 4, 5 and 7 share one pattern with different prefixes: chat video, chat
            // audio, chat image and sticker. Without a view, the prefix is added only when
            // isLocalPath accepts the path.
            case 3:
                if (view != null) {
                    ImageLoader.displayImage(view, PathUtil.getChatVideoPrefix() + path);
                    newPath = path;
                } else if (ImageLoader.isLocalPath(path)) {
                    newPath = PathUtil.getChatVideoPrefix() + path;
                }else{
                    newPath = path;
                }
                break;
            case 4:
                if (view != null) {
                    ImageLoader.displayImage(view, PathUtil.getChatAudioPrefix() + path);
                    newPath = path;
                } else if (ImageLoader.isLocalPath(path)) {
                    newPath = PathUtil.getChatAudioPrefix() + path;
                }else{
                    newPath = path;
                }
                break;
            case 5:
                if (view != null) {
                    ImageLoader.displayImage(view, PathUtil.getChatImgPrefix() + path);
                    newPath = path;
                } else if (ImageLoader.isLocalPath(path)) {
                    newPath = PathUtil.getChatImgPrefix() + path;
                }else{
                    newPath = path;
                }
                break;
            case 6:
                if (view != null) {
                    ImageLoader.displayGiftImage(view, path);
                    newPath = path;
                } else if (ImageLoader.isLocalPath(path)) {
                    if (path.contains(".gif")) {
                        newPath = GiftUrls.resolveGifUrl(path);
                    } else {
                        newPath = GiftUrls.resolveBigUrl(path);
                    }
                }else{
                    newPath = path;
                }
                break;
            case 7:
                if (view != null) {
                    ImageLoader.displayImage(view, ImStickerPathHelper.PATTERN_PRE + path);
                    newPath = path;
                } else if (ImageLoader.isLocalPath(path)) {
                    newPath = ImStickerPathHelper.PATTERN_PRE + path;
                }else{
                    newPath = path;
                }
                break;
            default:
                if (view != null) {
                    newPath = path;
                    ImageLoader.displayImage(view, newPath);
                } else {
                    newPath = ImageUrls.getCommonUrl(path);
                }
                break;
        }
        return newPath;
    }

    /**
     * Shows the time formatted by formatTimeSpan. A null or empty time leaves the view's text and
     * visibility as they were.
     */
    public static void setTimeText(TextView view, String time) {
        if (view != null && !TextUtils.isEmpty(time)) {
            view.setVisibility(View.VISIBLE);
            view.setText(com.l99.image2.CommonUtils.formatTimeSpan(time));
        }
    }

    /**
     * Feeds the content's template description and parameter map to setTempletText. It does
     * nothing for a null info or view, and leaves the view as it was when content is null.
     */
    public static void setTempletDesc(Activity activity, TextView view, BroadcastInfoData.BroadcastInfo info, int position) {
        if (info == null || view == null) {
            return;
        }
        if (info.content != null) {
            setTempletText(activity, view, info.content.getTemplet_desc(), info.content.getTemplet_params());
        }
    }

    /**
     * 将模板中的 {#key} 占位符替换为对应内容并设置点击
     */
    public static void setTempletText(Activity activity, TextView view, String content, Map<String, BroadcastChildResponse> childResponses) {
        // Placeholders whose key is missing from the map stay as literal text. A null map shows
        // the template unchanged. Example: with "{#user} sent {#gift}", user named "Amy" and gift
        // named "Rose", the text becomes "Amy sent Rose" with spans over 0..3 and 9..13. Null or
        // empty content clears the view.
        if (view == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            // The pattern matches a brace, a hash, word characters and a closing brace, so
            // "{#gift}" is found but "{gift}" or "{#a-b}" is not.
            List<String> tags = com.l99.bedutils.text.CommonUtils.findAllMatches(content, "\\{\\#\\w+\\}");
            if (tags.size() > 0) {
                if (childResponses != null) {
                    // replaceTags must run before the span loop, because it writes the start and
                    // end offsets into each response, and addChildSpan reads them.
                    content = replaceTags(content, tags, childResponses);
                    SpannableString spannableString = new SpannableString(content);
                    for (int i = 0; i < tags.size(); i++) {
                        // The key is the last run of word characters inside the tag, so "{#gift}"
                        // gives "gift".
                        String key = com.l99.bedutils.text.CommonUtils.findLastMatch(tags.get(i), "\\w+");
                        BroadcastChildResponse response = childResponses.get(key);
                        if (response != null)
                            addChildSpan(activity, spannableString, response, view);
                    }
                    view.setText(spannableString, TextView.BufferType.SPANNABLE);
                    // The movement method lets the child ClickableSpans take taps.
                    view.setMovementMethod(LinkMovementHelper.getInstance());
                } else {
                    view.setText(content);
                }
            } else {
                view.setText(content);
            }
        } else {
            view.setText("");
        }
    }

    /**
     * Replaces tags one at a time, each search running on the text as already rewritten. This
     * keeps every recorded offset valid in the final string, since later replacements only change
     * text after earlier names. Example: after "{#user}" becomes "Amy", "{#gift}" is found at 9 in
     * "Amy sent {#gift}".
     */
    private static String replaceTags(String content, List<String> tags, Map<String, BroadcastChildResponse> childResponses) {
        for (int i = 0; i < tags.size(); i++) {
            String key = com.l99.bedutils.text.CommonUtils.findLastMatch(tags.get(i), "\\w+");
            BroadcastChildResponse response = childResponses.get(key);
            if (response != null) {
                int start = content.indexOf(tags.get(i));
                // A tag not found in the current text, for example because an earlier replace call
                // already removed it, keeps no offsets from this pass.
                if (start < 0) {
                    continue;
                }
                // The start offset is recorded even when the name is null, but then no end is set
                // and the tag text stays in place.
                response.setStart(start);
                if (response.getName() != null) {
                    // The end is start plus the name's length, an exclusive bound that matches the
                    // name text as inserted.
                    int end = start + response.getName().length();
                    response.setEnd(end);
                    // String.replace rewrites every occurrence of the tag, not only the one at
                    // start.
                    content = content.replace(tags.get(i), response.getName());
                }
            }
        }
        return content;
    }

    /**
     * Guards against offsets outside the final text: a negative start, an end not after the start,
     * or an end beyond the text length each skip the span. A response with a picture path becomes
     * an emoji image placed at its start offset. Otherwise a colored clickable span covers the
     * name and routes to the response's link.
     */
    private static void addChildSpan(final Activity activity, Spannable span, final BroadcastChildResponse response, TextView view) {
        if (response.getStart() < 0) {
            return;
        }
        if (response.getEnd() <= response.getStart()) {
            return;
        }
        if (response.getEnd() > span.length()) {
            return;
        }
        if (response.getPath() != null) {
            if (response.getName() != null) {
                // A null view makes resolveImageUri only compute the address, which insertEmoji
                // then uses.
                String path = resolveImageUri(null, response.getPath(), response.getPath_type());
                SpanHelper.insertEmoji(response.getStart(), span, path, response.getName(), view);
            }
        } else {
            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ActivityCompat.getColor(activity, R.color.ff6e42));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    String link = response.getLink();
                    SchemeRouter.routeUrl(activity, link);
                    String umengKey = "hallP_sysLink_click";
                    // Links containing "userspace" are tracked as name clicks, and those
                    // containing "team" as group-link clicks; all others keep the system-link key.
                    if (!TextUtils.isEmpty(link) && link.contains("userspace"))
                        umengKey = "hallP_sysName_click";
                    else if (!TextUtils.isEmpty(link) && link.contains("team"))
                        umengKey = "hallP_groupLink_click";
                    CommonUtils.trackEvent(umengKey);
                }
            }, response.getStart(), response.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 更新数据
     */
    public void setData(List<BroadcastInfoData.BroadcastInfo> datas) {
        // The new list replaces the old one as given, and notifyDataSetChanged rebinds every
        // visible row.
        this.broadcasts = datas;
        notifyDataSetChanged();
    }

    /**
     * The calls are chained: fixed placeholder image, certification level 0 and no pendant, then
     * the tap handler is removed so the placeholder opens nothing.
     */
    public static void clearAvatar(AvatarDressView view) {
        if (view != null) {
            view.loadAvatar("res:///2131232357").setCertifLevel(0).loadPendantPic(null);
            view.setOnClickListener(null);
        }
    }

    /**
     * The pendant source depends on pendant_category: 0 uses the static pendant path and any other
     * value uses the GIF path. The avatar is loaded at 36dp converted to pixels, and a tap tracks
     * an event and opens the author's space. With no user info, only the certification level,
     * pendant and tap handler are reset. A null view or info changes nothing.
     */
    public static void setAvatar(final Activity activity, AvatarDressView view, final BroadcastInfoData.BroadcastInfo info) {
        if (view != null && info != null) {
            final BroadcastInfoData.BroadcastInfo.UserInfo userInfo = info.info;
            if (userInfo != null) {
                boolean static_pendant = userInfo.pendant_category == 0;
                view.setCertifLevel(userInfo.getCertif())
                        .loadDressPic(static_pendant ? userInfo.getPendantPath() : userInfo.pendant_gif_path, static_pendant)
                        .loadAvatarWithSize(userInfo.photo_path, com.l99.bedutils.text.CommonUtils.dpToPx(36f));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.trackEvent("hallP_avatar_click");
                        // The account id is boxed into a Long before it is handed to
                        // Navigator.openUserSpace.
                        Long ownerId = userInfo.account_id;
                        if (activity != null) {
                            Navigator.openUserSpace(activity, ownerId);
                        }
                    }
                });
                return;
            }
            view.setCertifLevel(0).loadPendantPic(null);
            view.setOnClickListener(null);
        }
    }

    /**
     * Common base that lets bindViewHolder take any holder and pick its bind method by class. It
     * is an inner class, so each holder is tied to its adapter instance.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 第一种类型viewholder
     */
    private class FirstTempletViewHolder extends BaseViewHolder {

        private final TextView contentView;
        /**
         * Pin marker, shown or hidden from top_flag.
         */
        private final View goTopView;
        /**
         * Set only to the placeholder through clearAvatar, since first-template rows have no
         * author.
         */
        private final AvatarDressView avatarView;
        private final TextView timeView;

        public FirstTempletViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            goTopView = view.findViewById(R.id.go_top);
            avatarView = (AvatarDressView) view.findViewById(R.id.avatarView);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * 第二种类型viewholder
     */
    private class SecondTempletViewHolder extends BaseViewHolder {

        private final TextView contentView;
        private final View goTopView;
        private final AvatarDressView avatarView;
        private final TextView timeView;
        /**
         * Guide line filled by setGuideOrDefault, so it always shows text for entries with
         * content.
         */
        private final TextView extraDesView;

        public SecondTempletViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            goTopView = view.findViewById(R.id.go_top);
            avatarView = (AvatarDressView) view.findViewById(R.id.avatarView);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            extraDesView = (TextView) view.findViewById(R.id.extra_des);
        }
    }

    /**
     * 第三种类型viewholder
     */
    private class ThirdTempletViewHolder extends BaseViewHolder {

        private final TextView contentView;
        /**
         * Shows the content picture; a tap routes to the picture's link.
         */
        private final SimpleDraweeView pictureView;
        private final View goTopView;

        public ThirdTempletViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            goTopView = view.findViewById(R.id.go_top);
        }
    }

    /**
     * 第四种类型viewholder
     */
    private class FourthTempletViewHolder extends BaseViewHolder {

        private final TextView contentView;
        private final SimpleDraweeView pictureView;
        private final View goTopView;

        public FourthTempletViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            goTopView = view.findViewById(R.id.go_top);
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
        }
    }

    /**
     * 第五种类型viewholder
     */
    private class FifthTempletViewHolder extends BaseViewHolder {

        private final TextView contentView;
        private final View goTopView;
        private final SimpleDraweeView pictureView;
        private final TextView extraDesView;

        public FifthTempletViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            goTopView = view.findViewById(R.id.go_top);
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            extraDesView = (TextView) view.findViewById(R.id.extra_des);
        }
    }

    /**
     * 第六种类型viewholder
     */
    private class SixthTempletViewHolder extends BaseViewHolder {

        /**
         * Badge shown or hidden from hot_flag.
         */
        private final View recommendView;
        /**
         * The four cells are filled in list order, first to fourth.
         */
        private final NewPersonRecommendView firstView;
        private final NewPersonRecommendView secondView;
        private final NewPersonRecommendView thirdView;
        private final NewPersonRecommendView fourthView;

        public SixthTempletViewHolder(View view) {
            super(view);
            recommendView = view.findViewById(R.id.recommend);
            firstView = (NewPersonRecommendView) view.findViewById(R.id.first);
            secondView = (NewPersonRecommendView) view.findViewById(R.id.second);
            thirdView = (NewPersonRecommendView) view.findViewById(R.id.third);
            fourthView = (NewPersonRecommendView) view.findViewById(R.id.fourth);
        }
    }

    /**
     * 第七种类型viewholder
     */
    private class SeventhTempletViewHolder extends BaseViewHolder {

        /**
         * Shows the content title wrapped in hash marks.
         */
        private final TextView nameView;
        private final TextView contentView;
        private final SimpleDraweeView pictureView;
        private final TextView extraDesView;
        private final View recommendView;

        public SeventhTempletViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            extraDesView = (TextView) view.findViewById(R.id.extra_des);
            recommendView = view.findViewById(R.id.recommend);
        }
    }

    /**
     * 用户文字广播
     */
    private class TextBroadcastViewHolder extends BaseViewHolder {

        protected final TextView nameView;
        private final TextView contentView;
        private final TextView extraDesView;
        protected final SimpleDraweeView slideView;
        /**
         * Container of the decoration banner. setDecorate shows or hides it together with
         * slideView, and it takes the banner's tap handler.
         */
        private final View imageSpaceView;
        protected final AvatarDressView avatarView;
        protected final TextView timeView;
        /**
         * Pin marker, shown or hidden from top_flag.
         */
        protected final View goTopView;
        /**
         * Shown only for official account ids, in place of the three rank tags.
         */
        protected final View officialIconView;
        protected final CSTagView charmRankView;
        protected final CSTagView wealthRankView;
        protected final CSTagView vipRankView;

        /**
         * The audio holder reuses this constructor, so its layout is looked up for the same ids.
         * An id missing from a layout leaves its field null, which setVisible, setDecorate and
         * setTimeText ignore.
         */
        public TextBroadcastViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            extraDesView = (TextView) view.findViewById(R.id.extra_des);
            slideView = (SimpleDraweeView) view.findViewById(R.id.slide);
            imageSpaceView = view.findViewById(R.id.imgSpace);
            avatarView = (AvatarDressView) view.findViewById(R.id.avatarView);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            goTopView = view.findViewById(R.id.go_top);
            officialIconView = view.findViewById(R.id.official_icon);
            charmRankView = (CSTagView) view.findViewById(R.id.iv_charm_rank);
            wealthRankView = (CSTagView) view.findViewById(R.id.iv_money_rank);
            vipRankView = (CSTagView) view.findViewById(R.id.iv_vip_rank);
        }
    }

    /**
     * 语音
     */
    private class AudioBroadcastViewHolder extends TextBroadcastViewHolder {

        /**
         * Given the entry id and audio data by bindAudioHolder after the text parts are bound.
         */
        private final AudioPlayView audioPlayView;

        public AudioBroadcastViewHolder(View view) {
            super(view);
            audioPlayView = (AudioPlayView) view.findViewById(R.id.audio_play);
        }
    }

    /**
     * 更新提示
     */
    private class UpdateTipsViewHolder extends BaseViewHolder {

        private final SimpleDraweeView pictureView;
        private final View goTopView;

        /**
         * Holds only a picture and a pin marker; bindUpdateTips fills both.
         */
        public UpdateTipsViewHolder(View view) {
            super(view);
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            goTopView = view.findViewById(R.id.go_top);
        }
    }
}
