package com.l99.ui.user;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.index.adapter.CSRankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wealth ranking (the rank page's second board) lists who sent gifts. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest extends UiTest {

    @Test
    public void wealthRankingListsSender() throws Exception {
        NYXUser receiver = signUp();
        NYXUser sender = signUp();
        assertTrue(ApiClient.getInstance().sendGift(1, false, receiver.account_id, 99).execute().body().isSuccess());
        CSRankActivity act = Robolectric.buildActivity(CSRankActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        act.findViewById(R.id.rbtn_rich).performClick();
        until(() -> shown(root, sender.name));
    }
}
