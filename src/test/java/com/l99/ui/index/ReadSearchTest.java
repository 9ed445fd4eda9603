package com.l99.ui.index;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reading page's search bar: typing a word lists the articles whose titles hold it. */
@RunWith(RobolectricTestRunner.class)
public class ReadSearchTest extends UiTest {

    @Test
    public void typingAWordListsMatchingArticles() throws Exception {
        signUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CSOldReadSearchAct.class)
                .putExtra("categoryId", "1").putExtra("typeId", 1).putExtra("typeName", "推荐");
        CSOldReadSearchAct act = Robolectric.buildActivity(CSOldReadSearchAct.class, intent).setup().get();
        type(act, R.id.edit_search, "咖啡");
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "新开的咖啡店"));
        assertFalse(shown(root, "夜跑打卡"));
    }
}
