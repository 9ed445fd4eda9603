package com.l99.ui;

import android.widget.GridView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.ui.gift.activity.MyPresentListActivity;
import com.l99.ui.gift.activity.SendgiftAccostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Send a rose from the gift screen; it shows in my sent list and in the receiver's list. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends UiTest {

    @Test
    public void sendGiftThenSeeItSentAndReceived() throws Exception {
        NYXUser other = signUp();
        signUp();
        mainScreen();
        SendgiftAccostActivity act = open(SendgiftAccostActivity.class, a -> Navigator.openGiftAccost(a,
                other.account_id, other.long_no, other.photo_path, other.name, 0, 0, false));
        GridView grid = find(act.findViewById(R.id.ll_gift_list), GridView.class);
        until(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        clickInDialog(R.id.confirm);
        until(() -> "赠送礼物成功！".equals(toast()));

        MyPresentListActivity sent = Robolectric.buildActivity(MyPresentListActivity.class).setup().get();
        sent.findViewById(R.id.gift_send).performClick();
        until(() -> shown(sent.findViewById(R.id.viewpager_gift), "玫瑰"));
        DoveboxApp.getInstance().setCurrentUser(other);
        MyPresentListActivity received = Robolectric.buildActivity(MyPresentListActivity.class).setup().get();
        until(() -> shown(received.findViewById(R.id.viewpager_gift), "玫瑰"));
    }
}
