/*
 * Builds the favourites screen without any sign-up and inspects the pager's adapter rather than
 * switching tabs.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.l99.bedchat.R;
import com.l99.ui.newmessage.CSRecommendFavoriteAct;
import com.l99.ui.newmessage.fragment.CSLikeEachOtherFrag;
import com.l99.ui.newmessage.fragment.likeme.CSRecommonedLikeMeFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourites screen's three tabs: mutual, my favourites, likes me. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFavoriteTabsTest {

    @Test
    public void tabsHoldTheListsAndTheLikesMeCards() {
        CSRecommendFavoriteAct act = Robolectric.buildActivity(CSRecommendFavoriteAct.class).setup().get();
        // Calling getItem asks the adapter for each page's fragment directly, so no tab has to be
        // shown.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter)
                ((ViewPager) act.findViewById(R.id.recommend_favorite_viewpager)).getAdapter();
        assertEquals(3, adapter.getCount());
        // The first tab is told apart only by its "type" argument of 3, not by its class; the
        // other two are checked by class.
        assertEquals(3, adapter.getItem(0).getArguments().getInt("type"));
        assertTrue(adapter.getItem(1) instanceof CSLikeEachOtherFrag);
        assertTrue(adapter.getItem(2) instanceof CSRecommonedLikeMeFrag);
    }
}
