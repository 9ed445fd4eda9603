/*
 * Checks under Robolectric that a gift paid for shows on the bills screen's gold tab, and that
 * switching tabs brings up the silver earnings label.
 */
package com.l99.ui.pay;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.pay.act.CSCostHistoryAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bills: the points, gold and silver tabs; the gold tab lists a gift I paid for. */
@RunWith(RobolectricTestRunner.class)
public class CostHistoryTest extends UiTest {

    @Test
    public void goldTabListsGiftSpending() throws Exception {
        NYXUser friend = signUp();
        signUp();
        // The gift is sent after the second sign-up, so it is paid by that account; the bills
        // screen then opens as the payer's.
        assertTrue(ApiClient.getInstance().sendGift(1, false, friend.account_id, 3).execute().body().isSuccess());
        CSCostHistoryAct act = Robolectric.buildActivity(CSCostHistoryAct.class).setup().get();
        View root = act.getWindow().getDecorView();
        act.findViewById(R.id.bed_money).performClick();
        until(() -> shown(root, "昨日金币收益:") && shown(root, "赠送玫瑰"));
        // The bed_point tab is the one whose header reads the silver-coin earnings.
        act.findViewById(R.id.bed_point).performClick();
        until(() -> shown(root, "昨日银币收益:"));
    }
}
