package com.l99.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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
        for (int i = 0; i < 100; i++) { idle(); Thread.sleep(20); } System.out.println("DUMP " + com.l99.ui.SettingsTestDump.dump(sent.getWindow().getDecorView(), ""));
        until(() -> shown(sent.findViewById(R.id.viewpager_gift), "玫瑰"));
        DoveboxApp.getInstance().setCurrentUser(other);
        MyPresentListActivity received = Robolectric.buildActivity(MyPresentListActivity.class).setup().get();
        until(() -> shown(received.findViewById(R.id.viewpager_gift), "玫瑰"));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown text view under root contains the text. */
    static boolean shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shown(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
