/*
 * Reads photos from the external MediaStore image table. queryAllPhotos returns one row per
 * bucket, sorted by bucket name, and calls countPhotosInDir once per bucket to fill in its size.
 * queryPhotosByDir returns every non-empty photo of one bucket, newest modified first. The two
 * list queries return null when the resolver gives no cursor or a requested column is missing, and
 * both close their cursor in finally.
 */
package com.l99.dovebox.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;

import com.l99.dovebox.common.data.dao.LocalPhoto;

import java.util.ArrayList;

/**
 * 相片查询
 */
public class PhotoQuery {

    /**
     * Used only by countPhotosInDir. The other two methods declare local arrays that also include
     * ORIENTATION.
     */
    private static String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME };

    /**
     * The selection closes the parenthesis the provider puts around it and opens a new one, so the
     * query ends in GROUP BY (bucket name) and returns one row per bucket. Each row's path and
     * name come from a single photo in that bucket.
     */
    public static ArrayList<LocalPhoto> queryAllPhotos(Context context) {

        String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME };

        // one row per directory
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.SIZE + ">0" + ") GROUP BY ("
                        + MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        if (cursor == null) {
            return null;
        }

        ArrayList<LocalPhoto> photos = new ArrayList<LocalPhoto>();

        try {

            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. That
            // turns the whole result into null, and the cursor is still closed.
            int indexPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int indexOrientation = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
            int indexDir = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int indexName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                LocalPhoto f = new LocalPhoto();
                f.path = cursor.getString(indexPath);
                f.orientation = cursor.getInt(indexOrientation);
                f.name = cursor.getString(indexName);
                f.dir = cursor.getString(indexDir);
                // With N buckets this makes N+1 queries in all.
                f.dirImageNum = countPhotosInDir(context, f.dir);
                photos.add(f);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }

        return photos;
    }

    public static ArrayList<LocalPhoto> queryPhotosByDir(Context context, String dir) {

        String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME };

        StringBuffer selection = new StringBuffer();
        StringBuffer order = new StringBuffer();
        selection.append(MediaStore.Images.Media.SIZE).append(">0").append(" AND ")
                .append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("=?");
        // String.valueOf turns a null dir into the text "null", so it matches a bucket with that
        // name instead of binding null.
        String[] selectionArgs = new String[] { String.valueOf(dir) };
        order.append(MediaStore.Images.Media.DATE_MODIFIED).append(" DESC");

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection.toString(), selectionArgs, order.toString());

        if (cursor == null) {
            return null;
        }

        ArrayList<LocalPhoto> photos = new ArrayList<LocalPhoto>();

        try {

            int indexPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int indexOrientation = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
            int indexDir = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int indexName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                LocalPhoto f = new LocalPhoto();
                f.path = cursor.getString(indexPath);
                f.orientation = cursor.getInt(indexOrientation);
                f.name = cursor.getString(indexName);
                f.dir = cursor.getString(indexDir);
                photos.add(f);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }

        return photos;
    }

    public static int countPhotosInDir(Context context, String dir) {

        String DIR = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

        String selection = MediaStore.Images.Media.SIZE + ">0" + " AND " + DIR + "=?";
        String[] selectionArgs = new String[] { dir };
        String sortOrder = MediaStore.Images.Media.DISPLAY_NAME;
        Cursor cursor = null;
        int c = 0;
        try{
        	cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);

        	if (cursor == null) {
        		return 0;
        	}

        	// Rows are counted one by one, so an SQLiteException partway through returns the count
        	// reached so far. A null cursor gives 0.
        	while (cursor.moveToNext()) {
        		c++;
        	}

        }catch(SQLiteException e){
        	// keep the count reached so far
        }finally{
        	if (cursor != null) {
        		cursor.close();
        	}
        }

        return c;
    }
}
