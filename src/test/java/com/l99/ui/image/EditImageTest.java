/*
 * Puts a wide screenshot into a user report, opens it in the photo viewer, goes on to the editor
 * and rotates it once. It then reads the editor's bitmap and checks that width and height have
 * swapped. Each screen is built from the intent the previous one started.
 */
package com.l99.ui.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.stickers.StickerEditorTest;
import com.l99.ui.UiTest;
import com.l99.ui.image.activity.EditImageActivity;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.ui.post.activity.PublishReportUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A report's screenshot → the viewer's edit → a quarter turn. (A filtered or turned picture is saved
 * through GPUImageView.capture(), which waits for a GL frame the host never draws.)
 */
@RunWith(RobolectricTestRunner.class)
public class EditImageTest extends UiTest {

    @Test
    public void rotatePhoto() throws Exception {
        StickerEditorTest.gles2();
        // The first account is the one reported; the second becomes the current user who files the
        // report.
        NYXUser other = signUp();
        signUp();
        File wide = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            // The image is 8 wide and 4 high, so a quarter turn must give 4 by 8.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PublishReportUser report = Robolectric.buildActivity(PublishReportUser.class,
                new Intent().putExtra("account_id", other.account_id)).setup().get();
        ArrayList<String> shots = new ArrayList<>();
        shots.add(wide.getPath());
        // This feeds the picker's answer the way the report screen expects it: request code 8 with
        // the paths under "LocalPhoto".
        report.onActivityResult(8, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", shots));
        ((GridView) report.findViewById(R.id.post_img_grideview)).performItemClick(null, 0, 0);
        PhotoesViewer viewer = next(report, PhotoesViewer.class);
        viewer.findViewById(R.id.edit).performClick();
        EditImageActivity editor = next(viewer, EditImageActivity.class);
        // idle runs the editor's pending main-looper work before the rotate button is pressed.
        idle();
        editor.findViewById(R.id.btn_rotate).performClick();
        // The turned image is read from the editor's private "bitmap" field by reflection.
        Bitmap turned = ReflectionHelpers.getField(editor, "bitmap");
        assertEquals(4, turned.getWidth());
        assertEquals(8, turned.getHeight());
    }
}
