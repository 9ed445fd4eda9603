/*
 * Covers three profile-detail flows. On the sport tag screen, a server tag and a self-written tag
 * are saved into the session's hot tags. In the new-user guide, a checked temperament box is saved
 * to the server's space data. The appearance editor answers its caller with the body shape and the
 * height it was given.
 */
package com.l99.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.l99.bedchat.R;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.UserSpace;
import com.l99.ui.personal.CSNewUserGuideAct;
import com.l99.ui.UiTest;
import com.l99.ui.userinfo.activity.settings.CSSetUserTagActivity;
import com.l99.ui.userinfo.activity.settings.EditMyTagActivity;
import com.l99.ui.userinfo.activity.settings.SetAppearanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Profile details: picking a server tag plus one of my own; the new-user guide's tags; the appearance editor's answer. */
@RunWith(RobolectricTestRunner.class)
public class UserTagsTest extends UiTest {

    @Test
    public void pickTagAndWriteOwn() throws Exception {
        signUp();
        // Clearing the hot tags first makes the final list hold only the two tags picked here.
        AppSessionState.getInstance().setHotTags(new java.util.ArrayList<String>());
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CSSetUserTagActivity.class);
        intent.putExtra("tag_type", "sport");
        CSSetUserTagActivity act = Robolectric.buildActivity(CSSetUserTagActivity.class, intent).setup().get();
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "游泳"));
        android.view.ViewGroup list = act.findViewById(R.id.xrecyclerview);
        // Only rows the list has laid out are children here, and each one showing 游泳 is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), "游泳")) {
                list.getChildAt(i).performClick();
            }
        }
        act.findViewById(R.id.create_my_tag).performClick();
        EditMyTagActivity edit = next(act, EditMyTagActivity.class);
        type(edit, R.id.edit_my_tag, "爬山");
        assertTrue(clickText(edit.getWindow().getDecorView(), edit.getString(R.string.save)));
        // Robolectric does not hand the editor's result back by itself, so it is passed to the tag
        // screen here together with the editor's own result intent.
        shadowOf(act).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(clickText(root, act.getString(R.string.save)));
        // The self-written tag comes first, then the server tag: [爬山, 游泳].
        assertEquals(Arrays.asList("爬山", "游泳"), AppSessionState.getInstance().getHotTags());
    }

    /** The new-user guide (my own space from the me tab): step 2's ten boxes show the server's tags, and a checked one saves under its group. */
    @Test
    public void guideTagsShowAndSave() throws Exception {
        com.l99.api.nyx.data.NYXUser me = signUp();
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.headerlayout).performClick();
        Activity space = next(main, com.l99.ui.userdomain.activity.CSUserSpaceAct.class);
        // Waiting for a started intent keeps next from looking for the guide before my space has
        // launched it.
        until(() -> shadowOf(space).peekNextStartedActivity() != null);
        CSNewUserGuideAct guide = next(space, CSNewUserGuideAct.class);
        View root = guide.getWindow().getDecorView();
        clickText(root, guide.getString(R.string.single));
        clickText(root, guide.getString(R.string.purpose_dating));
        clickText(root, guide.getString(R.string.figure_slim));
        // operate moves the guide on to step 2.
        guide.findViewById(R.id.operate).performClick();
        // The tenth box having text is taken as the server's tags having loaded into all ten
        // boxes.
        until(() -> guide.findViewById(R.id.cb_10) != null && ((CheckBox) guide.findViewById(R.id.cb_10)).getText().length() > 0);
        CheckBox first = guide.findViewById(R.id.cb_1); // a temperament box
        assertTrue(Arrays.asList("温柔", "幽默", "开朗", "安静").contains(first.getText().toString()));
        first.performClick();
        guide.findViewById(R.id.operate).performClick();
        // Polls my space on the server until its temperament equals the checked box's text. Any
        // exception, such as a network error or a missing body, counts as not yet.
        until(() -> {
            try {
                UserSpace.TemperaMentObj tags = ApiClient.getInstance().fetchSpace(me.account_id).execute().body().data.temperament_obj;
                return tags != null && first.getText().toString().equals(tags.temperament);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void appearanceAnswersFigure() {
        Bundle extras = new Bundle();
        extras.putString("height", "170 cm");
        SetAppearanceActivity act = Robolectric.buildActivity(SetAppearanceActivity.class,
                new Intent().putExtras(extras)).setup().get();
        act.findViewById(R.id.figure_slim).performClick();
        act.onBackPressed();
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(9, shadowOf(act).getResultCode());
        assertEquals("170 cm", result.getStringExtra("height"));
        assertEquals(act.getString(R.string.figure_slim), result.getStringExtra("figure"));
    }
}
