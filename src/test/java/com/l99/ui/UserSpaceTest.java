package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Checkable;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile: follow, unfollow (confirmed), blacklist from the menu, chat. */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceTest extends UiTest {

    @Test
    public void followUnfollowBlacklistAndChat() throws Exception {
        NYXUser other = signUp();
        signUp();
        CSUserSpaceAct act = open(CSUserSpaceAct.class, a -> SchemeRouter.openUserSpace(a, other.account_id, false));
        until(() -> other.name.equals(((TextView) act.findViewById(R.id.tv_top_name)).getText().toString()));
        act.findViewById(R.id.follow_btn_).performClick();
        until(() -> ((Checkable) act.findViewById(R.id.follow_btn_)).isChecked());
        act.findViewById(R.id.follow_btn_).performClick();
        clickInDialog(R.id.confirm);
        until(() -> act.getString(R.string.unfollow_successful).equals(toast()));

        act.findViewById(R.id.chat_btn_).performClick();
        assertEquals(MqChattingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.findViewById(R.id.more_btn_).performClick();
        clickInDialog(R.id.tv_add_blacklist);
        clickInDialog(R.id.tv_add_blacklist);
        until(() -> act.getString(R.string.add_black_success).equals(toast()));
    }
}
