package com.l99.im_mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.widgetui.AlertDialog;
import com.l99.im_mqtt.widgetui.ContextMenu;
import com.l99.ui.post.activity.PublishReportUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateChatTest extends ImTestBase {
    private NYXUser me, peer;
    private MqChattingActivity chat;

    /** Signs in and opens the chat from the peer's profile (its chat button). */
    private void openChat() throws Exception {
        peer = register();
        me = signIn(register());
        Activity host = host();
        Navigator.openUserSpace(host, peer.account_id);
        Activity profile = next(host);
        waitFor(() -> profile.findViewById(R.id.chat_btn_).performClick() && shadowOf(profile).peekNextStartedActivity() != null);
        chat = next(profile);
    }

    private List<ChatMsg> history(long uid) {
        return MQTTDbOperation.getInstance().getPrivateChatMsgLimitDesc(uid, 50);
    }

    private boolean sent(int n) {
        List<ChatMsg> h = history(peer.account_id);
        for (ChatMsg m : h) if (!"success".equals(m.getSendMsgState())) return false;
        return h.size() == n;
    }

    private void sendText(String text) {
        ((EditText) chat.findViewById(R.id.et_msg_content)).setText(text);
        chat.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
    }

    @Test
    public void textStickerImageVoice_deliveredAndKeptInHistory() throws Exception {
        openChat();
        File voice = new File(chat.getFilesDir(), "v.amr");
        new FileOutputStream(voice).close();
        // what VoiceRecordButton sends when a recording ends (no microphone here)
        MqMsgSendHelper.sendAudioMqMsg(voice.getPath(), 3, 0, MQTTChatType.PrivateMsg, peer.account_id);
        assertEquals("inprogress", history(peer.account_id).get(0).getSendMsgState()); // uploading, online
        waitFor(() -> sent(1));
        sendText("hello");
        waitFor(() -> sent(2));
        action(chat, R.string.ogle);
        waitFor(() -> sent(3));
        File img = new File(chat.getFilesDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        action(chat, R.string.attach_picture); // the picker returns the chosen photo
        Intent pick = shadowOf(chat).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(img.getPath()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", picked));
        waitFor(() -> sent(4));

        signIn(peer);
        waitFor(() -> history(me.account_id).size() == 4);
        assertEquals("hello", history(me.account_id).get(2).getBody());
    }

    /** ImageGridActivity answers the picked video's path and its length in ms under "dur"; the message holds seconds. */
    @Test
    public void video_sentWithItsLength() throws Exception {
        openChat();
        action(chat, R.string.text_add_video);
        File video = new File(chat.getFilesDir(), "v.mp4");
        new FileOutputStream(video).close();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", video.getPath()).putExtra("dur", 5000));
        waitFor(() -> sent(1));
        assertTrue(history(peer.account_id).get(0).getBody().contains("\"length\":5"));
    }

    /** A wink reads in the chat as a line that names the peer. */
    @Test
    public void ogle_showsThePeersName() throws Exception {
        openChat();
        action(chat, R.string.ogle);
        waitFor(() -> sent(1));
        RecyclerView list = chat.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ArrayList<android.view.View> named = new ArrayList<>();
        list.findViewsWithText(named, peer.name, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, named.size());
    }

    /** A sticker of a downloaded pack, sent as the emoji board sends it: tapping its row opens the pack's intro. */
    @Test
    public void stickerRow_opensThePacksIntro() throws Exception {
        openChat();
        com.l99.emoticonskeyboard.data.EmoticonEntity cat = new com.l99.emoticonskeyboard.data.EmoticonEntity();
        cat.setLable("cat");
        cat.setID(1);
        MqMsgSendHelper.sendStickerMqMsg(cat, "m1.gif", MQTTChatType.PrivateMsg, peer.account_id);
        RecyclerView list = chat.findViewById(R.id.list);
        waitFor(() -> sent(1) && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity intro = next(chat);
        assertEquals("m1.gif", intro.getIntent().getStringExtra("fullpath")); // a file of the pack, as the sticker itself passes
        waitFor(() -> "小猫".equals(((android.widget.TextView) intro.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** Hands what the started activity returned back to the chat, as the system does. */
    private void answer(Intent started, Activity done) {
        shadowOf(chat).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Long-presses the first message and taps item {@code item} (copy, delete, report) of the menu. */
    private void menu(int item) {
        RecyclerView list = chat.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.msg_body).performLongClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, started).setup().get();
        ((ViewGroup) menu.findViewById(R.id.copy_layout).getParent()).getChildAt(item).performClick();
        answer(started, menu);
    }

    private void more(int item) {
        chat.findViewById(R.id.container_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** The peer set a rose as the chat gate (as ViewChatLimitItem does); one rose opens the chat. */
    @Test
    public void chatGate_sendingTheGiftOpensTheChat() throws Exception {
        peer = signIn(register());
        com.l99.api.ApiClient.getInstance().fetchPresentDetail(1).execute();
        me = signIn(register());
        Activity host = host();
        Navigator.openPrivateChat(host, peer);
        chat = next(host);
        android.view.View gate = chat.findViewById(R.id.layout_bottom_chat_limit);
        android.widget.TextView desc = gate.findViewById(R.id.desc);
        waitFor(() -> desc.length() > 0);
        assertEquals("对方设置了聊天门槛：玫瑰", desc.getText().toString());
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.rl_bottom).getVisibility());
        gate.findViewById(R.id.btn_send_gift).performClick();
        waitFor(() -> sent(1)); // the gift message
        assertEquals(android.view.View.GONE, gate.getVisibility());
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void blankText_isNotSent() throws Exception {
        openChat();
        sendText("   ");
        assertEquals("消息不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(history(peer.account_id).isEmpty());
    }

    @Test
    public void contextMenu_copyReportDeleteAReceivedMessage() throws Exception {
        openChat();
        sendText("copy me");
        waitFor(() -> sent(1));
        signIn(peer);
        waitFor(() -> history(me.account_id).size() == 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openPrivateChat(host, me);
        chat = next(host);
        menu(0);
        assertEquals("copy me", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        menu(2);
        assertEquals(PublishReportUser.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        menu(1);
        assertTrue(history(me.account_id).isEmpty());
    }

    @Test
    public void clearHistory_throughTheConfirmDialog() throws Exception {
        openChat();
        sendText("old");
        waitFor(() -> sent(1));
        more(R.id.tv_clear_history);
        Intent confirm = shadowOf(chat).getNextStartedActivity();
        AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, confirm).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        answer(confirm, dialog);
        assertTrue(history(peer.account_id).isEmpty());
    }

    @Test
    public void block_fromTheChatMenu() throws Exception {
        openChat();
        more(R.id.tv_add_blacklist);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_blacklist).performClick();
        waitFor(() -> app.getUserCache().containsKey(peer.account_id));
    }
}
