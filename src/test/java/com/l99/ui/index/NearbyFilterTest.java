package com.l99.ui.index;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.l99.bedchat.R;
import com.l99.live.LiveJobs;
import com.l99.ui.UiTest;
import com.l99.ui.register.cityInfo.ProvinceActivity;
import com.l99.ui.user.UserSearchFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Nearby's filter screen: choosing women only lists the women near me, and the filter keeps the choice; age and last login narrow too. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFilterTest extends UiTest {

    @Test
    public void genderFilterNarrowsNearbyList() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_NEARBY);
        View root = main.getWindow().getDecorView();
        until(() -> shown(root, "阿杰") && shown(root, "小雨"));
        root.findViewById(R.id.toSelected).performClick();
        UserSearchFilterActivity filter = next(main, UserSearchFilterActivity.class);
        View form = filter.getWindow().getDecorView();
        until(() -> shown(form, "女性"));
        assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) find(form, android.widget.ScrollView.class)
                .getBackground()).getColor()) > 0.5f); // a light ground under the dark labels
        clickText(form, "女性"); // a CheckBox: checked, no click listener
        assertTrue(clickText(form, "确定"));
        until(() -> shown(root, "小雨") && !shown(root, "阿杰"));
        assertFalse(shown(root, "未绑定"));
        root.findViewById(R.id.toSelected).performClick(); // reopened, the filter shows the choice
        View again = next(main, UserSearchFilterActivity.class).getWindow().getDecorView();
        until(() -> shown(again, "女性"));
        assertTrue(((CheckBox) LiveJobs.withText(again, "女性")).isChecked());
        assertFalse(((CheckBox) LiveJobs.withText(again, "全部")).isChecked());
    }

    /** 年龄 26-35 and 最后登录时间 一天内: 未绑定 (36) and 阿杰 (last in two days ago) drop out. */
    @Test
    public void ageAndLastLoginNarrowNearbyList() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_NEARBY);
        View root = main.getWindow().getDecorView();
        until(() -> shown(root, "阿杰") && shown(root, "小雨") && shown(root, "未绑定"));
        root.findViewById(R.id.toSelected).performClick();
        View form = next(main, UserSearchFilterActivity.class).getWindow().getDecorView();
        until(() -> shown(form, "年龄"));
        clickText(form, "一天内");
        ((View) LiveJobs.withText(form, "年龄").getParent()).findViewById(R.id.Spinner).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2); // 26-35, below the title
        assertTrue(clickText(form, "确定"));
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.usersRecyclerView);
        until(() -> list.getAdapter().getItemCount() == 1 && shown(root, "小雨")); // the answer's list, not a cleared list's last tile
    }

    /** The filter's location row: the bundled provinces, then a province's cities; the city picked shows on the filter. */
    @Test
    public void locationRowPicksACity() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_NEARBY);
        main.findViewById(R.id.toSelected).performClick();
        UserSearchFilterActivity filter = next(main, UserSearchFilterActivity.class);
        View form = filter.getWindow().getDecorView();
        until(() -> shown(form, "地理位置"));
        View row = LiveJobs.withText(form, "地理位置");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ProvinceActivity places = next(filter, ProvinceActivity.class);
        pick(places, "广东");
        pick(places, "广州");
        assertTrue(places.isFinishing());
        until(() -> shown(form, "广州"));
    }

    /** Taps the shown row of the place list (provinces, then cities). */
    private static void pick(ProvinceActivity places, String name) {
        idle();
        ListView list = null;
        for (ListView l : lists(places.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (l.isShown()) list = l;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static java.util.List<ListView> lists(View root, java.util.List<ListView> found) {
        if (root instanceof ListView) found.add((ListView) root);
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            lists(((android.view.ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }
}
