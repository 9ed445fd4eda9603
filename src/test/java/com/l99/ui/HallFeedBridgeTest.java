package com.l99.ui;

import static org.junit.Assert.assertEquals;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.entity.MqBigHallMsg;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.l99.notify.feed.MessageFeed;
import com.l99.ui.index.HallFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Hall messages from the IM SDK reach the hall's feed handler as a MessageFeed. */
@RunWith(RobolectricTestRunner.class)
public class HallFeedBridgeTest {
    private final List<MessageFeed> feeds = new ArrayList<>();

    @Subscribe
    public void onFeed(MessageFeed feed) {
        feeds.add(feed);
    }

    @Test
    public void bigHallBatchBecomesFeed() {
        MessageProto.GeneralMsg item = MessageProto.GeneralMsg.newBuilder().setLongParam1(7).setStrParam1("{}").build();
        MessageProto.GeneralMsg batch = MessageProto.GeneralMsg.newBuilder().setLongParam1(7).setIntParam1(1)
                .addGeneralMsgs(item).build();
        EventMsgArrived arrived = new EventMsgArrived(11029);
        arrived.setMonkeyKinMsg(new MqBigHallMsg(batch));
        arrived.setMsgType(6);
        EventBus.getDefault().register(this);
        try {
            new HallFragment().onMsgArrived(arrived);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, feeds.size());
        assertEquals(7, feeds.get(0).getItems().get(0).getReadId());
    }
}
