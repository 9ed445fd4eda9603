package com.l99.stickers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.l99.stickers.activity.StickerEditorActivity;
import com.l99.stickers.activity.StickerStoreActivity;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor: rotate, then stickers → the store lists a group's stickers; the free one is bought and placed; next hands the picture back. */
@RunWith(RobolectricTestRunner.class)
public class StickerEditorTest extends UiTest {

    @Test
    public void stickerFromStoreOntoPhoto() throws Exception {
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // the device's OpenGL ES 2.0, which GPUImage asks for
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        signUp();
        String picture = photo("cake.png");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StickerEditorActivity.start(from, picture);
        StickerEditorActivity editor = next(from, StickerEditorActivity.class);
        editor.findViewById(R.id.rotate_trigger).performClick();
        android.view.ViewGroup card = editor.findViewById(R.id.img_source_gpufilter); // the stickers' layer
        int children = card.getChildCount();
        editor.findViewById(R.id.txt_illustration).performClick();
        StickerStoreActivity store = next(editor, StickerStoreActivity.class);
        RecyclerView list = store.findViewById(R.id.content);
        until(() -> list.getAdapter().getItemCount() == 2);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // 猫耳, free
        clickInDialog(R.id.ok);
        until(store::isFinishing);
        shadowOf(editor).receiveResult(store.getIntent(), shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        until(() -> card.getChildCount() == children + 1); // loaded from the store's file, then placed
        editor.findViewById(R.id.next).performClick();
        until(editor::isFinishing);
        assertEquals(1, StickerEditorActivity.getImageUrls(shadowOf(editor).getResultIntent()).size());
    }
}
