/*
 * Backs a chat RecyclerView that has one header row with an in-memory list of ChatMsgExt in
 * display order. Older pages are prepended by addEarlyMsgs, and newer messages are appended by
 * addLastMsgs and addOrUpdateSingleMsg; every notify call shifts list indexes by mHeadViewCount.
 * Messages that are not yet SUCCESS are kept in waitUpdateMap by temp id together with a stored
 * list position. This lets a later SUCCESS copy replace them in place, lets delInprogressMsg drop
 * them, and lets checkTempMsgs reload them from the database. For chat type 5, added batches first
 * go through filterTeamMsgs, which can also open adventure dialogs.
 */
package com.l99.im_mqtt.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.notify.PresentHolder;
import com.l99.prefs.SpHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.bean.AdRespone;
import com.l99.im_mqtt.body.AdPrepareMessageBody;
import com.l99.im_mqtt.body.AdResultMessageBody;
import com.l99.im_mqtt.body.GiftMessageBody;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.MoraResultMessageBody;
import com.l99.im_mqtt.body.RedPacketOpenMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.CreateAdventureGameUtil;
import com.l99.im_mqtt.viewholder.AdventureHolder;
import com.l99.im_mqtt.viewholder.ChatPraiseHolder;
import com.l99.im_mqtt.viewholder.CommonImgHolder;
import com.l99.im_mqtt.viewholder.DefaultHolder;
import com.l99.im_mqtt.viewholder.GiftHolder;
import com.l99.im_mqtt.viewholder.MoraHolder;
import com.l99.im_mqtt.viewholder.MoraResultHolder;
import com.l99.im_mqtt.viewholder.MqMsgBaseHolder;
import com.l99.im_mqtt.viewholder.RedpacketHolder;
import com.l99.im_mqtt.viewholder.RedpacketOpenHolder;
import com.l99.im_mqtt.viewholder.SimpleImgHolder;
import com.l99.im_mqtt.viewholder.StickerGifHolder;
import com.l99.im_mqtt.viewholder.SysMsgHolder;
import com.l99.im_mqtt.viewholder.TextHolder;
import com.l99.im_mqtt.viewholder.TxtLinkHolder;
import com.l99.im_mqtt.viewholder.VideoCallMsgHolder;
import com.l99.im_mqtt.viewholder.VideoHolder;
import com.l99.im_mqtt.viewholder.VoiceHolder;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * ChatMsg的adapter
 */
public class MqChatMsgAdapter extends RecyclerView.Adapter<MqMsgBaseHolder> {
    // 添加过，但是没有insert到表中，避免重复添加

    private final Map<Integer, ChatMsgExt> waitUpdateMap = new LinkedHashMap<>();

    /**
     * Message rows; an index here is the adapter position minus the header. The methods that add
     * or remove rows take it as their lock.
     */
    private final List<ChatMsgExt> list = new ArrayList<>();

    private final LayoutInflater mLayoutInflater;

    private XRecyclerView mRecyclerView;

    private Activity activity;

    private String mChatUserName = "";

    /**
     * Header rows ahead of the messages, so list index i is shown at adapter position i + 1.
     */
    private int mHeadViewCount = 1;

    /**
     * Read from preferences with a default of true; it is switched off for good the first time a
     * gift from another user is bound.
     */
    private boolean mFirstReceiveGift;

    /**
     * Chat id set by setChatTypeInfo. It is the topic for database lookups in checkTempMsgs and is
     * passed as text to the adventure dialogs.
     */
    private long mTopicName;
    /**
     * Chat type; the value 5 turns on filterTeamMsgs for added batches.
     */
    private int mMainType;


    private View mAdventureView;

    public MqChatMsgAdapter(Activity activity, XRecyclerView recyclerView) {

        this.activity = activity;
        mRecyclerView = recyclerView;
        mLayoutInflater = LayoutInflater.from(activity);

        mFirstReceiveGift = SpHelper.getBoolean("chat_first_receive_gift", true);
    }


    public void setChatUserName(String name) {
        this.mChatUserName = name;
    }

    /**
     * The outer lock only covers setting up the subscription; the list itself changes later, in
     * onNext, under its own lock.
     */
    public void addEarlyMsgs(final List<ChatMsgExt> chatMsgs, final Runnable runnable) {
        //io 主
        synchronized (list) {
            // The callable runs on the io scheduler; list changes and notify calls run on the main
            // thread. runnable runs only on completion, not on error.
            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    if (mMainType == 5) {
                        filterTeamMsgs(chatMsgs, true);
                    }
                    MqMsgSendHelper.updateMsgs2Fail(chatMsgs);
                    return chatMsgs.size();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Integer o) {
                            synchronized (list) {
                                // removeAll first drops entries equal to ones in the batch so a
                                // reloaded page isn't shown twice. The batch then goes to the
                                // front and every stored position is renumbered, since all
                                // existing rows moved. For example, 3 rows plus 2 prepended gives
                                // positions 0 to 4.
                                list.removeAll(chatMsgs);
                                list.addAll(0, chatMsgs);
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setAdapterPosition(i);
                                }
                                // o is the batch size after filtering. The full
                                // notifyDataSetChanged that follows redraws rows whose top tips or
                                // timestamps depend on their new neighbours.
                                notifyItemRangeInserted(0 + mHeadViewCount, o);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {
                            runnable.run();
                        }
                    });
        }
    }

    /**
     * 尾部插入消息
     */
    public void addLastMsgs(List<ChatMsgExt> msgs) {
        if (msgs == null) return;
        synchronized (list) {
            if (mMainType == 5) {
                // isFirst is true only when the adapter is still empty, so on a first load a
                // trailing adventure message is dropped instead of opening a dialog.
                if (list.size() == 0 && msgs.size() >= 1) {
                    filterTeamMsgs(msgs, true);
                } else {
                    filterTeamMsgs(msgs, false);
                }

            }
            // Taken after filtering, so the insert covers only the kept messages. For example, 10
            // rows plus 3 kept are notified at adapter positions 11 to 13. Positions aren't stored
            // here; onBindViewHolder records them for unsent messages.
            int originSize = list.size();
            list.addAll(msgs);

            updateUIWhenInsert(msgs.size(), originSize);
        }
    }

    private void updateUIWhenInsert(int size, int start) {
        notifyItemRangeInserted(start + mHeadViewCount, size);
    }

    /**
     * 清空所有消息
     */
    public void clearAllMsgs() {
        // Runs on the main thread, so the list and its notification change together.
        synchronized (list) {
            int size = list.size();
            list.clear();
            waitUpdateMap.clear();
            if (size > 0) {
                // The second argument is an item count, which equals size with one header. For
                // example, 5 rows removes adapter positions 1 to 5.
                notifyItemRangeRemoved(mHeadViewCount, size + mHeadViewCount - 1);
            }
        }
    }

    /**
     * Takes a list index, not an adapter position. For example, removing index 2 of 5 renumbers
     * the old indexes 3 and 4 to 2 and 3, and notifies adapter position 3.
     */
    public ChatMsgExt deleteSingleMsg(int adapterPositon) {
        synchronized (list) {
            ChatMsgExt ext = list.remove(adapterPositon);
            int tempId = ext.getChatMsg().getTempId();
            if (tempId > 0 && waitUpdateMap.containsKey(tempId)) {
                waitUpdateMap.remove(tempId);

            }
            notifyAdapterItemPositionChange(adapterPositon);
            updateUIWhenRemove(adapterPositon);
            return ext;
        }
    }

    /**
     * 删除某一个未完成的消息，并提示
     */
    public void delInprogressMsg(int tempId, String tips) {
        // Only temp ids still pending are handled. The row comes from the position stored when it
        // was added or bound, and the dialog is skipped if the activity is finishing or the tip is
        // empty.
        if (tempId > 0 && waitUpdateMap.containsKey(tempId)) {
            ChatMsgExt ext = waitUpdateMap.get(tempId);
            deleteSingleMsg(ext.getAdapterPosition());
            if (!activity.isFinishing() && !TextUtils.isEmpty(tips)) {
                DialogHelper.showSingleOkDialog(activity, tips);
            }
        }
    }

    /**
     * Runs after the removal, so the rows from startPos on are exactly those that moved up one
     * place; each stored position is decremented.
     */
    private void notifyAdapterItemPositionChange(int startPos) {
        if (list.size() == 0) return;
        for (int i = startPos; i < list.size(); i++) {
            ChatMsgExt ext = list.get(i);
            ext.setAdapterPosition(ext.getAdapterPosition() - 1);
        }
    }

    private void updateUIWhenRemove(int postion) {
        notifyItemRemoved(postion + mHeadViewCount);
    }

    /**
     * 两个功能：(1)添加消息；(2)更新内存中的list中一个status不为SUCCESS的消息
     */
    public void addOrUpdateSingleMsg(ChatMsgExt ext) {
        synchronized (list) {
            // Messages with both times zero are ignored entirely.
            if (ext.msgTime == 0 && ext.oldTime == 0) return;
            ChatMsgExt newestMsg = getNewestMsg();
            int tempId = ext.getChatMsg().getTempId();
            if (newestMsg != null) {
                // Appends when the message is newer than the newest row and isn't an update
                // (oldTime 0), or when it has no time and either has msgId "0" or is a chat type 5
                // message.
                if ((newestMsg.getMsgTime() < ext.getMsgTime() && ext.oldTime == 0) ||
                        (ext.oldTime == 0 && ext.getMsgTime() == 0 && ext.getMsgId().equals("0")) ||
                        (ext.oldTime == 0 && ext.getMsgTime() == 0 && ext.mainType == 5)
                        ) {
                    // newest的时间小于ext 或者 新消息时间与本地时间都为0
                    if (ext.getMsgTime() == 0) {
                        // A missing time becomes newest + 1 to keep order and one-minute grouping.
                        // For example, a newest row at 1000 gives 1001.
                        ext.msgTime = newestMsg.getMsgTime() + 1;
                    }
                    int lastPosition = list.size();
                    list.add(ext);

                    // The appended message is registered as pending whatever its status.
                    add2CacheMap(ext, tempId);
                    ext.setAdapterPosition(lastPosition);
                    updateUIWhenInsert(1, lastPosition);
                } else if (ext.oldTime != 0 && waitUpdateMap.containsKey(tempId)) {
                    // 保证是本index插入的数据
                    ChatMsgExt pendingExt = waitUpdateMap.get(tempId);
                    // The pending row is replaced only if its time equals the update's oldTime,
                    // the senders match, and the update is SUCCESS while the pending row is not;
                    // otherwise nothing changes.
                    if (pendingExt.getMsgTime() == ext.oldTime && pendingExt.senderId.equals(ext.senderId) &&
                            ext.getStatus() == ChatMsgExt.Status.SUCCESS && pendingExt.getStatus() != ChatMsgExt.Status.SUCCESS) {
                        int position = pendingExt.getAdapterPosition();
                        list.set(position, ext);
                        // 更新ui，使状态变为SUCCESS
                        int startPosition = 0 + mHeadViewCount;
                        // Once removed, later updates with this temp id no longer match this
                        // branch.
                        waitUpdateMap.remove(tempId);
                        notifyItemChanged(startPosition + position);
                    }
                }
            } else {
                // With an empty list the message is appended without the ordering checks.
                int lastPosition = list.size();
                list.add(ext);
                add2CacheMap(ext, tempId);
                ext.setAdapterPosition(lastPosition);
                updateUIWhenInsert(1, lastPosition);
            }
        }
    }

    private void add2CacheMap(ChatMsgExt ext, int tempId) {
        // The first message stored for a temp id wins; later ones with the same id don't replace
        // it.
        if (!waitUpdateMap.containsKey(tempId)) {
            waitUpdateMap.put(tempId, ext);
        }
    }

    public ChatMsgExt getNewestMsg() {
        return list.size() > 0 ? list.get(list.size() - 1) : null;
    }

    public ChatMsgExt getEarliestMsg() {
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns null instead of throwing for positions outside 0 to size - 1.
     */
    public ChatMsgExt getDataItem(int position) {
        return list.size() - 1 >= position && position >= 0 ? list.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder maps this value back with Type.getType.
        return list.get(position).getType().getValue();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MqMsgBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_chatmsg, parent, false);
        // Types with no case below, such as warning, get a DefaultHolder.
        ChatMsgExt.Type type = ChatMsgExt.Type.getType(viewType);
        switch (type) {
            case attract:
            case txt:
                return new TextHolder(view);

            case forBenefits:
            case forGift:
                return new SimpleImgHolder(view);

            case txtLinks:
                return new TxtLinkHolder(view);

            case img:
                return new CommonImgHolder(view);

            case audio:
                return new VoiceHolder(view);

            case video:
                return new VideoHolder(view);

            case sticker:
                return new StickerGifHolder(view);

            case gift:
                return new GiftHolder(view);

            case mora:
                return new MoraHolder(view);
            case fingerResult:
                return new MoraResultHolder(view);

            case adventureQuestion:
                return new AdventureHolder(view);
            case redPacket:
                return new RedpacketHolder(view);
            case redPacketOpen:
                return new RedpacketOpenHolder(view);
            case praise:
                return new ChatPraiseHolder(view);
            case video_call:
                return new VideoCallMsgHolder(view);
            case system:
                return new SysMsgHolder(view);
        }
        return new DefaultHolder(view);
    }

    @Override
    public void onBindViewHolder(MqMsgBaseHolder holder, int position) {
        ChatMsgExt ext = list.get(position);
        holder.setMsg(ext);
        if (ext.getType() == ChatMsgExt.Type.gift && mFirstReceiveGift) {
            // Own gifts don't count. The first gift from someone else clears the flag in memory
            // and in preferences, so the present event from its gift body is posted only once.
            if (ext.senderId != DoveboxApp.getInstance().getCurrentUser().account_id) {
                //第一次收到其他人送的礼物，记录状态
                mFirstReceiveGift = false;
                SpHelper.putBoolean("chat_first_receive_gift", false);
                SpHelper.commit();

                MessageBody bodyInstance = ext.getBodyInstance();
                if (bodyInstance != null && bodyInstance instanceof GiftMessageBody) {
                    Present present = ((GiftMessageBody) bodyInstance).getPresent();
                    EventBus.getDefault().post(new PresentHolder(present));
                }

            }
        }


        // Other rows hide the tips explicitly so recycled holders don't keep them.
        if (position == 0) {
            holder.showTopTips();
        } else {
            holder.hideTopTips();
        }
        // Unsent messages are re-registered with their current bound position, so waitUpdateMap
        // can find them after earlier rows shift.
        if (ext.getStatus() != ChatMsgExt.Status.SUCCESS) {
            ext.setAdapterPosition(position);
            add2CacheMap(ext, ext.getChatMsg().getTempId());
        }
        if (holder instanceof TextHolder) {
            ((TextHolder) holder).setAttractText(mChatUserName);
        } else if (holder instanceof SimpleImgHolder) {
            ((SimpleImgHolder) holder).refreshImage();
        } else if (holder instanceof CommonImgHolder) {
            ((CommonImgHolder) holder).setAdapter(MqChatMsgAdapter.this);
        } else if (holder instanceof GiftHolder) {
            ((GiftHolder) holder).setChatUserName(mChatUserName);
        }
        setTimeStampUI(holder, position, ext);
    }

    private void setTimeStampUI(MqMsgBaseHolder holder, int position, ChatMsgExt ext) {
        ChatMsgExt.Type type = ext.getType();
        // The time is hidden when a message came at most 60,000 ms after the previous one and the
        // previous one isn't a warning. For example, a 30 s gap hides it and a 90 s gap shows it.
        // Warning rows and the first row keep whatever the holder set.
        if (position > 0) {
            if (type != ChatMsgExt.Type.warning) {
                ChatMsgExt previous = list.get(position - 1);
                if (ext.getMsgTime() - previous.getMsgTime() <= 1000 * 60 && previous.getType() != ChatMsgExt.Type.warning) {
                    holder.hideTime();
                } else {
                    holder.showTime();
                }
            }
        }
        //红包领取其实不显示时间

        if (type == ChatMsgExt.Type.redPacketOpen) {
            // Runs last, so it overrides the grouping above.
            holder.hideTime();
        }


    }

    /**
     * Returns the backing list itself; changes made through it skip the notify calls and the
     * stored positions.
     */
    public List<ChatMsgExt> getMsgsList() {
        return list;
    }

    /**
     * Changes msgs in place and returns the same list.
     */
    private List<ChatMsgExt> filterTeamMsgs(List<ChatMsgExt> msgs, boolean isFirst) {
        // 只需要显示自己相关的红包领取以及猜拳结果，冒险消息不保留
        long selfUid = getSelfUid();
        if (msgs == null || msgs.isEmpty()) return msgs;
        if (msgs.size() >= 2) {
            // Walks from the second-to-last element down, so remove(Object) only shifts elements
            // already visited; the last element is handled below. Adventure messages are dropped,
            // and red packet openings and finger results stay only if the current user is one of
            // their two parties.
            for (int i = msgs.size() - 2; i >= 0; i--) {
                ChatMsgExt ext = msgs.get(i);
                if (ext.getType() == ChatMsgExt.Type.adventure || ext.getType() == ChatMsgExt.Type.adventurePlayers) msgs.remove(ext);
                if (ext.getType() == ChatMsgExt.Type.redPacketOpen) {
                    long master = ((RedPacketOpenMessageBody) ext.getBodyInstance()).getMaster_id();
                    long guest = ((RedPacketOpenMessageBody) ext.getBodyInstance()).getGuest_id();
                    if (master != selfUid && guest != selfUid) {
                        msgs.remove(ext);
                    }
                }
                if (ext.getType() == ChatMsgExt.Type.fingerResult) {
                    long fId = ((MoraResultMessageBody) ext.getBodyInstance()).getStart().getAccount_id();
                    long tId = ((MoraResultMessageBody) ext.getBodyInstance()).getEnd().getTarget_id();
                    if (fId != selfUid && tId != selfUid) {
                        msgs.remove(ext);
                    }
                }

            }
        }

        // Still present, because the loop never touches the last element.
        ChatMsgExt lastMsg = msgs.get(msgs.size() - 1);
        if (lastMsg.getType() == ChatMsgExt.Type.adventure || lastMsg.getType() == ChatMsgExt.Type.adventurePlayers) {//最后一条冒险消息：非首次加载时弹出对应对话框，然后移除
            if (isFirst) {
                msgs.remove(lastMsg);

            } else {
                // A prepare body from another user opens the accept dialog. A result body opens
                // the wheel dialog only if the current user is among the players. Either way the
                // message is removed afterward.
                if (lastMsg.getBodyInstance() instanceof AdPrepareMessageBody) {
                    //询问
                    if (lastMsg.senderInfo.getUid() != selfUid) {
                        CreateAdventureGameUtil.getInstance(activity, String.valueOf(mTopicName), MQTTChatType.getType(mMainType)).createAdventureAcceptDialog(lastMsg, mAdventureView, AppSessionState.getInstance().isVipEnabled());
                    }
                } else if (lastMsg.getBodyInstance() instanceof AdResultMessageBody) {
                    //结束
                    List<AdRespone.Player> players = ((AdResultMessageBody) lastMsg.getBodyInstance()).getPlayers();
                    for (AdRespone.Player p : players) {
                        if (p != null && p.account_id == selfUid) {
                            CreateAdventureGameUtil.getInstance(activity, String.valueOf(mTopicName), MQTTChatType.getType(mMainType)).createAdventureWheelDialog(lastMsg);
                            break;
                        }
                    }
                }
                msgs.remove(lastMsg);
            }
        }
        // The same party check as in the loop, applied to the last message.
        if (lastMsg.getType() == ChatMsgExt.Type.redPacketOpen) {
            long master = ((RedPacketOpenMessageBody) lastMsg.getBodyInstance()).getMaster_id();
            long guest = ((RedPacketOpenMessageBody) lastMsg.getBodyInstance()).getGuest_id();
            if (master != selfUid && guest != selfUid) {
                msgs.remove(lastMsg);
            }
        }
        if (lastMsg.getType() == ChatMsgExt.Type.fingerResult) {
            long fId = ((MoraResultMessageBody) lastMsg.getBodyInstance()).getStart().getAccount_id();
            long tId = ((MoraResultMessageBody) lastMsg.getBodyInstance()).getEnd().getTarget_id();
            if (fId != selfUid && tId != selfUid) {
                msgs.remove(lastMsg);
            }
        }
        return msgs;
    }

    private long getSelfUid() {
        return DoveboxApp.getInstance().getCurrentUser().account_id;
    }

    /**
     * chatId becomes the topic for database lookups and dialogs; chatType 5 turns on team
     * filtering.
     */
    public void setChatTypeInfo(long chatId, int chatType) {
        mTopicName = chatId;
        mMainType = chatType;
    }

    public void setAdventureView(View adventureView) {
        mAdventureView = adventureView;
    }

    /**
     * Each pending message is reloaded from the database for this chat by its temp id. When found,
     * its ChatMsg and body are replaced on the same object, so its row and map entry stay in
     * place. The redraw is posted through MainThreadHandler instead of called inline.
     */
    public void checkTempMsgs() {
        if (waitUpdateMap.isEmpty()) return;
        for (Map.Entry<Integer, ChatMsgExt> entry : waitUpdateMap.entrySet()) {
            ChatMsgExt ext = entry.getValue();
            ChatMsg dbMsg = MQTTDbOperation.getInstance().getSingleChatMsg(Long.valueOf(entry.getKey()), mTopicName);
            if (dbMsg != null) {
                ext.setDiyBody(dbMsg.getBody());
                ext.setChatMsg(dbMsg);
            }
        }

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
