/*
 * Turns a received hall message into FeedItems, one per GeneralMsg, and sets mode 1; the int
 * constructor sets only the mode and leaves the list null.
 */
package com.l99.notify.feed;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.entity.MqBigHallMsg;

import java.util.ArrayList;
import java.util.List;

public class MessageFeed {
    private List<FeedItem> items;
    /**
     * 1 when built from a received message.
     */
    private int mode;

    public MessageFeed(final MqBigHallMsg mqBigHallMsg) {
        loadMessages(mqBigHallMsg.getMsgList());
        mode = 1;
    }

    public MessageFeed(final int mode) {
        this.mode = mode;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * A null or empty list leaves items null, so getItems can return null.
     */
    private void loadMessages(final List<MessageProto.GeneralMsg> msgList) {
        if (msgList != null) {
            if (msgList.size() == 0) return;
            items = new ArrayList<>();
            for (MessageProto.GeneralMsg g: msgList) {
                // Maps longParam1 to read id, longParam3 to time, intParam1 and intParam2 to main
                // and sub type, strParam1 to content.
                items.add(new FeedItem(g.getLongParam1(),
                        g.getLongParam3(),
                        g.getIntParam1(),
                        g.getIntParam2(),
                        g.getStrParam1()));
            }
        }
    }

    @Override
    public String toString() {
        // Gives the last item's content, so items must be loaded and non-empty.
        return items.get(items.size() - 1).getContent();
    }

    /**
     * True for message-built feeds, or an int constructor given 1.
     */
    public boolean isLoaded() {
        return mode == 1;
    }
}
