/*
 * Holds the chosen file paths and rebuilds the whole grid from them after every change. refresh
 * adds one picture cell per path, whose tap removes that path, and the '+' cell when it is
 * allowed. The '+' cell opens SelectPhotosDir for a result, passing the current paths and the
 * limit. The host activity must forward its onActivityResult here, where an OK result under
 * REQUEST_PICK_PHOTOS replaces the list with the returned paths. addFiles keeps the list free of
 * nulls and duplicates and caps it at MAX_FILES.
 */
package com.l99.diyview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.ui.post.activity.selectphoto.SelectPhotosDir;

import java.io.File;
import java.util.ArrayList;

/**
 * The files of a post being written: a grid of the chosen pictures (or one video) with a "+" cell
 * that opens the photo picker; the picker's choice (paths under "LocalPhoto") replaces the list.
 * A tap on a picture takes it out. At most MAX_FILES files.
 */
public class ViewPublishFileContent extends GridLayout {

    /**
     * The cap applied by addFiles; it is also sent to the picker as key_photo_max.
     */
    public static final int MAX_FILES = 9;
    /**
     * The host's result must carry this request code for onActivityResult to take it.
     */
    public static final int REQUEST_PICK_PHOTOS = 77;

    private final ArrayList<String> files = new ArrayList<>();
    /**
     * Lets the host hide the '+' cell; refresh also leaves it out when the grid is full or holds a
     * video.
     */
    private boolean addButtonVisible = true;
    private final int cellSize;

    public ViewPublishFileContent(Context context) {
        this(context, null);
    }

    public ViewPublishFileContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
        // Cells are 76 dp; at density 3.0 that is 228 px, with 14 px margins from cellSize / 16.
        cellSize = (int) (getResources().getDisplayMetrics().density * 76);
    }

    public ArrayList<String> getFiles() {
        // Returns the live list itself; changing it from outside does not refresh the grid.
        return files;
    }

    public int getFilesCount() {
        return files.size();
    }

    /** A single .mp4 makes the post a video post. */
    public boolean isVideo() {
        // Example: ["a/clip.MP4"] is a video, but a list of two files that includes an .mp4 is
        // not.
        return files.size() == 1 && files.get(0).toLowerCase().endsWith(".mp4");
    }

    public void addFiles(ArrayList<String> newFiles) {
        for (String f : newFiles) {
            // Stops at the cap. With 7 files and 4 new distinct ones, only the first 2 new ones
            // are kept.
            if (files.size() >= MAX_FILES) {
                break;
            }
            if (f != null && !files.contains(f)) {
                files.add(f);
            }
        }
        // The '+' cell shows again whenever room remains, overriding an earlier hide.
        addButtonVisible = files.size() < MAX_FILES;
        refresh();
    }

    public void showAddButton() {
        setAddButtonVisible(true);
    }

    public void setAddButtonVisible(boolean visible) {
        addButtonVisible = visible;
        refresh();
    }

    public boolean isAddButtonVisible() {
        return addButtonVisible;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, cancelled picks, and results without extras are ignored,
        // leaving the list as it was.
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        ArrayList<String> picked = data.getExtras().getStringArrayList("LocalPhoto");
        if (picked == null) {
            return;
        }
        // The picker was given the current paths, so its result is taken as the whole new
        // selection, not an addition.
        files.clear();
        addFiles(picked);
    }

    private void refresh() {
        // Rebuilding from scratch keeps the cells in list order and drops their old tap listeners.
        removeAllViews();
        for (final String path : files) {
            SimpleDraweeView cell = new SimpleDraweeView(getContext());
            cell.setImageURI(Uri.fromFile(new File(path)));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a file frees a slot, so the '+' cell comes back even if the host
                    // had hidden it.
                    files.remove(path);
                    addButtonVisible = true;
                    refresh();
                }
            });
            addView(cell, cellParams());
        }
        // A single video allows no more files, so the '+' cell is left out.
        if (addButtonVisible && files.size() < MAX_FILES && !isVideo()) {
            TextView add = new TextView(getContext());
            add.setText("+");
            add.setTextSize(32);
            add.setGravity(Gravity.CENTER);
            add.setBackgroundColor(0xFFF2F2F2);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker();
                }
            });
            addView(add, cellParams());
        }
    }

    private ViewGroup.LayoutParams cellParams() {
        LayoutParams lp = new LayoutParams();
        lp.width = cellSize;
        lp.height = cellSize;
        int m = cellSize / 16;
        lp.setMargins(m, m, m, m);
        return lp;
    }

    private void openPicker() {
        // startActivityForResult needs an Activity; in any other context the tap does nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(getContext(), SelectPhotosDir.class);
        // A copy is sent, so the picker gets a snapshot of the selection.
        intent.putStringArrayListExtra("LocalPhoto", new ArrayList<>(files));
        intent.putExtra("key_photo_max", MAX_FILES);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }

}
