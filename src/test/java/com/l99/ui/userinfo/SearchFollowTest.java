package com.l99.ui.userinfo;

import android.view.inputmethod.EditorInfo;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.userinfo.activity.SearchActivity;
import com.l99.widget.EditTextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding a user by name and following them from the result row. */
@RunWith(RobolectricTestRunner.class)
public class SearchFollowTest extends UiTest {

    @Test
    public void searchByNameAndFollow() throws Exception {
        NYXUser other = signUp();
        signUp();
        SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(act, R.id.searchText, other.name);
        ((EditTextWrapper) act.findViewById(R.id.searchText)).getEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        long searched = System.currentTimeMillis(); // the typed text searches again after 1 s of real time, and its answer replaces the rows
        until(() -> System.currentTimeMillis() - searched > 3000
                && act.findViewById(R.id.followBtn) != null && shown(act.findViewById(R.id.recyclerView), other.name)
                && !shown(act.findViewById(R.id.recyclerView), "阿杰"));
        act.findViewById(R.id.followBtn).performClick();
        // the row reads 已关注 once the follow succeeds
        until(() -> shown(act.findViewById(R.id.recyclerView), act.getString(R.string.label_following)));
    }
}
