package com.l99.im_mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.utils.Null;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class TeamTest extends ImTestBase {
    protected final MQTTDbOperation db = MQTTDbOperation.getInstance();

    /** A team of the signed-in user, made over IM (the backend stand-in keeps no teams). */
    protected int team() {
        MQTTAgent.getInstance().createTeam("t" + System.nanoTime() % 10000, "avatar/t.png", "hi", "", "", 1, 10, 0);
        waitFor(() -> !Null.isEmpty(db.getTeamList()));
        return db.getTeamList().get(0).getTeamId();
    }

    protected Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected Activity teamChat(int id) throws Exception {
        Activity host = host();
        SchemeRouter.openTeamChat(host, id);
        return next(host);
    }

    protected boolean sentInTeam(int id) {
        List<ChatMsg> msgs = db.getChatMsgLimitDesc(id, 20, 5);
        return !Null.isEmpty(msgs) && "success".equals(msgs.get(0).getSendMsgState());
    }

    @Test
    public void manageNameNoDisturbAndChat() throws Exception {
        signIn(register());
        int id = team();
        Activity host = host();
        SchemeRouter.openTeamManage(host, id, 0);
        Activity manage = next(host);
        waitFor(() -> manage.findViewById(R.id.rl_group_name) != null && ((TextView) manage.findViewById(R.id.group_name)).length() > 0);
        manage.findViewById(R.id.rl_group_name).performClick();
        Activity rename = next(manage);
        ((EditText) rename.findViewById(R.id.edit_team_text)).setText("Climbers");
        clickText(rename, rename.getString(R.string.save));
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent,
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Climbers", ((TextView) manage.findViewById(R.id.group_name)).getText().toString());
        ((CompoundButton) manage.findViewById(R.id.setNoDisturb)).setChecked(true);
        waitFor(() -> db.getTeamInfo(id).getIsNeedRemind() == 0);

        Activity chat = teamChat(id);
        ((EditText) chat.findViewById(R.id.et_msg_content)).setText("hi team");
        chat.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
        waitFor(() -> sentInTeam(id));
    }

    @Test
    public void askToJoin_ownerApprovesFromTeamNotices() throws Exception {
        NYXUser owner = signIn(register());
        int id = team();
        signIn(register());
        Activity host = host();
        SchemeRouter.openTeamManage(host, id, 0);
        Activity manage = next(host);
        waitFor(() -> manage.findViewById(R.id.tv_group_action_btn).isShown());
        manage.findViewById(R.id.tv_group_action_btn).performClick();
        signIn(owner);
        SchemeRouter.openTeamDynamic(host);
        Activity notices = next(host);
        RecyclerView list = notices.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.agree_join_img).performClick();
        waitFor(() -> db.getTeamInfo(id).getCurrentCount() == 2);
    }

    static boolean clickText(Activity a, String text) {
        return clickText(a.getWindow().getDecorView(), text);
    }

    private static boolean clickText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
