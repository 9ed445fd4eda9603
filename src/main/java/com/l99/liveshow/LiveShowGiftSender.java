package com.l99.liveshow;

import com.l99.api.nyx.data.Present;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;
import com.calmeto.mqttsdk.dao.ChatMsg;

import java.util.List;

/**
 * Holds the view and presenter contracts for the live room chat and gift screen.
 */
public class LiveShowGiftSender {

    /**
     * View side, implemented by LiveShowChatRoomView. BaseView is typed on GiftSendListener, so
     * that interface serves as its presenter.
     */
    public interface GiftSendView extends BaseView<GiftSendListener> {

        void showOnlineCount(int onlineCount);

        void appendGroupMessages(List<ChatMsg> messages, boolean isFirst);

        void appendChatMessage(LiveShowChatRoomView.GiftItem giftItem);

        void showTip(String tip);

        void setAnnouncement(String announcement);

        void showAnnouncement(String title);

        void showMuteMessage(String message);

        void showMuteFailed(String roomId);

        void showNotice(String notice);

        void showMessage(String message);

        void showWarning(String content);

        void showGift(Present gift, boolean sendSystemMsg);

        void refreshGifts();

        void promptAvatar();

        void onJoinSuccess();

    }

    /**
     * Presenter side. ChatMsgAdapter hands it to the intro dialog and opens that dialog only when
     * one is set. Its implementers (LiveShowChatPresenter, GameLiveAnchorActivity, the room view)
     * each take a part of it, so the dialog's calls fall through to the form each one implements.
     */
    public interface GiftSendListener extends BasePresenter {

        default void onSendGift(Present gift, boolean repeat) { onGiftSent(gift, repeat); }

        default void onGiftSent(Present gift, boolean sendSystemMsg) { }

        default void onSendMessage(String text, String toUserId, String msgType) { }

        default void onReport() { }

        default void onAt(String text) { }

        default void onMute(String userId, String name) { onMuteUser(userId, name); }

        default void onMuteUser(String userId, String name) { onSendMessage(userId, name); }

        default void onSendMessage(String userId, String name) { }

        default void onUnmute(String roomId, String userId) { onRelieveMute(roomId, userId); }

        default void onRelieveMute(String roomId, String userId) { onLeaveRequest(roomId, userId); }

        default void onLeaveRequest(String roomId, String userId) { }

        default void onMuteInRoom(String roomId, String userId, String name) { onSuperAdminMute(roomId, userId, name); }

        default void onSuperAdminMute(String roomId, String userId, String name) { }

        default void onRefreshGifts() { }

        default void onNotify(String content) { }

        default boolean isJoined() { return false; }

        default void onGiftFailed(String message) { }

        default void onGiftCancelled() { }

        default void onGiftSendRequest(String giftId, String giftCount, String message) { }

        default void onGiftSendSuccess(String giftId, String giftCount, String message) { }

        default boolean canSendGift() { return true; }

    }
}
