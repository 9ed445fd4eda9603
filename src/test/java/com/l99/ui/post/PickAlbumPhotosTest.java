/*
 * Drives the post-photo picker under Robolectric against a fake media store that answers every
 * query with one picture. Each test puts a picture path in the shared static field, registers the
 * fake provider, signs up, opens Publish and taps "+" to reach the album list. The first test goes
 * from album to photo grid to confirm, passes each screen's result back by calling
 * onActivityResult directly, and checks that the path lands in the post's file list. The second
 * test starts with storage reading denied and grants it through the recorded permission request.
 */
package com.l99.ui.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.diyview.ViewPublishFileContent;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.post.activity.selectphoto.PhotosDetail;
import com.l99.ui.post.activity.selectphoto.SelectPhotosDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Publish's "+" → the albums → one album's photos: a tap selects one, confirm hands it back to the post. */
@RunWith(RobolectricTestRunner.class)
public class PickAlbumPhotosTest extends UiTest {
    /**
     * Shared between the tests and the provider: query reads it at call time, so it must be set
     * before the picker screens load.
     */
    static String picture;

    /** The device's media store: one camera picture. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, selection, arguments and order, so every query yields exactly one row whose
         * cells follow the requested projection; for [DATA, BUCKET_DISPLAY_NAME, _ID] the row is
         * [picture, "Camera", 0].
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                String col = projection[i];
                row[i] = col.equals(MediaStore.Images.Media.DATA) ? picture
                        : col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                        : col.equals(MediaStore.Images.Media.DISPLAY_NAME) ? "beach.png" : 0;
            }
            c.addRow(row);
            return c;
        }
        /**
         * Type lookup and all writes are inert: they return null or 0 and store nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickPhotoFromAlbum() throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 200×150 PNG, so the path points at a file that decodes as an image.
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
        // Registers the fake under "media", the MediaStore authority, so queries on MediaStore
        // image URIs reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        signUp();
        Publish publish = open(Publish.class, Navigator::openPublish);
        ViewPublishFileContent files = publish.findViewById(R.id.show_upload_file);
        clickText(files, "+");
        SelectPhotosDir dirs = next(publish, SelectPhotosDir.class);
        ListView albums = dirs.findViewById(R.id.select_photo_list_lv);
        // The album list fills asynchronously; it should hold one entry, the bucket of the single
        // row.
        until(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        PhotosDetail detail = next(dirs, PhotosDetail.class);
        GridView grid = detail.findViewById(R.id.photo_detail_grid_gv);
        until(() -> grid.getAdapter().getCount() == 1);
        // Passes an inflated item view instead of null, so the grid's click handling gets a view
        // for position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        detail.findViewById(R.id.btn_right).performClick();
        // Feeds PhotosDetail's result to SelectPhotosDir by hand with request code 8;
        // SelectPhotosDir's own result, read on the next line, then goes to Publish.
        dirs.onActivityResult(8, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        publish.onActivityResult(ViewPublishFileContent.REQUEST_PICK_PHOTOS, Activity.RESULT_OK, shadowOf(dirs).getResultIntent());
        assertEquals(picture, files.getFiles().get(0));
    }

    /** The first visit, before the device's user has allowed reading pictures: once allowed, the albums show. */
    @Test
    public void albumsShowOnceReadingIsAllowed() throws Exception {
        picture = photo("beach.png");
        Robolectric.setupContentProvider(Media.class, "media");
        signUp();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Reading storage is denied before SelectPhotosDir opens, so the screen has to ask for it
        // instead of loading albums.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Publish publish = open(Publish.class, Navigator::openPublish);
        clickText(publish.findViewById(R.id.show_upload_file), "+");
        SelectPhotosDir dirs = next(publish, SelectPhotosDir.class);
        // Waits until the screen records a permission request, then reuses its code and
        // permissions so the reply matches what was asked.
        until(() -> shadowOf(dirs).getLastRequestedPermission() != null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(dirs).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        dirs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        ListView albums = dirs.findViewById(R.id.select_photo_list_lv);
        until(() -> albums.getAdapter().getCount() == 1);
    }
}
