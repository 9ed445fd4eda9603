/*
 * Turns incoming group chat and gift messages into scrolling danmaku on a DanmakuView. Call
 * createDanmakuContext once per view: it configures the context, starts the view after it prepares
 * and resets the shared timing state. After that, showChatDanmaku filters each message, builds its
 * text, swaps placeholder markers for image spans and queues it through addDanmaku. addDanmaku
 * spaces the items out in time using one static timestamp that all calls share.
 */
package com.l99.live;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.ui.gift.url.GiftUrls;
import com.l99.widget.CenterImageSpan;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;

import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuHelper {

    /**
     * View time in ms at which the last queued danmaku is scheduled, or 0 when none has been
     * queued since the context was created. It is static, so every view shares it.
     */
    private static long lastDanmakuTime = 0;

    public static master.flame.danmaku.danmaku.model.android.DanmakuContext createDanmakuContext(final DanmakuView view, int effectLine) {
        // Resets the spacing so the first item on a new view is scheduled at that view's current
        // time.
        lastDanmakuTime = 0;
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Key 1 is the same danmaku type that addDanmaku creates, so effectLine caps how many rows
        // those items may use.
        maxLinesPair.put(1, effectLine);

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, false); // 禁止重叠

        master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext = master.flame.danmaku.danmaku.model.android.DanmakuContext.create();
        // Stroke style 2 with width 3, no merging of duplicate texts, 1.2x scroll speed and text
        // scale, and a 10px margin between items.
        danmakuContext.setDanmakuStyle(2, new float[]{3.0F})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2F)
                .setScaleTextSize(1.2F)
                .setCacheStuffer(new SpannedCacheStuffer(), new master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy() {
                    @Override
                    public void releaseResource(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {

                    }

                    @Override
                    public void prepareDrawing(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku, boolean fromWorkerThread) {
                        // Spanned texts are invalidated when they are prepared, so a cached
                        // drawing can be rebuilt once later spans, such as the gift image set by
                        // the bitmap callback, are present.
                        if (danmaku.text instanceof Spanned) {
                            view.invalidateDanmaku(danmaku, false);
                        }
                    }

                })
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(10);

        // Playback starts only in the prepared callback, so no items move before the view has
        // finished preparing.
        view.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
            @Override
            public void prepared() {
                view.start();
            }

            @Override
            public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {

            }

            @Override
            public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }
        });
        view.enableDanmakuDrawingCache(true);
        // The parser returns an empty collection, so nothing is preloaded and every item arrives
        // through addDanmaku.
        view.prepare(new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {

            @Override
            protected IDanmakus parse() {
                return newDanmakus();
            }

            protected master.flame.danmaku.danmaku.model.android.Danmakus newDanmakus() {
                return new master.flame.danmaku.danmaku.model.android.Danmakus();
            }
        }, danmakuContext);
        return danmakuContext;
    }

    /**
     * Synchronized because it reads and updates the shared lastDanmakuTime. Creates a type 1
     * danmaku and gives up if the factory returns null or there is no view.
     */
    private static synchronized void addDanmaku(DanmakuView view,master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext, SpannableStringBuilder text) {
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null || view == null) {
            return;
        }
        // Keeps items at least 400ms apart. With the view at 1000 and no prior item, the time is
        // 1000. A call at 1150 is within 400, so it gets 1400. A call at 1200 gives -200, still
        // under 400, so it gets 1800. A burst is queued 400ms apart, and once the view passes the
        // queue plus 400, items go back to the current time.
        if (lastDanmakuTime != 0) {
            long time = view.getCurrentTime() - lastDanmakuTime;
            if (time < 400) {
                lastDanmakuTime += 400;
            } else {
                lastDanmakuTime = view.getCurrentTime();
            }
        } else {
            lastDanmakuTime = view.getCurrentTime();
        }
        // The builder is stored by reference, so a gift icon span added to it later still shows in
        // this danmaku.
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;
        danmaku.setTime(lastDanmakuTime);
        danmaku.textSize = 40.0F;
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = 0;
        // Each item stays on screen for 5000ms.
        danmaku.setDuration(new Duration(5000L));
        view.addDanmaku(danmaku);
    }

    /**
     * Runs only for new group chat events that have at least one message. System live messages are
     * always dropped, and gift messages are dropped when ignoreGift is true.
     */
    public static void showChatDanmaku(EventMsgArrived json, DanmakuView view, master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext,boolean ignoreGift) {
        // 弹幕显示聊天消息
        List<ChatMsg> chatMsgs = json.getChatMsgs();
        if (json.isNewGroupChatMsg() && json.getChatMsgs() != null && json.getChatMsgs().size() > 0) {
            for (ChatMsg msg : chatMsgs) {
                ChatMsgExt chatMsgExt = new ChatMsgExt(msg);
                if (
                        (chatMsgExt.sonType == ChatMsgExt.Type.live_sys.getValue()) ||
                                (ignoreGift &&
                                        chatMsgExt.sonType == ChatMsgExt.Type.live_gift.getValue())
                ) {
                    continue;
                }


                SenderInfo info = chatMsgExt.getSenderInfo();
                // owner and adminFlag default to empty and 0 when the message has no sender info.
                String giftName = "";
                String owner = info != null ? info.getName() : "";
                int adminFlag = info != null ? info.getLiveAdminFlag() : 0;
                String content = chatMsgExt.getBody();
                LiveShowChatRoomView.GiftMessage jsonEntity = null;
                // Gift bodies are JSON: the shown content becomes ":" and the sender name is kept.
                // For every other type the owner is blanked, so only the body shows.
                if (chatMsgExt.sonType == ChatMsgExt.Type.live_gift.getValue()) {
                    content = ":";
                    jsonEntity = JsonUtils.fromJson(chatMsgExt.getBody(), LiveShowChatRoomView.GiftMessage.class);
                    if (jsonEntity != null) {
                        giftName = jsonEntity.gift_name;
                    }
                } else {
                    owner = "";
                }

                // Plain text messages (sonType 0) are cut to their first 60 characters.
                if (chatMsgExt.sonType == 0 && content.length() > 60) {
                    content = content.substring(0, 60);
                }
                // Stays 1 unless a gift body parsed, in which case its repeat_send sets the combo
                // count.
                int combo_num = 1;
                if (jsonEntity != null) {
                    combo_num = jsonEntity.repeat_send;
                }

                String result = buildDanmakuText(owner, content, combo_num, giftName, adminFlag);

                // Converts emoji codes in the text into image spans before the marker positions
                // are searched.
                final Spannable span = com.l99.im_mqtt.utils.SmileUtils.getSmiledText(DoveboxApp.getInstance(), result, 1.0F);

                String spanString = span.toString();
                final SpannableStringBuilder builder = new SpannableStringBuilder(span);
                int adminIndex = spanString.indexOf("[管理]");
                // Replaces the admin marker with the admin icon; when indexOf finds nothing it
                // returns -1 and the check fails.
                if (adminIndex + "[管理]".length() <= spanString.length() && adminIndex >= 0) {
                    builder.setSpan(new CenterImageSpan(DoveboxApp.appContext, R.drawable.icon_live_admin), adminIndex, adminIndex + "[管理]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The gift icon loads asynchronously, so the danmaku may show the marker text
                // until the 80x80 bitmap span replaces it in the shared builder.
                if (jsonEntity != null && !TextUtils.isEmpty(giftName)) {
                    final int giftIndex = builder.toString().indexOf("[礼物]");
                    String url = GiftUrls.resolveBigUrl(jsonEntity.gift_icon);
                    ImageLoadUtils.fetchBitmap(url, new ImageLoadUtils.BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            BitmapDrawable dr = new BitmapDrawable(DoveboxApp.getInstance().getResources(), bitmap);
                            dr.setBounds(0, 0, 80, 80);
                            builder.setSpan(new CenterImageSpan(dr), giftIndex, giftIndex + "[礼物]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    });
                }

                addDanmaku(view, danmakuContext, builder);
            }
        }
    }



    /**
     * Builds the plain text with placeholder markers. With the literal comparison as written, the
     * text starts with a space and adds "[管理] " for isAdmin 1. An admin named Ann sending Rose
     * three times gives " [管理] Ann  : Rose[礼物] x3", and a non-admin text "hi" gives "   hi".
     */
    private static String buildDanmakuText(String owner, String content, int combo_num, String giftName, int isAdmin) {
        String headerStr = "";
        StringBuilder sb = new StringBuilder();
        if ("common_text".equals("join") || "common_text".equals("block")) {
            headerStr = "直播消息  ";
            sb.append(headerStr);
        } else {
            sb.append(" ");
            if (isAdmin == 1) {
                sb.append("[管理]");
                sb.append(" ");
            }
        }
        sb.append(owner);
        sb.append("  ");
        sb.append(content);
        if (!TextUtils.isEmpty(giftName)) {
            sb.append(" ");
            sb.append(giftName);
            sb.append("[礼物]");
            // The xN suffix appears only for combos above 1.
            if (combo_num > 1) {
                sb.append(" x" + combo_num);
            }
        }

        return sb.toString();
    }

}
