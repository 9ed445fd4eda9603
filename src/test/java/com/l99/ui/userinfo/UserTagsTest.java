package com.l99.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.bedchat.R;
import com.l99.AppSessionState;
import com.l99.ui.UiTest;
import com.l99.ui.userinfo.activity.settings.CSSetUserTagActivity;
import com.l99.ui.userinfo.activity.settings.EditMyTagActivity;
import com.l99.ui.userinfo.activity.settings.SetAppearanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Profile details: picking a server tag plus one of my own; the appearance editor's answer. */
@RunWith(RobolectricTestRunner.class)
public class UserTagsTest extends UiTest {

    @Test
    public void pickTagAndWriteOwn() throws Exception {
        signUp();
        AppSessionState.getInstance().setHotTags(new java.util.ArrayList<String>());
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CSSetUserTagActivity.class);
        intent.putExtra("tag_type", "sport");
        CSSetUserTagActivity act = Robolectric.buildActivity(CSSetUserTagActivity.class, intent).setup().get();
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "游泳"));
        android.view.ViewGroup list = act.findViewById(R.id.xrecyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), "游泳")) {
                list.getChildAt(i).performClick();
            }
        }
        act.findViewById(R.id.create_my_tag).performClick();
        EditMyTagActivity edit = next(act, EditMyTagActivity.class);
        type(edit, R.id.edit_my_tag, "爬山");
        assertTrue(clickText(edit.getWindow().getDecorView(), edit.getString(R.string.save)));
        shadowOf(act).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(clickText(root, act.getString(R.string.save)));
        assertEquals(Arrays.asList("爬山", "游泳"), AppSessionState.getInstance().getHotTags());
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
