/*
 * Robolectric test of two screens opened straight from intents: the same-bed readers screen,
 * checked for the header it builds from its count extras, and the ads screen, checked for one row
 * per advert in the post it receives.
 */
package com.l99.dashboard;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.dashboard.activity.CSSameBedPersons;
import com.l99.dashboard.adapter.AllAdvertInDashActivity;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.live.LiveJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** From a post's detail: the readers of the same bed with their counts, and all of its ads. */
@RunWith(RobolectricTestRunner.class)
public class SameBedAndAdsTest {

    @Test
    public void sameBedCountsAndEveryAdvert() {
        LiveJobs.signUp("13800000106");
        // the extras DashboardItemWithAccount puts when readers are counted
        Intent intent = new Intent(DoveboxApp.appContext, CSSameBedPersons.class)
                .putExtra("dashboard_id", 1L).putExtra("pinNum", 2).putExtra("same_bed", 5);
        CSSameBedPersons persons = Robolectric.buildActivity(CSSameBedPersons.class, intent).setup().get();
        LiveJobs.waitFor(() -> persons.findViewById(R.id.views_num) != null); // the list's header, once laid out
        // The header joins same_bed 5 and pinNum 2 into one line.
        assertEquals("5人浏览,2点赞", ((TextView) persons.findViewById(R.id.views_num)).getText().toString());

        // The post is built locally, with the current user as its account and two empty adverts,
        // and travels in the intent under "dash".
        Dashboard dash = new Dashboard();
        dash.account = DoveboxApp.getInstance().getCurrentUser();
        dash.dashboard_title = "t";
        dash.adverts = new ArrayList<>();
        dash.adverts.add(new Dashboard.AdvertsBean());
        dash.adverts.add(new Dashboard.AdvertsBean());
        AllAdvertInDashActivity ads = Robolectric.buildActivity(AllAdvertInDashActivity.class,
                new Intent(DoveboxApp.appContext, AllAdvertInDashActivity.class).putExtra("dash", dash)).setup().get();
        // One child per advert: two adverts, two children.
        assertEquals(2, ((LinearLayout) ads.findViewById(R.id.content)).getChildCount());
    }
}
