/*
 * Shows the photos of one directory in a grid, lets the user toggle a selection, and returns the
 * chosen paths to the caller. The intent supplies the directory name, the paths already chosen, a
 * count of pictures held elsewhere, a source code and a maximum. After the views are built, a
 * background thread queries the directory, flags photos whose path is already chosen, and hands
 * the list to the main-thread handler, which refills the adapter's list. Taps update each photo's
 * flag and the shared path list, and the confirm button sends that list back under the same
 * "LocalPhoto" key it arrived under.
 */
package com.l99.ui.post.activity.selectphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.db.PhotoQuery;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.ui.post.adapter.PhotosDetailAdapter;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotosDetail extends BaseAct implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private TextView titleView;
    private GridView photoGrid;
    private TextView confirmButton;

    /**
     * Backing list shared with the adapter; it is refilled in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<LocalPhoto> photos;
    /**
     * Chosen file paths in tap order, matched to photos by string equality. It may arrive null;
     * updateTitle swaps null for an empty list during initViews, before any tap or load uses it.
     */
    private ArrayList<String> selectedPaths;
    private int selectedCount;
    private PhotosDetailAdapter adapter;

    private String bucketName;

    public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Count of pictures the caller already holds; updateTitle adds it to the selection size when
     * checking the limit of 10.
     */
    private int pictureSize = 0;
    /**
     * Source code: 2 applies the cap of 20, any other positive value skips the per-tap cap, and
     * zero or less uses maxPhotos and 9.
     */
    private int fromSource = -1;
    private int maxPhotos = 9;

    @Override
    protected View getContainerView() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_photos_detail, null);

        bucketName = getIntent().getExtras().getString("bucket_display_name");
        selectedPaths = getIntent().getExtras().getStringArrayList("LocalPhoto");
        if (selectedPaths != null) {
            selectedCount = selectedPaths.size();
        }
        pictureSize = getIntent().getIntExtra("picture_size", 0);

        // -1 and 9 remain when the extras lack these keys.
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromSource = getIntent().getExtras().getInt("key_from", -1);
            maxPhotos = getIntent().getExtras().getInt("key_photo_max", 9);
        }

        // initViews must run before loadPhotos: it creates the list and adapter the handler
        // refills, and through updateTitle it makes selectedPaths non-null for the loader's
        // matching loop.
        initViews(layout);
        loadPhotos();
        return layout;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView title) {
        // The shared header is hidden; this layout carries its own title text and left and right
        // buttons.
        title.setVisibility(View.GONE);
    }

    private void loadPhotos() {
        new LoadPhotosThread().start();
    }

    private void initViews(View layout) {
        titleView = (TextView) layout.findViewById(R.id.tv_titile_msg);
        confirmButton = (TextView) layout.findViewById(R.id.btn_right);
        // Confirm starts enabled only when the caller passed a non-empty selection.
        confirmButton.setEnabled(selectedPaths != null && !selectedPaths.isEmpty());

        layout.findViewById(R.id.btn_left).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        photos = new ArrayList<>();
        adapter = new PhotosDetailAdapter(this, photos);
        photoGrid = (GridView) layout.findViewById(R.id.photo_detail_grid_gv);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(this);

        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fresco fetching is paused during drags and flings and resumed once the grid
                // stops, so cells passing by do not start loads.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 恢复加载图片
                    Fresco.getImagePipeline().resume();
                } else {
                    // 停止加载图片
                    Fresco.getImagePipeline().pause();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // With -1 no grid item is touched; the call also turns a null selection into an empty list
        // and can trim an incoming selection that already reaches 10 with pictureSize.
        updateTitle(-1);
    }

    /**
     * Rebuilds the title from the selection count and enforces the limit of 10; p is the tapped
     * position, or -1 when nothing was tapped. Example: pictureSize 3 and the user taps a seventh
     * photo; 7 + 3 = 10, so the last path is removed, the alert shows, photo p is cleared and the
     * title reads 6.
     */
    private void updateTitle(int p) {
        if (null == selectedPaths) {
            selectedPaths = new ArrayList<>();
        }
        StringBuilder builder = new StringBuilder();
        int stringId;
        if (selectedPaths != null && selectedPaths.size() > 0) {
            // Except for source 2, the current selection plus pictureSize may not reach 10: the
            // pick that makes 10 is dropped again.
            if (fromSource != 2 && selectedPaths.size() + pictureSize == 10) {
                selectedPaths.remove(selectedPaths.size() - 1);
                DialogHelper.createAlertDialog(PhotosDetail.this, android.R.drawable.ic_dialog_alert, R.string.prompt,
                        android.R.string.cancel, R.string.photo_max).show();
                if (p >= 0) {
                    photos.get(p).isSelected = false;
                    adapter.notifyDataSetChanged();
                }
            }
            builder.append(getString(R.string.already_select_start));
            builder.append(String.valueOf(selectedPaths.size()));
            stringId = R.string.already_select_end;
        } else {
            stringId = R.string.title_photo_from_source2;
        }
        builder.append(getString(stringId));

        titleView.setText(builder.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            onBackPressed();
            break;
        case R.id.btn_right:
            // Checked besides the disabled state, so an empty selection is never returned.
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            Bundle extras = new Bundle();
            // Same key the screen reads its input from, so the caller can pass the result back in
            // later.
            extras.putStringArrayList("LocalPhoto", selectedPaths);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Invalid images are ignored entirely: no toggle, title update or button change.
        if (!CommonUtils.checkImageValid(this, photos.get(position).path)) {
            return;
        }
        if (photos.get(position).isSelected) {
            photos.get(position).isSelected = false;
            selectedPaths.remove(photos.get(position).path);
            // The icon is changed on the tapped cell directly, without a full adapter refresh.
            view.findViewById(R.id.photo_detail_select_icon).setBackgroundResource(R.drawable.delete_no_checked);
        } else {
            if (fromSource > 0) {
                if (fromSource == 2) {
                    if (selectedPaths != null && selectedPaths.size() >= 20) {
                        DialogHelper.createAlertDialog(PhotosDetail.this, android.R.drawable.ic_dialog_alert,
                                R.string.prompt, android.R.string.cancel, R.string.photo_max_20).show();
                        return;
                    }
                }

            } else {
                // Checked first so a lower maxPhotos gets its own message; the test for 9 then
                // caps anything higher. Example: maxPhotos 12 with 9 chosen passes this test, and
                // the next one shows photo_max and blocks the tap.
                if (selectedPaths != null && selectedPaths.size() >= maxPhotos) {
                    DialogHelper.createAlertDialog(PhotosDetail.this, android.R.drawable.ic_dialog_alert,
                            R.string.prompt, android.R.string.cancel,
                            "最多只能上传" + String.valueOf(maxPhotos) + "张图片哦！！").show();
                    return;
                } else if (selectedPaths != null && selectedPaths.size() >= 9) {
                    DialogHelper.createAlertDialog(PhotosDetail.this, android.R.drawable.ic_dialog_alert,
                            R.string.prompt, android.R.string.cancel, R.string.photo_max).show();
                    return;
                }
            }

            photos.get(position).isSelected = true;
            selectedPaths.add(photos.get(position).path);
            view.findViewById(R.id.photo_detail_select_icon).setBackgroundResource(R.drawable.delete_checked);
        }
        // Runs after the toggle so the limit check sees the new size.
        updateTitle(position);
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller receives RESULT_CANCELED and keeps its own selection.
        finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    /**
     * Created with the activity, so it runs on the main thread. Message 0 arrives once the loader
     * has built the photo list, which it carries.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                findViewById(R.id.photo_detail_progressbar).setVisibility(View.GONE);
                photos.clear();
                photos.addAll((ArrayList<LocalPhoto>) msg.obj);
                // The adapter holds the same list instance that was just refilled, so a refresh is
                // enough to show it.
                adapter.notifyDataSetChanged();
                break;
            }
        }
    };

    class LoadPhotosThread extends Thread{
        public void run() {
            // Runs off the main thread; the query result is copied into a new list that only this
            // thread touches until it is sent.
            ArrayList<LocalPhoto> loaded = new ArrayList<>(PhotoQuery.queryPhotosByDir(PhotosDetail.this, bucketName));
            if (loaded != null && selectedPaths != null) {
                int photoSize = loaded.size();
                int selectedSize = selectedPaths.size();
                // Each loaded photo is compared with every chosen path, so cost grows with photos
                // times selections; a match marks the photo as selected for the grid.
                for (int i = 0; i < photoSize; i++) {
                    for (int j = 0; j < selectedSize; j++) {
                        if (selectedPaths.get(j).equals(loaded.get(i).path)) {
                            loaded.get(i).isSelected = true;
                        }
                    }
                }
            }
            // Message 0 carries the list to the main-thread handler, which copies it into the
            // adapter's list.
            handler.obtainMessage(0, loaded).sendToTarget();
        }
    }
}
