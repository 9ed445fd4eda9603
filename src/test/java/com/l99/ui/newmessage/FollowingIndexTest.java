/*
 * An account follows fifteen others: fourteen named Amy plus a number, and one named Zoe. Only Zoe
 * follows back. The follow list opens through the followlist scheme on its following page, where
 * Zoe starts out of view. Touching the bottom of the letter bar shows Z and brings Zoe into view.
 * The fans tab must then list Zoe and not Amy0.
 */
package com.l99.ui.newmessage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.UiTest;
import com.l99.ui.personal.CSGoodFriendsAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fans and following: the following tab lists whom I follow by letter, the A–Z bar jumps to a letter; the fans tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowingIndexTest extends UiTest {

    /**
     * Registers an account under the given display name through the API. Its password is pw plus
     * its phone, and it gets a fixed birth date and location.
     */
    private static NYXUser named(String name) throws Exception {
        String phone = newPhone();
        return ApiClient.getInstance().registerAccount(phone, "CN", name, "pw" + phone, 1, "avatar/a.png",
                "1990-01-01", "39.9", "116.4", "北京").execute().body().data.user;
    }

    /**
     * Pager pages are found by FragmentPagerAdapter's tag for this viewpager id and position.
     */
    private static View page(Activity act, int i) {
        return act.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
    }

    @Test
    public void letterBarJumpsToFollowedUser() throws Exception {
        NYXUser me = signUp();
        // The part of a new phone number from index 7 on keeps Zoe's name distinct between runs.
        String zoe = "Zoe" + newPhone().substring(7);
        java.util.List<NYXUser> followed = new java.util.ArrayList<>();
        // Fourteen names filed under A fill the list ahead of Zoe, which the check below relies
        // on.
        for (int i = 0; i < 14; i++) followed.add(named("Amy" + i));
        followed.add(named(zoe));
        for (NYXUser u : followed) ApiClient.getInstance().follow(String.valueOf(u.account_id)).execute();
        // Index 14 is Zoe, added after the fourteen Amys.
        DoveboxApp.getInstance().setCurrentUser(followed.get(14)); // Zoe follows me back
        ApiClient.getInstance().follow(String.valueOf(me.account_id)).execute();
        DoveboxApp.getInstance().setCurrentUser(me);
        Activity act = open(CSGoodFriendsAct.class, a -> SchemeRouter.routeUrl(a, "chuangshang://followlist"));
        View root = page(act, 1); // the following tab, which "followlist" opens
        until(() -> shown(root, "Amy0"));
        assertFalse(shown(root, zoe));

        View bar = act.findViewById(R.id.letter_bar);
        // The bar is taken as 27 equal slots, and y is the middle of the last one: a bar 540px
        // tall gives y 530.
        float y = bar.getHeight() * 26.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        // The letter touched appears in the overlay text view, so Z confirms the touch landed on
        // the bar's last letter.
        assertEquals("Z", ((TextView) act.findViewById(com.l99.R.id.text)).getText().toString());
        until(() -> shown(root, zoe));

        act.findViewById(R.id.btn01).performClick(); // the fans tab
        View fans = page(act, 0);
        until(() -> shown(fans, zoe) && !shown(fans, "Amy0"));
    }
}
