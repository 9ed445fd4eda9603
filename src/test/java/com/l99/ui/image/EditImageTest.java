package com.l99.ui.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.image.activity.EditImageActivity;
import com.l99.ui.image.activity.PhotoesViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The viewer's edit: a filter and a quarter turn; the saved picture, turned, replaces the one shown. */
@RunWith(RobolectricTestRunner.class)
public class EditImageTest extends UiTest {

    @Test
    public void filterAndRotate() throws Exception {
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // the device's OpenGL ES 2.0, which GPUImage asks for
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(file.getPath());
        PhotoesViewer viewer = open(PhotoesViewer.class, a -> PhotoesViewer.launch(a, 0, 0, photos, false));
        viewer.findViewById(R.id.edit).performClick();
        EditImageActivity edit = next(viewer, EditImageActivity.class);
        idle();
        GridView filters = edit.findViewById(R.id.gl_gv);
        filters.performItemClick(null, 1, 1);
        edit.findViewById(R.id.btn_rotate).performClick();
        edit.findViewById(R.id.button_confirm).performClick();
        until(edit::isFinishing);
        String saved = shadowOf(edit).getResultIntent().getStringExtra("image_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        assertEquals(100, size.outWidth);
        assertEquals(200, size.outHeight);
    }
}
