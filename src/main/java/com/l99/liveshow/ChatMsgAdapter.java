/*
 * Renders live-room chat rows, each one a single styled, clickable text built from a ChatMsgExt
 * and its SenderInfo. bindMessage first builds the plain text with buildContent, which also
 * records the gift offsets. It then turns emoji into images and adds spans: sender name, body
 * colour, admin icon and gift name and icon. Gift icons come through Fresco and are cached by URL,
 * and their bitmap references are held until clearCache. New messages arrive through
 * appendMessages and are always added to the list on the main thread.
 */
package com.l99.liveshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.EventTracker;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.CommonUtils;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.ui.gift.url.GiftUrls;
import com.l99.util.DensityUtil;
import com.l99.widget.CSTagView;
import com.l99.widget.CenterImageSpan;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for the rows. appendMessages adds to it on the main thread and clearMessages
     * empties it.
     */
    private final List<ChatMsgExt> messages = new ArrayList<>();
    private Context context;
    private Spannable.Factory spannableFactory;

    /**
     * Compared against "join" and "block" in buildContent and applySpans. Those values get the
     * system prefix style; any other value gets the admin tag and the wealth level.
     */
    private String msgType = "common_text";
    private CSLiveShowPersonalIntroductionDialogFragment introDialog;
    private LiveShowGiftSender.GiftSendListener giftListener;
    private boolean darkTheme;
    /**
     * Maps a resolved large gift-icon URL to a drawable already sized for the text. A hit lets
     * setGiftImage place the icon without a fetch.
     */
    public HashMap<String, BitmapDrawable> giftDrawableCache = new HashMap<>();
    /**
     * Keeps each fetched bitmap reference open, because cached drawables and spans still draw its
     * bitmap. clearCache is the only place that closes them.
     */
    private ArrayList<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>> imageRefs = new ArrayList<>();
    /**
     * Created without a looper, so it posts to the looper of the thread that builds the adapter.
     */
    private Handler mainHandler = new Handler();
    /**
     * Offsets into the text built by the last buildContent call, read by setGiftImage and
     * setGiftNameSpan during the same bind. Every gift bind overwrites them, which is why
     * loadGiftIcon copies giftIconStart before it fetches.
     */
    private int giftIconStart;
    private int giftNameStart;

    public ChatMsgAdapter(Context context, LiveShowGiftSender.GiftSendListener giftListener) {
        this.context = context;
        this.giftListener = giftListener;
    }

    public void setListener(LiveShowGiftSender.GiftSendListener giftListener) {
        this.giftListener = giftListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChatMsgViewHolder) holder, position);
    }

    public ChatMsgViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout parameters from the item XML root are not
        // applied.
        View root = LayoutInflater.from(context).inflate(R.layout.liveshow_chatroom_item, null);
        return new ChatMsgViewHolder(root);
    }

    public void bindHolder(final ChatMsgViewHolder holder, int position) {
        // Rows whose list entry is null are skipped and keep whatever the recycled holder last
        // showed.
        final ChatMsgExt chatMsgExt = messages.get(position);
        if (chatMsgExt == null) {
            return;
        }
        bindMessage(chatMsgExt, holder);
    }

    /**
     * Clears the recycled holder's text and hides its wealth tag, then reads the sender fields
     * with defaults for a null sender: level 0, flags 0, empty name and id. With an empty name
     * nothing more is set and the row stays blank.
     */
    private void bindMessage(ChatMsgExt chatMsgExt, final ChatMsgViewHolder holder) {
        // Only the dark theme changes text colour and removes the shadow; the light theme leaves
        // the layout's values.
        if (darkTheme) {
            holder.contentView.setTextColor(ActivityCompat.getColor(DoveboxApp.instance, R.color.darkgray));
            holder.contentView.setShadowLayer(0, 0, 0, 0);
        }
        final SenderInfo senderInfo = chatMsgExt.senderInfo;
        holder.contentView.setText("");
        holder.wealthTag.setVisibility(View.GONE);
        int wealthLevel = wealthLevelOf(senderInfo, 0);
        int vipFlag = senderInfo != null ? senderInfo.getVip_flag() : 0;
        String userName = senderInfo != null ? senderInfo.getName() : "";
        String accountId = senderInfo != null ? String.valueOf(senderInfo.getUid()) : "";
        int liveAdminFlag = senderInfo != null ? senderInfo.getLiveAdminFlag() : 0;

        String body = chatMsgExt.getBody();
        String senderInfoId = String.valueOf(chatMsgExt.senderId);
        LiveShowChatRoomView.GiftMessage giftMessage = null;
        String giftCount = "0";
        String giftName = "";

        // For a gift message the shown body becomes a fixed phrase, and the real JSON body is
        // parsed for the gift name and count. If parsing returns null, giftName stays empty, so no
        // gift name or icon is appended.
        if (chatMsgExt.sonType == ChatMsgExt.Type.live_gift.getValue()) {
            body = "赠送了一个";
            giftMessage = JsonUtils.fromJson(chatMsgExt.getBody(), LiveShowChatRoomView.GiftMessage.class);
            if (giftMessage != null) {
                giftName = giftMessage.gift_name;
                giftCount = String.valueOf(giftMessage.gift_num);
            }
        }

        // System messages show the fixed prefix in place of a user name, which also gets them past
        // the empty-name check below.
        if (chatMsgExt.sonType == ChatMsgExt.Type.live_sys.getValue()) {
            userName = "直播消息";
        }

        // Plain messages (sonType 0) are cut to 60 characters; a 75-character body keeps its first
        // 60.
        if (chatMsgExt.sonType == 0) {
            if (body.length() > 60) {
                body = body.substring(0, 60);
            }
        }

        if (!TextUtils.isEmpty(userName)) {
            String content;
            if (chatMsgExt.sonType == ChatMsgExt.Type.live_sys.getValue()) {
                content = "直播消息  " + body;
            } else {
                content = buildContent(userName, body, giftCount, giftName, liveAdminFlag);
            }
            Spannable formattedContent = null;
            // If emoji conversion throws, the same text is shown as a plain Spannable built by a
            // factory created on first need.
            try {
                formattedContent = SmileUtils.getSmiledText(context, content, 1.0F);
            } catch (Exception ex) {
                if (spannableFactory == null) {
                    spannableFactory = Spannable.Factory.getInstance();
                }
                formattedContent = spannableFactory.newSpannable(content);
            }
            if (chatMsgExt.sonType == ChatMsgExt.Type.live_sys.getValue()) {
                styleSysPrefix(formattedContent);
                SpanHelper.colorKeyword(body, (SpannableString) formattedContent, darkTheme ? R.color.darkgray : R.color.ffe84b);
                // vipFlag is 1 only when senderInfo was non-null, so senderInfo can be read here.
                // The name is made clickable only when the whole text ends with the fixed arrival
                // phrase.
                if (vipFlag == 1) {
                    String nickName = formattedContent.toString();
                    if (nickName != null && nickName.endsWith("来了")) {
                        nickName = senderInfo.getName();
                        if (!TextUtils.isEmpty(nickName)) {
                            setUserClickSpan(formattedContent, vipFlag, nickName, senderInfoId, accountId);
                        }
                    }
                }
            } else {
                applySpans(formattedContent, wealthLevel, userName, vipFlag, body, giftMessage, holder, false, senderInfoId, accountId, liveAdminFlag);
            }
            holder.contentView.setText(formattedContent, TextView.BufferType.NORMAL);
            // ClickableSpan.onClick fires only when the TextView uses a LinkMovementMethod.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns the sender's wealth level only when it is positive; a null sender or a level of 0 or
     * less gives the default passed in.
     */
    private int wealthLevelOf(SenderInfo senderInfo, int level) {
        int wealthLevel = level;
        if (senderInfo != null && senderInfo.getWealth_level() > 0) {
            try {
                wealthLevel = senderInfo.getWealth_level();
            } catch (Exception e) {
                wealthLevel = level;
                e.printStackTrace();
            }
        }
        return wealthLevel;
    }

    private void styleSysPrefix(Spannable formattedContent) {
        // In the light theme an empty colour string is passed, leaving the colour choice to
        // SpanHelper.
        SpanHelper.setClickableSpan(formattedContent, "直播消息  ", darkTheme ? "#333333" : "");
    }

    /**
     * Adds spans in a fixed order: the prefix style or the wealth level and admin icon, then the
     * sender name, the body colour and, for gifts, the gift name and icon. Each span is found by
     * searching the text already built.
     */
    private void applySpans(Spannable formattedContent,
                            int wealthLevel,
                            String userName,
                            int vipFlag,
                            String body,
                            LiveShowChatRoomView.GiftMessage giftMessage,
                            ChatMsgViewHolder holder,
                            boolean isSysMessage,
                            String senderInfoId,
                            String accountId,
                            int liveAdminFlag) {
        if (msgType.equals("join") ||
                msgType.equals("block")) {
            styleSysPrefix(formattedContent);
        } else {
            holder.wealthTag.setWealthLevel(wealthLevel);
            if (liveAdminFlag == 1) {
                markAdminTag(formattedContent, R.drawable.icon_live_admin);
            }
        }

        setUserClickSpan(formattedContent, vipFlag, userName, senderInfoId, accountId);
        colorLastMatch(formattedContent, body, isSysMessage);

        if (giftMessage != null && !TextUtils.isEmpty(giftMessage.gift_name)) {
            setGiftNameSpan(formattedContent, giftMessage.gift_name);
            setGiftImage(formattedContent, giftMessage.gift_icon, holder.contentView);
        }
    }

    /**
     * The cached drawable is placed over the "[礼物]" token at giftIconStart at once. A miss starts
     * an asynchronous fetch, and the token shows as plain text until it completes.
     */
    private void setGiftImage(final Spannable content, final String giftIconUrl, final TextView tv) {
        final String realUrl = GiftUrls.resolveBigUrl(giftIconUrl);
        if (giftDrawableCache != null && giftDrawableCache.containsKey(realUrl)) {
            BitmapDrawable giftDrawable = giftDrawableCache.get(realUrl);
            content.setSpan(new CenterImageSpan(giftDrawable), giftIconStart, giftIconStart + "[礼物]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            loadGiftIcon(content, tv, realUrl);
        }
    }

    /**
     * Fetches and decodes the image through the Fresco pipeline. The callback runs on whatever
     * thread delivers the result (CallerThreadExecutor), and the drawable is scaled to 23 dp high
     * with its aspect ratio kept.
     */
    private void loadGiftIcon(final Spannable content, final TextView tv, final String realUrl) {
        final int iconStart = giftIconStart;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(realUrl))
                .build();
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        source.subscribe((DataSubscriber<CloseableReference<CloseableImage>>) (DataSubscriber) new BaseDataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>> dataSource) {
                final CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap> result = dataSource.getResult();
                if (result != null) {
                    Bitmap bmp = result.get().getUnderlyingBitmap();
                    // Example: a 46×23 bitmap gives ratio 2.0, so the drawable is 46 dp wide and
                    // 23 dp high.
                    double ratio = (0.0 + bmp.getWidth()) / (0.0 + bmp.getHeight());
                    double dst = 23 * ratio;
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
                    drawable.setBounds(0, 0, DensityUtil.dp2px(context, (float) dst), DensityUtil.dp2px(context, 23.0F));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            giftDrawableCache.put(realUrl, drawable);
                            // giftIconStart is captured when the request is made.
                            content.setSpan(new CenterImageSpan(drawable), iconStart, iconStart + "[礼物]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Posted so the cache, span and setText run on the main thread. tv is
                            // the view held when the request was made; it is only reset while it
                            // still shows this text.
                            if (content.toString().equals(tv.getText().toString())) {
                                tv.setText(content, TextView.BufferType.NORMAL);
                            }
                            // The reference stays open so the drawable's bitmap remains valid;
                            // clearCache closes it.
                            imageRefs.add(result);
                        }
                    });
                }
            }

            // A failed load leaves the token as text and caches nothing, so the next bind of a
            // gift with this URL tries again.
            @Override
            public void onFailureImpl(DataSource dataSource) {
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

    }

    /**
     * Replaces the first "[管理]" token with the given drawable. The token exists only when
     * buildContent added it for an admin; if it is absent, no span is set.
     */
    private void markAdminTag(Spannable content, int drawableResId) {
        String cStr = content.toString();
        String sub = "[管理]";
        int s = cStr.indexOf(sub);
        if (s + sub.length() > cStr.length()) {
            return;
        }
        if (s == -1) {
            return;
        }
        CenterImageSpan imageSpan = new CenterImageSpan(context, drawableResId);
        content.setSpan(imageSpan, s, s + sub.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Colours the gift name gold with no underline; its onClick does nothing. indexOf only checks
     * that the name appears, and the span is placed at giftNameStart as recorded by buildContent.
     */
    private void setGiftNameSpan(Spannable content, String giftName) {
        String cStr = content.toString();
        String sub = giftName;
        int s = cStr.indexOf(sub);
        if (s + sub.length() > cStr.length()) {
            return;
        }
        if (s == -1) {
            return;
        }

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(CommonUtils.getColorById(R.color.extra_bed_gold));
                ds.setUnderlineText(false);
            }
        };

        content.setSpan(cs, giftNameStart, giftNameStart + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses lastIndexOf so that a body equal to the name colours the body, not the name. For
     * example, in "hi  hi" the match is at index 4.
     */
    private void colorLastMatch(Spannable formattedContent, String body, boolean isSysMessage) {
        final String cStr = formattedContent.toString();
        String sub = body;
        int s = cStr.lastIndexOf(sub);
        if (s + sub.length() > cStr.length()) {
            return;
        }
        if (s == -1) {
            return;
        }

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(darkTheme ? "#333333" : "#ffffff"));
                ds.setUnderlineText(false);
            }
        };

        formattedContent.setSpan(cs, s, s + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes the first occurrence of the name clickable, which is the sender name, since only the
     * prefix or admin tag can come before it.
     */
    private void setUserClickSpan(final Spannable formattedContent, final int vipFlag, String nickName, final String senderIdStr, final String accountId) {
        final String cStr = formattedContent.toString();
        String sub = nickName;
        int s = cStr.indexOf(sub);
        if (s + sub.length() > cStr.length()) {
            return;
        }
        if (s == -1) {
            return;
        }
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Nothing opens unless there is a logged-in user, the tapped account is not that
                // user's own, and a gift listener is set.
                if (!CommonUtils.isRepeatTapSix()) {
                    if (DoveboxApp.getInstance().getCurrentUser() != null) {
                        String currentAccountId = "" + DoveboxApp.getInstance().getCurrentUser().account_id;
                        // tapping one's own name opens nothing
                        if (!currentAccountId.equals(accountId)) {
                            if (giftListener != null) {
                                // setArguments is called only while the fragment is not yet added.
                                // The listener and the tracking event are applied on every tap
                                // that gets this far.
                                introDialog = (CSLiveShowPersonalIntroductionDialogFragment) DialogFragmentHelper.showFragment(
                                        ((Activity) context).getFragmentManager(),
                                        CSLiveShowPersonalIntroductionDialogFragment.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("account_id", accountId);
                                if (!introDialog.isAdded()) {
                                    introDialog.setArguments(bundle);
                                }
                                introDialog.setListener(giftListener);
                                EventTracker.trackEvent("liveP_top_user_click");
                            }
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colours: any nonzero VIP flag gives #ff3355; otherwise #666666 in the dark theme
                // and #ffe84b in the light one.
                ds.setColor(Color.parseColor(vipFlag == 0 ?
                        (darkTheme ? "#666666" : "#ffe84b") :
                        "#ff3355"));
                ds.setUnderlineText(false);
            }
        };

        formattedContent.setSpan(cs, s, s + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Layout: optional admin token or system prefix, name, two spaces, body, then for gifts a
     * space, the gift name and the icon token. Example: "Ann", "hi" and gift "Rose" give "Ann  hi
     * Rose[礼物]", with giftNameStart 8 and giftIconStart 12.
     */
    private String buildContent(String userName, String body, String count, String giftName, int liveAdminFlag) {
        StringBuilder sb = new StringBuilder();
        if (!(msgType.equals("join") || msgType.equals("block"))) {
            if (liveAdminFlag == 1) {
                sb.append("[管理]").append(" ");
            }
        } else {
            sb.append("直播消息  ");
        }
        sb.append(userName);
        sb.append("  ");
        sb.append(body);

        if (!TextUtils.isEmpty(giftName)) {
            sb.append(" ");
            giftNameStart = sb.toString().length();
            sb.append(giftName);
            giftIconStart = sb.toString().length();
            sb.append("[礼物]");
        }

        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter returns 0 here, so every row uses one view type.
        return super.getItemViewType(position);
    }

    /**
     * The drawable cache is cleared before the references are closed, so no later bind reuses a
     * drawable whose bitmap was released.
     */
    void clearCache() {
        if (giftDrawableCache != null) {
            giftDrawableCache.clear();
        }
        for (CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap> imageRef : imageRefs) {
            if (imageRef != null) {
                imageRef.close();
            }
        }
        if (imageRefs != null) {
            imageRefs.clear();
        }
    }

    public class ChatMsgViewHolder extends RecyclerView.ViewHolder {
        private EmojiconTextView contentView;
        private final CSTagView wealthTag;

        public ChatMsgViewHolder(View itemView) {
            super(itemView);
            contentView = (EmojiconTextView) itemView.findViewById(R.id.nameAndText);
            wealthTag = (CSTagView) itemView.findViewById(R.id.wealth);
        }
    }

    /**
     * Appends the non-null messages and notifies, both on the main thread. offset shifts
     * the reported insert position. The first batch into an empty list triggers a full refresh
     * instead.
     */
    public void appendMessages(List<ChatMsg> messages, final int offset) {
        // The parameter hides the messages field. An empty batch returns with no notification.
        final int newCount = messages.size();

        if (newCount == 0) {
            return;
        }

        // The lock is class-wide, so it orders the conversion and scheduling across every adapter
        // instance. The list itself changes only inside apply, on the main thread.
        synchronized (ChatMsgAdapter.class) {
            final List<ChatMsgExt> added = new ArrayList<>();
            for (ChatMsg message : messages) {
                if (message != null) {
                    added.add(new ChatMsgExt(message));
                }
            }
            Runnable apply = new Runnable() {
                @Override
                public void run() {
                    final int oldSize = ChatMsgAdapter.this.messages.size();
                    ChatMsgAdapter.this.messages.addAll(added);
                    if (oldSize == 0) {
                        notifyDataSetChanged();
                    } else {
                        // Example: with 10 existing rows, an offset of 1 and 3 added, rows 11 to
                        // 13 are reported as inserted.
                        notifyItemRangeInserted(oldSize + offset, added.size());
                    }
                }
            };
            // On the main thread, apply runs before this method returns; on any other thread the
            // list changes later, when MainThreadHandler runs the posted task.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                apply.run();
            } else {
                MainThreadHandler.getInstance().post(apply);
            }
        }
    }

    /**
     * Only rows bound after this call use dark colours; nothing here rebinds rows already shown.
     */
    public void setDarkTheme() {
        this.darkTheme = true;
    }

    /**
     * Clears only the message list; cached gift drawables and bitmap references stay until
     * clearCache.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }
}
