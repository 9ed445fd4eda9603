/*
 * Shows the top contributors to a live anchor as up to five avatar slots. The list is filled in
 * two ways. loadContributors fetches a ranking from the server and passes it to setSenders.
 * onChatMessage turns each live-gift chat message into a SenderInfo and merges it through
 * addSender on the main thread. Both paths end in refreshSenders, which trims the shared senders
 * list to maxCount and then shows one slot per remaining entry. Every shown caller passes 4, so in
 * those paths at most four avatars appear.
 */
package com.l99.liveshow;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveListResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.smallfeature.ImageLoader;
import com.calmeto.mqttsdk.dao.ChatMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSLiveShowContributeView extends FrameLayout {
    private Context context;
    private View contributeLayout;
    private RelativeLayout firstRankLayout;
    private RelativeLayout secondRankLayout;
    private RelativeLayout thirdRankLayout;

    private SimpleDraweeView firstAvatar;
    private SimpleDraweeView secondAvatar;
    private SimpleDraweeView thirdAvatar;
    private SimpleDraweeView fourthAvatar;
    private SimpleDraweeView fifthAvatar;

    /**
     * setSenders stores the caller's list itself, so trimming and addSender change that list.
     * After loadContributors, this is the same object as liveSenders.
     */
    private List<SenderInfo> senders;
    private List<SenderInfo> liveSenders = new ArrayList<>();

    /**
     * Any value of 0 or less is replaced by 4 in setSenders and addSender.
     */
    private int maxCount = 0;

    public CSLiveShowContributeView(Context context) {
        super(context);
        initViews(context);
    }

    public CSLiveShowContributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CSLiveShowContributeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CSLiveShowContributeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.view_live_rank, this);
        contributeLayout = view.findViewById(R.id.contribute_layout);

        firstRankLayout = (RelativeLayout) view.findViewById(R.id.rl_rank_first);
        secondRankLayout = (RelativeLayout) view.findViewById(R.id.rl_rank_second);
        thirdRankLayout = (RelativeLayout) view.findViewById(R.id.rl_rank_third);

        firstAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_rank_first);
        secondAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_rank_second);
        thirdAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_rank_third);
        fourthAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_rank_forth);
        fifthAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_rank_fifth);

    }

    public void setSenders(List<SenderInfo> senderInfos, int maxCount) {
        this.maxCount = maxCount;
        if (this.maxCount <= 0) {
            this.maxCount = 4;
        }
        this.senders = senderInfos;
        refreshSenders(this.maxCount);
    }

    protected void refreshSenders(int maxCount) {
        // A null or empty list hides the whole contributor area, and no slot is touched.
        if (senders == null || senders.size() <= 0) {
            contributeLayout.setVisibility(GONE);
            return;
        }
        contributeLayout.setVisibility(VISIBLE);

        // For example, 6 senders with maxCount 4 removes indexes 5 and 4, leaving entries 0 to 3.
        if (senders.size() > maxCount) {
            // remove from the end so that no element is skipped
            for (int i = senders.size() - 1; i >= maxCount; i--) {
                senders.remove(i);
            }
        }

        int size = senders.size();

        setViewsStatue(size);

    }

    private void setViewsStatue(int size) {
        // Slot n is shown when size is at least n. Size 3 shows the first three rank layouts and
        // hides the fourth and fifth avatars.
        boolean firstVisible = size >= 1 ? true : false;
        boolean secondVisible = size >= 2 ? true : false;
        boolean thirdVisible = size >= 3 ? true : false;
        boolean fourthVisible = size >= 4 ? true : false;
        boolean fifthVisible = size >= 5 ? true : false;

        firstRankLayout.setVisibility(firstVisible ? VISIBLE : GONE);
        secondRankLayout.setVisibility(secondVisible ? VISIBLE : GONE);
        thirdRankLayout.setVisibility(thirdVisible ? VISIBLE : GONE);
        fourthAvatar.setVisibility(fourthVisible ? VISIBLE : GONE);
        fifthAvatar.setVisibility(fifthVisible ? VISIBLE : GONE);

        // Hidden slots are still passed to the loader, with an empty path instead of being
        // skipped.
        ImageLoader.displayServerImageD(firstAvatar, firstVisible ? senders.get(0).getPhotopath() : "");
        ImageLoader.displayServerImageD(secondAvatar, secondVisible ? senders.get(1).getPhotopath() : "");
        ImageLoader.displayServerImageD(thirdAvatar, thirdVisible ? senders.get(2).getPhotopath() : "");
        ImageLoader.displayServerImageD(fourthAvatar, fourthVisible ? senders.get(3).getPhotopath() : "");
        ImageLoader.displayServerImageD(fifthAvatar, fifthVisible ? senders.get(4).getPhotopath() : "");
    }

    public void addSender(SenderInfo senderInfo, int maxCount) {
        this.maxCount = maxCount;
        if (this.maxCount <= 0) {
            this.maxCount = 4;
        }
        if (senders == null) {
            senders = new ArrayList<>();
        }
        // Drops any entry with the same uid, so a sender appears once with the newest value. Null
        // entries fail the check and are kept.
        Iterator<SenderInfo> iterator = senders.iterator();
        while (iterator.hasNext()) {
            SenderInfo sender = iterator.next();
            if (sender != null && sender.getUid() == senderInfo.getUid()) {
                iterator.remove();
            }
        }
        senders.add(senderInfo);
        // The order comes from SenderInfo's own compareTo. The trim below keeps the first maxCount
        // entries in that order.
        Collections.sort(senders);
        if (senders.size() > this.maxCount) {
            for (int i = senders.size() - 1; i >= this.maxCount; i--) {
                senders.remove(i);
            }
        }

        refreshSenders(this.maxCount);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The anchor whose contributors this view ranks; their list is loaded at once.
     */
    public void setAnchorId(long anchorId) {
        // Starts the network request straight away, and does nothing for an id of 0.
        loadContributors(anchorId);
    }

    public void loadContributors(long uid) {
        // An id of 0 sends no request and leaves the current list and visibility unchanged.
        if (uid == 0) {
            return;
        }
        ApiClient.getInstance().fetchLiveRank(1, uid, 5, 0L).enqueue(new BaseApiCallback<LiveListResponse>() {
            @Override
            public void onResponse(Call<LiveListResponse> call, Response<LiveListResponse> response) {
                if (response == null || response.body() == null) {
                    return;
                }
                // Only a successful, non-empty ranking replaces liveSenders. Any other response
                // keeps the previous contents.
                if (response.body().isSuccess() && response.body().data != null
                        && response.body().data.nyx_lives != null && !response.body().data.nyx_lives.isEmpty()) {
                    setVisibility(View.VISIBLE);
                    List<LiveListResponse.NYXLive> nyx_lives = response.body().data.nyx_lives;
                    // Cleared before refilling, so the server ranking replaces the old list
                    // instead of adding to it.
                    liveSenders.clear();
                    for (LiveListResponse.NYXLive live : nyx_lives) {
                        SenderInfo senderInfo = SenderInfo.userToSenderInfo(live.user);
                        liveSenders.add(senderInfo);
                    }
                    AppSessionState.getInstance().setWatcherTodayMoney(response.body().data.watcher_today_money);
                }
                // Runs whether or not the response was usable, so a failed ranking redraws the
                // previous list, or hides the area if that list is empty. A null response or body
                // returns above without redrawing.
                setSenders(liveSenders, 4);
            }

            @Override
            public void onFailure(Call<LiveListResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Failure also redraws from the current liveSenders, the same as an unusable
                // response.
                setSenders(liveSenders, 4);
            }
        });
    }

    public void onChatMessage(ChatMsg msg) {
        if(msg==null){
            return;
        }
        // Only live-gift messages affect the ranking. Every other message type is ignored.
        if (msg.getSonType() == ChatMsgExt.Type.live_gift.getValue()) {
            ChatMsgExt extMsg = new ChatMsgExt(msg);
            final SenderInfo senderInfo = extMsg.senderInfo;
            final LiveShowChatRoomView.GiftMessage giftMessage = JsonUtils.fromJson(extMsg.body, LiveShowChatRoomView.GiftMessage.class);
            // A positive today_value from the gift body overrides the sender's rank value.
            // Otherwise the sender keeps the value the message carried.
            if (senderInfo != null && giftMessage != null && giftMessage.today_value > 0) {
                senderInfo.setToday_rank_value(giftMessage.today_value);
            }
            if (senderInfo != null) {
                // addSender changes the list and the views, so it is posted to run on the main
                // thread.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        addSender(senderInfo, 4);
                    }
                });
            }

        }
    }

}
