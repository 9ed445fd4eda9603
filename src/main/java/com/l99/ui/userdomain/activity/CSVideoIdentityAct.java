/*
 * Lets the user record an introduction video and submit it for identity review. A click opens the
 * recorder screen. When the recorder returns RESULT_OK, createThumbnail writes a JPEG frame of the
 * video, and uploadIdentity then sends the thumbnail and the video through ChatUploader. On upload
 * success, the local paths are saved in preferences under the account id plus each returned
 * resource key, and both keys are posted with identityType through ApiClient.uploadVideo.
 * videoPath and thumbnailPath are fields carried across these steps, so each step reads what the
 * previous one set.
 */
package com.l99.ui.userdomain.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXSpaceResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.media.ChatUploader;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.widgetui.RecorderVideoActivity;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 形象视频认证申请等上传
 */

public class CSVideoIdentityAct extends CSBaseAct {
    private View startVideoIdentity;
    private int identityType;
    private String videoPath;
    private String thumbnailPath;
    private boolean identityUploaded;

    @Override
    protected void initHeader(HeaderBackTopView header) {
        header.setBackVisible(true);
        header.setTitle("形象视频认证");

    }

    @Override
    protected void initView() {
        startVideoIdentity = findViewById(R.id.start_video_identity);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        startVideoIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUserIntruduction", true);
                // The recorder is started for a result, so its outcome arrives in onActivityResult
                // below.
                ActivityNav.startActivity(CSVideoIdentityAct.this, RecorderVideoActivity.class
                        , bundle, 84, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_identity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK outcome continues; any other result leaves the screen unchanged and
        // uploads nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                createThumbnail(data);
        }
    }

    private void createThumbnail(Intent data) {
        // The recorded file path comes back in the "path" extra and is kept in a field because the
        // upload callback needs it later.
        videoPath = data.getStringExtra("path");
        // The millisecond timestamp in the name keeps thumbnails from repeated recordings from
        // overwriting one another.
        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis() + ".jpeg");
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
            // When no frame can be extracted, the app's video icon is written instead, so the
            // upload still has a thumbnail.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_panel_video_icon);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while creating the directory, extracting the frame or writing the file
            // ends here, before thumbnailPath is set and before any upload starts.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap has already been written to disk, so it is recycled to free its pixel
            // memory at once.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        thumbnailPath = file.getAbsolutePath();
        uploadIdentity();
    }

    private void uploadIdentity() {
        // Both paths must be present; otherwise nothing is uploaded and no message is shown.
        if (!TextUtils.isEmpty(thumbnailPath)&&!TextUtils.isEmpty(videoPath)) {
            ChatUploader.getInstance().uploadImageFile(thumbnailPath, videoPath, true, new ChatUploader.UploadCallback() {
                @Override
                public void progress(double progress) {

                }

                @Override
                public void success(String thumbResourceKey, String videoResourceKey) {
                    // Records which local file each uploaded resource key came from, scoped by
                    // prefixing the current account id.
                    SpHelper.putString(DoveboxApp.getInstance().getCurrentUser().account_id + videoResourceKey, videoPath);
                    SpHelper.putString(DoveboxApp.getInstance().getCurrentUser().account_id + thumbResourceKey, thumbnailPath);
                    // Preferences are committed before the server call, so the path mapping is
                    // kept even if that call fails.
                    SpHelper.commit();
                    ApiClient.getInstance().uploadVideo(videoResourceKey, thumbResourceKey, identityType)
                            .enqueue(new BaseApiCallback<NYXSpaceResponse>() {
                                @Override
                                public void onResponse(Call<NYXSpaceResponse> call, Response<NYXSpaceResponse> response) {
                                    NYXSpaceResponse nyxSpaceResponse = response.body();
                                    // A missing body, as Retrofit gives for a non-2xx response, is
                                    // ignored without any message.
                                    if (nyxSpaceResponse == null) return;
                                    if (nyxSpaceResponse.isSuccess()) {
                                        identityUploaded = true;
                                    } else {
                                        if (!TextUtils.isEmpty(nyxSpaceResponse.getMessage()))
                                            ToastUtil.show(nyxSpaceResponse.getMessage());
                                    }
                                }
                            });
                }

                @Override
                public void failByDangerUser(String error) {

                }

                @Override
                public void deny() {
                    // A denied upload only shows a failure toast; no paths are stored and no
                    // server request is made.
                    ToastUtil.showResource(R.string.video_failed_to_upload);
                }
            });
        }
    }
}
