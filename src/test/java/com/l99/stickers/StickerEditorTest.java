/*
 * Drives the post editor under Robolectric. The Publish screen is handed a picked photo as if the
 * picker had returned it, and that starts StickerEditorActivity. The test turns the photo, buys a
 * sticker set in the store and gives up the edit. Robolectric does not pass results between
 * activities, so each screen's result is handed to its caller by hand. The balance and the
 * sticker's unused count, read through ApiClient, tie what the screens did to the server's state.
 */
package com.l99.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.bedutils.Navigator;
import com.l99.diyview.ViewPublishFileContent;
import com.l99.stickers.activity.StickerEditorActivity;
import com.l99.stickers.activity.StickerStoreActivity;
import com.l99.stickers.widget.PostCardLayout;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.Publish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Picked photos for a post open the editor: a turn, a sticker bought in the store on the photo, then
 * giving up keeps the picked photo. ("Next" renders through GPUImageView.capture(), which waits for a
 * GL frame that the host never draws.)
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEditorTest extends UiTest {

    @Test
    public void editPickedPhotoWithSticker() throws Exception {
        // GL ES 2.0 is set before any screen is built, so the device already reports it when the
        // editor's GPUImageView checks.
        gles2();
        signUp();
        Publish publish = open(Publish.class, Navigator::openPublish);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("pick.png"));
        // onActivityResult is called directly with the picker's request code and a "LocalPhoto"
        // list; this result is what starts the editor that the next line takes.
        publish.onActivityResult(ViewPublishFileContent.REQUEST_PICK_PHOTOS, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("LocalPhoto", picked));
        StickerEditorActivity editor = next(publish, StickerEditorActivity.class);
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.rotate_trigger).performClick();

        editor.findViewById(R.id.txt_illustration).performClick();
        StickerStoreActivity store = next(editor, StickerStoreActivity.class);
        RecyclerView list = store.findViewById(R.id.content);
        // The store loads its sets asynchronously. A RecyclerView under Robolectric has no
        // children until it is measured and laid out, so without the fixed 600x600 layout
        // getChildAt(1) would return null.
        until(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        // The balance is read before buying, so the check below compares a difference and does not
        // depend on what a new account starts with.
        double before = ApiClient.getInstance().fetchAccountInfo().execute().body().data.longbi_money;
        list.getChildAt(1).performClick(); // 皇冠: bought, then handed back
        assertEquals("确定花费5.0金币购买这套贴纸吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The store finishes only once the purchase has been handled, so the balance read after
        // this already includes the charge.
        until(store::isFinishing);
        assertEquals(before - 5, ApiClient.getInstance().fetchAccountInfo().execute().body().data.longbi_money, 0);
        // The store's own intent stands in as the request, and its result code and intent are
        // delivered to the editor by hand.
        shadowOf(editor).receiveResult(store.getIntent(), shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        PostCardLayout card = editor.findViewById(R.id.img_editor_container);
        // The bought sticker reaches the card asynchronously after the result is handled; a size
        // of exactly one means only that set was placed.
        until(() -> card.getIllustrationViews().size() == 1);
        // the use "下一步" reports, built as the editor builds it ("id:count"), takes the bought copy off
        ApiClient.getInstance().fetchBatchUse(card.getIllustrationViews().get(0).id + ":1").blockingFirst();
        // Index 1 matches child 1, the set bought in the store; after the use report its unused
        // count must be 0.
        assertEquals(0, ApiClient.getInstance().fetchExpressionListByGid("1", "0").blockingFirst().getData().getExpressions().get(1).getUnused());

        // Backing out gives up the edit. The editor's result goes to Publish under request code
        // 997, and Publish must still list exactly the originally picked path.
        editor.onBackPressed();
        publish.onActivityResult(997, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(picked, ((ViewPublishFileContent) publish.findViewById(com.l99.bedchat.R.id.show_upload_file)).getFiles());
    }

    /** The device's GL ES 2.0, which GPUImageView asks for. */
    public static void gles2() {
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        // The version packs the major number into the upper 16 bits and the minor into the lower:
        // 2 << 16 | 0 = 0x20000, version 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }
}
