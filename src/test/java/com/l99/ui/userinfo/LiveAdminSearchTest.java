/*
 * Signs up a viewer, then a second account that starts a live show. From the streaming screen's
 * more action it searches for the viewer by name and presses the admin button on the result. The
 * test passes once that button reads 取消场控.
 */
package com.l99.ui.userinfo;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.live.CSStartLiveAct;
import com.l99.live.push.CSLiveShowStreamingActivity;
import com.l99.ui.UiTest;
import com.l99.ui.userinfo.activity.SearchActivity;
import com.l99.widget.EditTextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An anchor on air: more → find a user → 设置场控 makes them the room's admin. */
@RunWith(RobolectricTestRunner.class)
public class LiveAdminSearchTest extends UiTest {

    @Test
    public void anchorSetsAdmin() throws Exception {
        NYXUser viewer = signUp();
        signUp();
        CSStartLiveAct start = Robolectric.buildActivity(CSStartLiveAct.class).setup().get();
        start.findViewById(R.id.start_live).performClick();
        // The start screen finishing is taken as the signal that the streaming screen has been
        // started.
        until(start::isFinishing);
        CSLiveShowStreamingActivity streaming = next(start, CSLiveShowStreamingActivity.class);
        streaming.findViewById(R.id.liveShowChatRoomView).findViewById(R.id.action_more).performClick();
        SearchActivity search = next(streaming, SearchActivity.class);
        type(search, R.id.searchText, viewer.name);
        ((EditTextWrapper) search.findViewById(R.id.searchText)).getEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both the button and the viewer's name must be present before clicking, so the click
        // lands on a loaded result row.
        until(() -> search.findViewById(R.id.setAdminBtn) != null && shown(search.findViewById(R.id.recyclerView), viewer.name));
        search.findViewById(R.id.setAdminBtn).performClick();
        until(() -> "取消场控".equals(((TextView) search.findViewById(R.id.setAdminBtn)).getText().toString()));
    }
}
