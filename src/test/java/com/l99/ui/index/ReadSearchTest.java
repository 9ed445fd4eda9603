/*
 * The reading tab's search is opened from its 搜索 entry and the word 咖啡 is typed into the search
 * field. The matching article title must appear, and an article whose title lacks the word must
 * stay off the screen.
 */
package com.l99.ui.index;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading tab's search: typing a word lists the articles whose titles hold it. */
@RunWith(RobolectricTestRunner.class)
public class ReadSearchTest extends UiTest {

    @Test
    public void typingAWordListsMatchingArticles() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_READ);
        // clickText returns whether it found and clicked the text, so until keeps retrying until
        // the tab has drawn its search entry.
        until(() -> clickText(main.getWindow().getDecorView(), "搜索"));
        CSNewReadSearchAct act = next(main, CSNewReadSearchAct.class);
        type(act, R.id.edit_search, "咖啡");
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "新开的咖啡店"));
        assertFalse(shown(root, "夜跑打卡"));
    }
}
