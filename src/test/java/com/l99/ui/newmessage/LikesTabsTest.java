package com.l99.ui.newmessage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends: the mutual and my-favourites lists, then like and pass over those who like me. */
@RunWith(RobolectricTestRunner.class)
public class LikesTabsTest extends UiTest {

    /**
     * Pages are found by FragmentPagerAdapter's tag for the recommend_favorite_viewpager id and
     * position.
     */
    private static View page(Activity act, int i) {
        return act.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.recommend_favorite_viewpager + ":" + i).getView();
    }

    @Test
    public void tabsThenLikeAndDislike() throws Exception {
        ApiClient api = ApiClient.getInstance();
        NYXUser me = signUp(), friend = signUp(), liker = signUp(), other = signUp();
        for (NYXUser u : new NYXUser[]{friend, liker, other}) {
            DoveboxApp.getInstance().setCurrentUser(u);
            // Each of friend, liker and other follows me while signed in as itself.
            api.follow("" + me.account_id).execute();
        }
        DoveboxApp.getInstance().setCurrentUser(me);
        // Only friend gets a follow back, so friend is mutual while liker and other are one-way
        // fans.
        api.follow("" + friend.account_id).execute();
        Activity act = open(CSRecommendFavoriteAct.class, a -> SchemeRouter.routeUrl(a, "chuangshang://friend"));
        // Page 0 must show the mutual friend and not a one-way fan.
        until(() -> shown(page(act, 0), friend.name) && !shown(page(act, 0), liker.name));
        act.findViewById(R.id.tv_my_favorite).performClick();
        until(() -> shown(page(act, 1), friend.name) && !shown(page(act, 1), liker.name));

        act.findViewById(R.id.rl_like_me).performClick();
        View cards = page(act, 2);
        until(() -> shown(cards, liker.name) && cards.findViewById(R.id.name).getHeight() > 0); // the card shows its fan
        // Liking takes liker's card off the stack, and passing then takes other's card off.
        cards.findViewById(R.id.like).performClick();
        until(() -> !shown(cards, liker.name));
        cards.findViewById(R.id.dislike).performClick();
        until(() -> !shown(cards, other.name));
        // After both choices, the API's like list, queried with these arguments, holds no users.
        assertTrue(api.fetchLikeList(2, 0).execute().body().getData().getUsers().isEmpty());
    }

    /** The new-follows entry lists those who follow me, not those I follow. */
    @Test
    public void newFollowsListsMyFans() throws Exception {
        NYXUser me = signUp(), followed = signUp(), fan = signUp();
        ApiClient.getInstance().follow("" + me.account_id).execute(); // fan, still signed in, follows me
        DoveboxApp.getInstance().setCurrentUser(me);
        ApiClient.getInstance().follow("" + followed.account_id).execute();
        Activity act = open(CSRecommendFavoriteAct.class, a -> SchemeRouter.routeUrl(a, "chuangshang://recommonedLike"));
        // Page 2 is the one the recommonedLike link opens; fan, who follows me, must appear there.
        until(() -> shown(page(act, 2), fan.name));
        assertTrue(!shown(page(act, 2), followed.name));
    }
}
