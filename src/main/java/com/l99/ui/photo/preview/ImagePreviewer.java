package com.l99.ui.photo.preview;

import android.app.Activity;

import com.l99.ui.image.activity.PhotoesViewer;

import java.util.ArrayList;

/**
 * Shows one picked image full screen, to look at (PhotoesViewer in view-only mode).
 */
public class ImagePreviewer {

    public static void show(Activity activity, String path, int position) {
        if (activity == null || path == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        PhotoesViewer.launch(activity, position, 1, paths, false);
    }
}
