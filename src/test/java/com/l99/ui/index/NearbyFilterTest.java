package com.l99.ui.index;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.user.UserSearchFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nearby's filter screen: choosing women only lists the women near me. */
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
        until(() -> shown(form, "女"));
        clickText(form, "女"); // a CheckBox: checked, no click listener
        assertTrue(clickText(form, "确定"));
        until(() -> shown(root, "小雨") && !shown(root, "阿杰"));
        assertFalse(shown(root, "未绑定"));
    }
}
