package com.l99.ui.personal.frag;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.live.LiveJobs;
import com.l99.ui.personal.SettingsLogoutAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The blacklist from settings: a first page of 20 from the backend, the next page when scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class BlackListPagesTest {

    @Test
    public void scrollingToTheEnd_loadsTheNextPage() throws Exception {
        String phone = String.format("1381%05d", System.nanoTime() % 100000); // and two digits
        LiveJobs.signUp(phone + "00");
        for (int i = 1; i <= 21; i++) {
            long other = ApiClient.getInstance().registerAccount(phone + (10 + i), "CN", "黑" + i, "pw", 1,
                    "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body().data.user.account_id;
            ApiClient.getInstance().addToBlacklist("" + other).execute();
        }
        Activity settings = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        settings.findViewById(R.id.id_settings_black_list).performClick();
        LiveJobs.idle();
        RecyclerView list = settings.findViewById(R.id.list_refresh);
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 21); // 20 and the load-more footer
        list.scrollToPosition(20);
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 22); // not the first page again
    }
}
