/*
 * Drives one-to-one chat through MqChattingActivity. It covers text, voice, sticker, image, video
 * and wink messages, a gift past the peer's chat gate, the long-press menu, clearing history and
 * blocking. Each test registers fresh accounts and signs one in. It opens the chat from the peer's
 * profile or through Navigator, then checks delivery in the local message store with sent and
 * history. The receiving side is checked by signing in as the other account with reopenAs and
 * reading the list's rows. Media serves a one-row media store to the album picker.
 */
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
import com.l99.ui.post.activity.selectphoto.PhotosDetail;
import com.l99.ui.post.activity.selectphoto.SelectPhotosDir;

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
    /**
     * These fields are set by openChat or reopenAs (peer and me by openChat or the test itself).
     * The helpers read peer and chat, so one of those calls must come first.
     */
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

    /**
     * history returns up to 50 messages with uid, newest first, so get(0) is the latest send.
     */
    private List<ChatMsg> history(long uid) {
        return MQTTDbOperation.getInstance().getPrivateChatMsgLimitDesc(uid, 50);
    }

    /** Signs in as {@code user} and, once its {@code messages} with {@code other} have arrived, opens their chat. */
    private void reopenAs(NYXUser user, NYXUser other, int messages) throws Exception {
        signIn(user);
        // An exact count is required, so a late extra message keeps waiting until waitFor fails.
        waitFor(() -> history(other.account_id).size() == messages);
        pause(); // the arrival is shown first, and Navigator ignores a second tap within 0.5 s
        Activity host = host();
        Navigator.openPrivateChat(host, other);
        chat = next(host);
    }

    /**
     * True only when there are exactly n messages and every one has the state "success". For
     * example, a voice message still "inprogress" keeps sent(1) false until its upload ends.
     */
    private boolean sent(int n) {
        List<ChatMsg> h = history(peer.account_id);
        for (ChatMsg m : h) if (!"success".equals(m.getSendMsgState())) return false;
        return h.size() == n;
    }

    private void sendText(String text) {
        ((EditText) chat.findViewById(R.id.et_msg_content)).setText(text);
        // The send button's id comes from a different package's R than the text box.
        chat.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
    }

    @Test
    public void textStickerImageVoice_deliveredAndKeptInHistory() throws Exception {
        openChat();
        File voice = new File(chat.getFilesDir(), "v.amr");
        // An empty file is enough, since the duration of 3 is passed to the send separately.
        new FileOutputStream(voice).close();
        // what VoiceRecordButton sends when a recording ends (no microphone here)
        MqMsgSendHelper.sendAudioMqMsg(voice.getPath(), 3, 0, MQTTChatType.PrivateMsg, peer.account_id);
        // This runs before the looper idles, so the upload has not finished yet.
        assertEquals("inprogress", history(peer.account_id).get(0).getSendMsgState()); // uploading, online
        waitFor(() -> sent(1));
        sendText("hello");
        waitFor(() -> sent(2));
        // The wink action is the third message, sent through the panel's grid.
        action(chat, R.string.ogle);
        waitFor(() -> sent(3));
        File img = new File(chat.getFilesDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // The picker result must point at a real, decodable JPEG, so an 8x8 bitmap is written.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        action(chat, R.string.attach_picture); // the picker returns the chosen photo
        // The picture action starts a picker. Its intent is taken here and answered with the
        // chosen path under "LocalPhoto".
        Intent pick = shadowOf(chat).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(img.getPath()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", picked));
        waitFor(() -> sent(4));

        signIn(peer);
        waitFor(() -> history(me.account_id).size() == 4);
        // The four sends, newest first, are image, wink, hello and voice, so index 2 is the text.
        assertEquals("hello", history(me.account_id).get(2).getBody());
    }

    /** The texts of the chat's rows as the list lays them out, top to bottom (row 0 is the pull-down header). */
    private static String rows(Activity chat) {
        // Layout positions 1 through the adapter's item count are read. Each entry ends with '|',
        // so two texts give "one|two|".
        RecyclerView list = chat.findViewById(R.id.list);
        StringBuilder texts = new StringBuilder();
        for (int i = 1; i <= list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForLayoutPosition(i);
            // A position without a laid-out holder, or a body whose first child is not a TextView,
            // reads as "(not shown)".
            ViewGroup body = row == null ? null : row.itemView.findViewById(R.id.msg_body);
            texts.append(body != null && body.getChildAt(0) instanceof android.widget.TextView
                    ? ((android.widget.TextView) body.getChildAt(0)).getText() : "(not shown)").append('|');
        }
        return texts.toString();
    }

    private void expectRows(String texts) {
        try {
            waitFor(() -> rows(chat).equals(texts));
        } catch (AssertionError e) {
            assertEquals(texts, rows(chat));
        }
    }

    /**
     * Two lines in the open chat, the peer's answer in the peer's chat, then the chat opened again
     * and its first line deleted (a tall screen shows every row).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    public void lines_bothWaysInOrder_keptAfterReopening() throws Exception {
        openChat();
        sendText("one");
        waitFor(() -> sent(1));
        // The sender's own row shows as soon as the send succeeds.
        expectRows("one|");
        pause();
        sendText("two");
        waitFor(() -> sent(2));
        expectRows("one|two|");

        // The peer sees both lines as its history with me before the chat opens.
        reopenAs(peer, me, 2);
        expectRows("one|two|");
        // This line is not waited on with sent, because expectRows already waits for its row.
        sendText("three");
        expectRows("one|two|three|");

        reopenAs(me, peer, 3);
        expectRows("one|two|three|");
        // menu(1) acts on adapter position 1, the oldest line, so "one" goes.
        menu(1); // delete the first line
        expectRows("two|three|");
    }

    /**
     * The path is static because Robolectric creates the provider itself. It must be set before
     * setupContentProvider and before any query.
     */
    static String picture;

    /** The device's media store: one picture in the camera album. */
    public static class Media extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * query ignores selection and order and builds a single row for the requested projection.
         * DATA gets picture, the bucket name gets "Camera", the display name gets "beach.jpg" and
         * every other column gets 0.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                String col = projection[i];
                row[i] = col.equals(android.provider.MediaStore.Images.Media.DATA) ? picture
                        : col.equals(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                        : col.equals(android.provider.MediaStore.Images.Media.DISPLAY_NAME) ? "beach.jpg" : 0;
            }
            c.addRow(row);
            return c;
        }
        /**
         * The provider is read-only, so the remaining operations do nothing.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The chat's picture action → the albums → the photo, confirmed; the peer's chat shows it (drawn as at the start). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureFromTheAlbum_showsOnTheOtherSide() throws Exception {
        File img = new File(app.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // A 200x150 blue JPEG gives the peer's image view something real to decode.
            Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            photo.eraseColor(android.graphics.Color.BLUE);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        picture = img.getPath();
        // Registering under the "media" authority sends the album screens' MediaStore queries to
        // Media.
        Robolectric.setupContentProvider(Media.class, "media");
        openChat();
        action(chat, R.string.attach_picture);
        // peek leaves the intent for next(chat) to consume and keeps it for handing the result
        // back.
        Intent pick = shadowOf(chat).peekNextStartedActivity();
        SelectPhotosDir albums = next(chat);
        android.widget.ListView dirs = albums.findViewById(R.id.select_photo_list_lv);
        // The single album comes from Media's one row.
        waitFor(() -> dirs.getAdapter().getCount() == 1);
        dirs.performItemClick(null, 0, 0);
        PhotosDetail photos = next(albums);
        android.widget.GridView grid = photos.findViewById(R.id.photo_detail_grid_gv);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // A view made by the adapter for position 0 is passed, not null.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        photos.findViewById(R.id.btn_right).performClick();
        // Robolectric does not pass results between the activities it built, so the photo grid's
        // result goes to the albums by hand (request code 8), and the albums' result goes on to
        // the chat.
        albums.onActivityResult(8, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        shadowOf(chat).receiveResult(pick, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        waitFor(() -> sent(1));

        reopenAs(peer, me, 1);
        RecyclerView list = chat.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForLayoutPosition(1) != null);
        // find digs the drawee out of the first message row's body.
        com.facebook.drawee.view.SimpleDraweeView shown = find(list.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.msg_body));
        // NATIVE graphics mode lets the JPEG decode, so hasImage turns true only once the picture
        // is drawn.
        waitFor(() -> shown.getHierarchy().hasImage());
    }

    /**
     * Depth-first search that returns the first SimpleDraweeView under v, or null if there is
     * none.
     */
    private static com.facebook.drawee.view.SimpleDraweeView find(android.view.View v) {
        if (v instanceof com.facebook.drawee.view.SimpleDraweeView) return (com.facebook.drawee.view.SimpleDraweeView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            com.facebook.drawee.view.SimpleDraweeView d = find(((ViewGroup) v).getChildAt(i));
            if (d != null) return d;
        }
        return null;
    }

    /** ImageGridActivity answers the picked video's path and its length in ms under "dur"; the message holds seconds. */
    @Test
    public void video_sentWithItsLength() throws Exception {
        openChat();
        action(chat, R.string.text_add_video);
        File video = new File(chat.getFilesDir(), "v.mp4");
        new FileOutputStream(video).close();
        // The duration is given in ms, so 5000 ms becomes "length":5 in the stored body.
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
        RecyclerView list = chat.findViewById(R.id.list);
        ArrayList<android.view.View> named = new ArrayList<>();
        waitFor(() -> { // the row comes on the main thread after the send is stored
            named.clear();
            // The list is measured and laid out at 1000x1000 on each round so the new row gets a
            // view before the text search.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.findViewsWithText(named, peer.name, android.view.View.FIND_VIEWS_WITH_TEXT);
            return sent(1) && !named.isEmpty();
        });
        // The peer's name must appear in exactly one view.
        assertEquals(1, named.size());
    }

    /** A sticker of a downloaded pack, sent as the emoji board sends it: tapping its row opens the pack's intro. */
    @Test
    public void stickerRow_opensThePacksIntro() throws Exception {
        openChat();
        com.l99.emoticonskeyboard.data.EmoticonEntity cat = new com.l99.emoticonskeyboard.data.EmoticonEntity();
        cat.setLable("cat");
        cat.setID(1);
        // A sticker with label "cat", id 1 and file "m1.gif", passed as the emoji board passes it.
        MqMsgSendHelper.sendStickerMqMsg(cat, "m1.gif", MQTTChatType.PrivateMsg, peer.account_id);
        RecyclerView list = chat.findViewById(R.id.list);
        // Adapter position 1 is the first message, after the header.
        waitFor(() -> sent(1) && list.findViewHolderForAdapterPosition(1) != null);
        pause(); // Navigator ignores a second tap within 0.5 s of opening the chat
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity intro = next(chat);
        assertEquals("m1.gif", intro.getIntent().getStringExtra("fullpath")); // a file of the pack, as the sticker itself passes
        // The intro's name is loaded after it opens, so the check polls until it matches.
        waitFor(() -> "小猫".equals(((android.widget.TextView) intro.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** Hands what the started activity returned back to the chat, as the system does. */
    private void answer(Intent started, Activity done) {
        // The finished activity's result code and data go to the chat under the intent that
        // started it.
        shadowOf(chat).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Long-presses the first message and taps item {@code item} (copy, delete, report) of the menu. */
    private void menu(int item) {
        RecyclerView list = chat.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // A long press on the message body starts ContextMenu as an activity. It is built here
        // from the recorded intent.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.msg_body).performLongClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, started).setup().get();
        ((ViewGroup) menu.findViewById(R.id.copy_layout).getParent()).getChildAt(item).performClick();
        // The chat only acts on the choice once the menu's result is handed back.
        answer(started, menu);
    }

    /**
     * Opens the chat's more dialog and taps the view with id item in the latest dialog.
     */
    private void more(int item) {
        chat.findViewById(R.id.container_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** The peer set a rose as the chat gate (as ViewChatLimitItem does); one rose opens the chat. */
    @Test
    public void chatGate_sendingTheGiftOpensTheChat() throws Exception {
        peer = signIn(register());
        // signIn made the peer the current user, so the chat condition is set on the peer's
        // account.
        com.l99.api.ApiClient.getInstance().setChatCondition(1).execute();
        me = signIn(register());
        Activity host = host();
        Navigator.openPrivateChat(host, peer);
        chat = next(host);
        android.view.View gate = chat.findViewById(R.id.layout_bottom_chat_limit);
        android.widget.TextView desc = gate.findViewById(R.id.desc);
        // The gate text loads after the chat opens, so the check waits for it to be non-empty.
        waitFor(() -> desc.length() > 0);
        assertEquals("对方设置了聊天门槛：玫瑰", desc.getText().toString());
        // While the gate shows, the normal input bar is hidden.
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.rl_bottom).getVisibility());
        gate.findViewById(R.id.btn_send_gift).performClick();
        waitFor(() -> sent(1)); // the gift message
        // After the gift succeeds, the gate and the input bar swap visibility.
        assertEquals(android.view.View.GONE, gate.getVisibility());
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void blankText_isNotSent() throws Exception {
        openChat();
        // Whitespace-only text is refused with a toast, and nothing is stored.
        sendText("   ");
        assertEquals("消息不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(history(peer.account_id).isEmpty());
    }

    @Test
    public void contextMenu_copyReportDeleteAReceivedMessage() throws Exception {
        openChat();
        sendText("copy me");
        waitFor(() -> sent(1));
        reopenAs(peer, me, 1);
        // Item 0 copies, item 2 reports and item 1 deletes. Delete comes last because the first
        // two leave the message in place.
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
        // Clearing history asks for confirmation in AlertDialog, started as an activity and
        // answered below.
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
        // The id is tapped a second time in whatever dialog is latest after the first tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_blacklist).performClick();
        // Blocking shows as the peer's id appearing in the app's user cache.
        waitFor(() -> app.getUserCache().containsKey(peer.account_id));
    }
}
