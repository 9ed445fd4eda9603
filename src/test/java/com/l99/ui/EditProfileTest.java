package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My profile → edit: a new nickname, saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends UiTest {

    @Test
    public void renameAndSave() throws Exception {
        NYXUser me = signUp();
        CSUserSpaceAct space = open(CSUserSpaceAct.class, a -> SchemeRouter.openUserSpace(a, me.account_id, false));
        until(() -> me.name.equals(((TextView) space.findViewById(R.id.tv_top_name)).getText().toString()));
        space.findViewById(R.id.edit_user_info).performClick();
        EditUserInfoActivity act = next(space, EditUserInfoActivity.class);
        until(() -> shown(act.getWindow().getDecorView(), me.name));
        act.findViewById(R.id.name_rl).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("新名字");
        clickInDialog(R.id.confirm);
        assertTrue(clickText(act.getWindow().getDecorView(), act.getString(R.string.save)));
        until(act::isFinishing);
        assertEquals("新名字", ApiClient.getInstance().fetchSpace(me.account_id).execute().body().data.name);
    }
}
