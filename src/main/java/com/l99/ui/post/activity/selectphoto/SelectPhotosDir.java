/*
 * Lists photo entries so the user can pick a directory, then opens the photo grid for that
 * directory and relays its result. The selection, pictureSize, source and maximum from the intent
 * are passed on unchanged to the grid screen. A background thread checks storage read permission
 * on Android 6.0 and later, loads the list and signals the main-thread handler to fill the
 * adapter; without permission it requests it, and the grant callback starts the thread again. When
 * the grid returns RESULT_OK, this screen forwards the same data to its own caller and closes.
 */
package com.l99.ui.post.activity.selectphoto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.dovebox.common.db.PhotoQuery;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.adapter.PhotoDirAdapter;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;

public class SelectPhotosDir extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private PhotoDirAdapter adapter;
    /**
     * Written by the load thread and read by the handler and item clicks; it stays null until a
     * load completes.
     */
    private ArrayList<LocalPhoto> photos;

    private ArrayList<String> selectedPaths;
    private int pictureSize = 0;
    private int fromSource = -1;// 来自哪个页面
    private int maxPhotos;

    @Override
    protected View getContainerView() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_select_photos_dir, null);

        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                selectedPaths = intent.getExtras().getStringArrayList("LocalPhoto");
            }
            pictureSize = getIntent().getIntExtra("picture_size", 0);
            fromSource = getIntent().getIntExtra("key_from", -1);
            // maxPhotos has no field default; 9 comes from this lookup.
            maxPhotos = getIntent().getIntExtra("key_photo_max", 9);
        }

        initViews(layout);
        new LoadDirsThread().start();

        return layout;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView title) {
        title.setBackVisible(true);
    }

    private void initViews(View layout) {
        listView = (ListView) layout.findViewById(R.id.select_photo_list_lv);
        adapter = new PhotoDirAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        updateTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The tapped row's dir value is the directory name the grid screen queries.
        bundle.putString("bucket_display_name", photos.get(position).dir);
        bundle.putStringArrayList("LocalPhoto", selectedPaths);
        bundle.putInt("picture_size", pictureSize);
        bundle.putInt("key_from", fromSource);
        bundle.putInt("key_photo_max", maxPhotos);

        // Request code 8 is the one onActivityResult waits for.
        ActivityNav.startActivity(this, PhotosDetail.class, bundle,
                8, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            onBackPressed();
            break;
        }
    }

    private void updateTitle() {
        StringBuffer sb = new StringBuffer();
        int stringId;
        if (selectedPaths != null && selectedPaths.size() > 0) {
            sb.append(getString(R.string.already_select_start));
            sb.append(String.valueOf(selectedPaths.size()));
            stringId = R.string.already_select_end;
        } else {
            stringId = R.string.title_photo_from_source2;
        }
        sb.append(getString(stringId));
        // Unlike the grid screen, the title here goes into the shared header, which setTitleTop
        // keeps visible with a back button.
        top.setTitle(sb.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 8:
            if (resultCode == RESULT_OK) {
                updateTitle();
                // The grid's intent, holding the chosen paths under "LocalPhoto", is passed on
                // untouched; a cancelled grid leaves this screen open.
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0x00 matches the request code LoadDirsThread uses; a denial leaves the progress bar
        // showing and the list empty.
        if (requestCode == 0x00 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new LoadDirsThread().start();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void finish() {
        super.finish();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // photos was assigned by the load thread before it sent this message.
                    findViewById(R.id.select_photo_progressbar).setVisibility(View.GONE);
                    adapter.setItems(photos);
                    break;
            }
        }
    };
    
    class LoadDirsThread extends Thread{
        public void run() {
            // If permission is missing, the thread exits without sending message 0. The progress
            // bar stays visible and the list stays empty until the permission is granted.
            if (Build.VERSION.SDK_INT>=23){//android 6.0有读写sdcard权限问题,先检查读权限
                if (!hasStoragePermission()){
                    // The request is made from the worker thread; its answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(SelectPhotosDir.this,
                            new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            0x00);
                    return;//如果无权限，则返回
                }
            }
            // The whole query runs here, off the main thread, before message 0 tells the handler
            // the list is ready.
            photos = PhotoQuery.queryAllPhotos(SelectPhotosDir.this);
            handler.sendEmptyMessage(0);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private boolean hasStoragePermission() {
            if (ActivityCompat.checkSelfPermission(SelectPhotosDir.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true;
            return false;
        }

    }
}
