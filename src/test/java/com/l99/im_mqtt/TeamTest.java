/*
 * Runs the team screens under Robolectric: managing a team's name, notice, about page and
 * do-not-disturb switch, listing, creating and chatting in teams, asking to join and approving,
 * kicking a member, and the notice row's buttons. Each test registers a fresh user through the
 * base class and reaches screens through SchemeRouter or by building activities directly, then
 * steps from screen to screen with next. Several tests switch users with signIn partway through,
 * so the order of sign-ins decides whose session the later screens and db reads belong to. Replies
 * come back asynchronously, so checks sit inside waitFor or follow a pause instead of being
 * asserted at once.
 */
package com.l99.im_mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;

import org.junit.Test;


/**
 * Helpers such as register, signIn, team, host, next, tapRow, clickText, waitFor, pause and db
 * come from ImTestBase; findText at the bottom is the only one defined here.
 */
public class TeamTest extends ImTestBase {
    @Test
    public void manageNameNoDisturbAndChat() throws Exception {
        signIn(register());
        int id = team();
        Activity host = host();
        SchemeRouter.openTeamManage(host, id, 0);
        Activity manage = next(host);
        // The team info loads after the screen opens, so this waits until the name row exists and
        // the name text is filled before any click.
        waitFor(() -> manage.findViewById(R.id.rl_group_name) != null && ((TextView) manage.findViewById(R.id.group_name)).length() > 0);
        manage.findViewById(R.id.rl_group_name).performClick();
        Activity rename = next(manage);
        ((EditText) rename.findViewById(R.id.edit_team_text)).setText(" ");
        // A name of a single space is refused: the rename screen must stay open.
        clickText(rename, rename.getString(R.string.save));
        assertFalse(rename.isFinishing()); // a team needs a name
        ((EditText) rename.findViewById(R.id.edit_team_text)).setText("Climbers");
        clickText(rename, rename.getString(R.string.save));
        // Robolectric does not deliver a finished activity's result on its own, so the rename
        // screen's result code and intent are handed to manage here, paired with the intent manage
        // started for result.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent,
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        // The new name is checked right after receiveResult with no waitFor, so manage must update
        // the field while it handles the result.
        assertEquals("Climbers", ((TextView) manage.findViewById(R.id.group_name)).getText().toString());
        manage.findViewById(R.id.rl_group_noti).performClick();
        Activity notice = next(manage);
        ((EditText) notice.findViewById(R.id.edit_team_text)).setText("Sundays at nine");
        clickText(notice, notice.getString(R.string.save));
        // The notice edit goes through the same result round trip as the rename.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent,
                shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertEquals("Sundays at nine", ((TextView) manage.findViewById(R.id.group_noti)).getText().toString());
        ((android.view.ViewGroup) manage.findViewById(R.id.view_head).getParent()).getChildAt(5).performClick(); // the header's option
        // next(manage) builds whatever the header option started, and that must be the team's
        // about screen.
        assertEquals(com.l99.im_mqtt.teammanage.MqAboutTeamAct.class, next(manage).getClass());
        ((CompoundButton) manage.findViewById(R.id.setNoDisturb)).setChecked(true);
        // Turning do-not-disturb on is checked in the stored team record, where it shows as
        // getIsNeedRemind() == 0.
        waitFor(() -> db.getTeamInfo(id).getIsNeedRemind() == 0);

        Activity chat = teamChat(id);
        ((EditText) chat.findViewById(R.id.et_msg_content)).setText("hi team");
        // The send button's id comes from the com.iqcong.qingcongqi resources, not the app's own
        // R.
        chat.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
        waitFor(() -> sentInTeam(id));
    }

    @Test
    public void myTeams_listsTheTeamAndOpensItsChat() throws Exception {
        signIn(register());
        int id = team();
        Activity host = host();
        SchemeRouter.openMyTeamList(host);
        Activity list = next(host);
        // tapRow's result is the waited condition, so the tap is retried until the list has loaded
        // a row with the team's name.
        waitFor(() -> tapRow(list, db.getTeamInfo(id).getTeamName()));
        // The chat opened from the row carries the team id under MqParamsUtil.ROOM_ID; the default
        // 0 would show that the extra is absent.
        assertEquals(id, next(list).getIntent().getIntExtra(com.l99.im_mqtt.utils.MqParamsUtil.ROOM_ID, 0));
    }

    /** The screen MqMyTeamListAdapter opens for a user of enough level: the backend makes the team on IM. */
    @Test
    public void createFromTheApp_opensTheNewTeamsChat() throws Exception {
        signIn(register());
        // Lets the sign-in work finish before the create screen is built.
        pause();
        Activity create = org.robolectric.Robolectric.buildActivity(com.l99.im_mqtt.ui.MqCreateTeamAct.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_team_name)).setText("Runners");
        create.findViewById(R.id.team_img).performClick();
        // An 8x8 PNG in the app's files directory serves as the picked and cropped avatar.
        java.io.File img = new java.io.File(create.getFilesDir(), "team.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(img)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        waitFor(() -> create.getFragmentManager().findFragmentByTag("SelectUploadAvatarFragment") != null);
        // The fragment's onActivityResult is called directly with the uCrop output-uri extra
        // pointing at that PNG, in place of a real crop screen.
        create.getFragmentManager().findFragmentByTag("SelectUploadAvatarFragment").onActivityResult(69, Activity.RESULT_OK,
                new android.content.Intent().putExtra("com.yalantis.ucrop.OutputUri", android.net.Uri.fromFile(img))); // the cropper's answer
        waitFor(() -> create.findViewById(R.id.button_team_create).isPressed()); // the avatar is uploaded
        create.findViewById(R.id.button_team_create).performClick();
        // peekNextStartedActivity leaves the intent in place, so next(create) below can still take
        // it.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Activity chat = next(create);
        // The user is newly registered, so the only team in the local list is the one just
        // created.
        assertEquals("Runners", db.getTeamList().get(0).getTeamName());
        assertEquals(db.getTeamList().get(0).getTeamId(), chat.getIntent().getIntExtra(com.l99.im_mqtt.utils.MqParamsUtil.ROOM_ID, 0));
    }

    @Test
    public void askToJoinFromTheRecommendedTeams_ownerApprovesFromTeamNotices() throws Exception {
        NYXUser owner = signIn(register());
        int id = team();
        String name = db.getTeamInfo(id).getTeamName();
        NYXUser member = signIn(register());
        Activity host = host();
        SchemeRouter.openTeamList(host); // the recommended teams
        Activity teams = next(host);
        android.support.v7.widget.RecyclerView list = teams.findViewById(R.id.list);
        // The list is scrolled 5000 px on each try before tapping, because the new team sits at
        // the end and may not have loaded yet.
        waitFor(() -> { list.scrollBy(0, 5000); return tapRow(teams, name); }); // the newest team is last
        Activity manage = next(teams);
        waitFor(() -> manage.findViewById(R.id.tv_group_action_btn).isShown());
        manage.findViewById(R.id.tv_group_action_btn).performClick();
        waitFor(manage::isFinishing); // the request is sent and the page closes
        // The first request is still pending when the member opens the team a second time.
        tapRow(teams, name); // asks again while the request is pending
        Activity again = next(teams);
        android.view.View join = again.findViewById(R.id.tv_group_action_btn);
        waitFor(join::isShown);
        join.performClick();
        // A second request leaves the join button disabled and shows the pending-request toast.
        waitFor(() -> !join.isEnabled() && org.robolectric.shadows.ShadowToast.showedToast("已申请，请等待群主审核"));
        // Switching back to the owner makes the messages tab and its notices the owner's.
        signIn(owner);
        com.l99.ui.index.HomePageTabsActivity main = org.robolectric.Robolectric.buildActivity(com.l99.ui.index.HomePageTabsActivity.class).setup().get();
        main.selectTab(com.l99.ui.index.HomePageTabsActivity.TAB_MESSAGE);
        tapRow(main, "群组通知"); // the messages tab's team notices row
        Activity notices = next(main);
        waitFor(() -> notices.findViewById(R.id.agree_join_img) != null);
        assertEquals(member.name + "申请加入群", ((TextView) notices.findViewById(R.id.content_text)).getText().toString());
        java.util.ArrayList<android.view.View> asked = new java.util.ArrayList<>();
        // findViewsWithText matches every view holding the text, so a count of one shows that the
        // two requests were merged into one notice.
        notices.getWindow().getDecorView().findViewsWithText(asked, member.name + "申请加入群", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, asked.size()); // one notice for the two requests
        notices.findViewById(R.id.agree_join_img).performClick();
        pause(); // the approval reaches the server
        signIn(member); // now in the team: the server lists it at sign-in
        waitFor(() -> db.getTeamInfo(id) != null);
        SchemeRouter.openTeamManage(host, id, 0);
        // host was built while the member was signed in; it still serves to open the team's manage
        // screen.
        android.support.v7.widget.RecyclerView members = next(host).findViewById(R.id.groupMembersRecyclerView);
        waitFor(() -> members.getAdapter().getItemCount() == 3); // the owner, the new member and the member's "leave" row
    }

    /** An open team chat shows each line once, in order: the team's read id moves with each fetch. */
    @Test
    public void openChat_showsEachSentLineOnce() throws Exception {
        signIn(register());
        Activity chat = teamChat(team());
        com.l99.im_mqtt.adapter.MqChatMsgAdapter rows = (com.l99.im_mqtt.adapter.MqChatMsgAdapter)
                ((android.support.v7.widget.RecyclerView) chat.findViewById(R.id.list)).getAdapter();
        for (String line : new String[] {"T1", "T2", "T3"}) {
            ((EditText) chat.findViewById(R.id.et_msg_content)).setText(line);
            chat.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
            // Each line is waited for as the adapter's newest message before the next line is
            // typed.
            waitFor(() -> rows.getItemCount() > 0 && line.equals(rows.getNewestMsg().getBody()));
            pause(); // the send's fetch is shown, and the send button takes the next tap
        }
        StringBuilder shown = new StringBuilder();
        // Bodies are joined with a trailing space each, so the expected string ends in a space; a
        // repeated or reordered row would change it.
        for (com.l99.im_mqtt.entity.ChatMsgExt row : rows.getMsgsList()) shown.append(row.getBody()).append(' ');
        assertEquals("T1 T2 T3 ", shown.toString());
    }

    /** The owner kicks a member in the team's settings: the open chat names the member, who gets a notice. */
    @Test
    public void kick_namesTheMemberToTheTeam_andTellsTheMember() throws Exception {
        NYXUser owner = signIn(register());
        int id = team();
        // member(owner, id) yields the second user; the notices checked at the end are read in
        // that user's session.
        NYXUser member = member(owner, id);
        Activity chat = teamChat(id);
        chat.findViewById(R.id.container_more).performClick(); // the team's settings
        Activity manage = next(chat);
        android.support.v7.widget.RecyclerView members = manage.findViewById(R.id.groupMembersRecyclerView);
        // The member rows sit below the settings, so the list is scrolled on each try until the
        // member's name is shown.
        waitFor(() -> { members.scrollBy(0, 5000); return findText(manage, member.name) != null; }); // below the settings
        ((android.view.View) findText(manage, member.name).getParent()).findViewById(R.id.kick_out_btn).performClick();
        // The kick only goes out once the confirm dialog is accepted.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(member.name + " 被群主踢出"));
        signIn(member);
        com.l99.ui.index.HomePageTabsActivity main = org.robolectric.Robolectric.buildActivity(com.l99.ui.index.HomePageTabsActivity.class).setup().get();
        main.selectTab(com.l99.ui.index.HomePageTabsActivity.TAB_MESSAGE);
        tapRow(main, "群组通知");
        Activity notices = next(main);
        // Both the removal notice and the earlier approval notice must be listed for the kicked
        // member.
        waitFor(() -> findText(notices, "你被移出了群") != null && findText(notices, owner.name + "同意了你的入群申请") != null);
    }

    /** The owner accepts a join request in the team notices: the row shows the result at once, so no second decision can be tapped. */
    @Test
    public void acceptInTeamNotices_hidesTheButtonsAtOnce() throws Exception {
        NYXUser owner = signIn(register());
        int id = team();
        // A second fresh user signs in to make the request.
        signIn(register());
        // The join request is sent straight through the MQTT agent, without any screen.
        com.calmeto.mqttsdk.core.MQTTAgent.getInstance().wantToJoinTeam(id, 0, 1, "joiner", "");
        pause();
        signIn(owner);
        // The notices screen is built directly in the owner's session rather than reached from the
        // messages tab.
        Activity notices = org.robolectric.Robolectric.buildActivity(com.l99.im_mqtt.dynamic.MqTeamDynamicListActivity.class).setup().get();
        waitFor(() -> notices.findViewById(R.id.agree_join_img) != null && notices.findViewById(R.id.agree_join_img).isShown());
        notices.findViewById(R.id.agree_join_img).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // one frame, before the server answers
        // Both decision buttons must be hidden within that one frame, before any server reply can
        // arrive.
        assertFalse(notices.findViewById(R.id.agree_join_img).isShown());
        assertFalse(notices.findViewById(R.id.disagree_join_img).isShown());
    }

    /**
     * Returns the first view whose whole text equals text, or null; findViewsWithText also matches
     * case-insensitive substrings, hence the exact comparison.
     */
    private static TextView findText(Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) if (text.equals(((TextView) v).getText().toString())) return (TextView) v;
        return null;
    }
}
