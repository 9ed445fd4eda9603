package com.l99.ui;

import static org.junit.Assert.assertTrue;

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
        sendGift(other, 0);
        until(() -> "赠送礼物成功！".equals(toast()));

        MyPresentListActivity sent = Robolectric.buildActivity(MyPresentListActivity.class).setup().get();
        sent.findViewById(R.id.gift_send).performClick();
        until(() -> shown(sent.findViewById(R.id.viewpager_gift), "玫瑰"));
        DoveboxApp.getInstance().setCurrentUser(other);
        MyPresentListActivity received = Robolectric.buildActivity(MyPresentListActivity.class).setup().get();
        until(() -> shown(received.findViewById(R.id.viewpager_gift), "玫瑰"));
    }

    /** A gift dearer than the balance: the server refuses it and the recharge tips open. */
    @Test
    public void giftBeyondBalanceOffersRecharge() throws Exception {
        NYXUser other = signUp();
        signUp();
        mainScreen();
        SendgiftAccostActivity act = sendGift(other, 1); // the 500-coin car; a new account has 100
        assertTrue(shown(act.findViewById(R.id.ll_gift_list), "金币 500")); // its cell's price
        until(() -> act.getFragmentManager().findFragmentByTag("RechargeTipsDialogFragment") != null);
    }

    /** The chat-limit gift dialog without a present: changing the count does not crash it. */
    @Test
    public void chatLimitGiftCountChangesWithoutPresent() throws Exception {
        signUp();
        android.app.DialogFragment dialog = com.l99.dialog_frag.DialogFragmentHelper.showFragment(mainScreen().getFragmentManager(),
                com.l99.dialog_frag.ChatLimitGiftSendDialogFragment.class);
        idle();
        dialog.getDialog().findViewById(R.id.gift_num_add).performClick();
        assertTrue(shown(dialog.getDialog().findViewById(R.id.num), "2"));
    }

    public static SendgiftAccostActivity sendGift(NYXUser to, int position) {
        SendgiftAccostActivity act = open(SendgiftAccostActivity.class, a -> Navigator.openGiftAccost(a,
                to.account_id, to.long_no, to.photo_path, to.name, 0, 0, false));
        GridView grid = find(act.findViewById(R.id.ll_gift_list), GridView.class);
        until(() -> grid.getAdapter().getCount() > position);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        clickInDialog(R.id.confirm);
        return act;
    }
}
