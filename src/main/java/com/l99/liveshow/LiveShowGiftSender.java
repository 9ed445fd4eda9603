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
     * View side. BaseView is typed on GiftSendListener, so that interface serves as its presenter.
     */
    public interface GiftSenderView extends BaseView<GiftSendListener> {

        void showOnlineCount(int onlineCount);

        void showGiftResult(Present gift, boolean repeat);

        void showRoomMessage(LiveShowChatRoomView.LiveRoomMessage message);

        void showGiftMessage(LiveShowChatRoomView.GiftMessage giftMessage);

        void showTip(String tip);

        void showMessages(List<ChatMsg> messages, boolean isFirst);

        void removeGiftMessage(LiveShowChatRoomView.GiftMessage giftMessage);

        void showNotice(String announcement);

        void updateTitle(String title);

        void hideGiftPanel();

        void showWealth(String wealthLevel);

        void clearMessages();

        void showBalance(String balance);

        void showLoading();

        void showError(String messsage);

        void showGiftCount(String count);

        void showRoomName(String roomName);

    }

    /**
     * Presenter side. ChatMsgAdapter hands it to the intro dialog and opens that dialog only when
     * one is set.
     */
    public interface GiftSendListener extends BasePresenter {

        void onGiftSend(Present gift, boolean repeat);

        void onError(String message);

        void onUserAction(String s, String type);

        void onRoomAction(String title, String topic, String share);

        void onMuteChanged(String jid, String roomId);

        void onMessageReceived(String body, String bodyName, String senderInfoId);

        void onSendComplete();

        boolean isSendable();

    }
}
