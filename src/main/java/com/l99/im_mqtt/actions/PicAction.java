/*
 * Launches either the camera or an image picker for a chat attachment, optionally sends a single
 * image through a square UCrop crop, and passes the final file path or paths to an IAvatarPath
 * callback. The builder-style setters supply the activity, mode, crop choice and callback before
 * onClick runs. onClick asks for permission, picks a fresh target path and starts the picker with
 * request code 7 for the camera or 8 for the gallery. onActivityResult then dispatches on those
 * codes plus 69, the request code UCrop uses, and photoWaitCropPath carries the file from launch
 * through capture and crop to the callback.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.prefs.IntentFactory;
import com.l99.ui.post.activity.selectphoto.SelectPhotosDir;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class PicAction extends BaseAction {
    private boolean isFromGallery;
    private static final String mKey = "ignoreCrop";
    private boolean mIgnoreCrop;
    private boolean mIsTakePic;
    IAvatarPath mIAvatarPath;
    private Activity mActivity;
    /**
     * Set in onClick as the camera's output file and the crop's destination, then replaced by
     * UCrop's output path before returnSinglePhoto reports it.
     */
    private String photoWaitCropPath;
    private ArrayList<String> mImgThumbnails;
    /**
     * Upper limit on photos in the multi-select picker, sent as key_photo_max; defaults to 9.
     */
    private int photoMax = 9;

    public PicAction(int mainType, int subType, MQTTChatType type, long topicName) {
        super(mainType, subType, type, topicName);
    }

    public PicAction setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        return this;
    }

    public PicAction setTypeTakePic(boolean isTakePhoto) {
        this.mIsTakePic = isTakePhoto;
        return this;
    }

    public PicAction setIAvatarPath(IAvatarPath mIAvatarPath) {
        this.mIAvatarPath = mIAvatarPath;
        return this;
    }

    public PicAction ignoreCrop(boolean isIgnoreCrop) {
        mIgnoreCrop = isIgnoreCrop;
        return this;
    }

    public PicAction setPhotoMax(int photoMax) {
        this.photoMax = photoMax;
        return this;
    }

    @Override
    public void onClick() {
        super.onClick();
        // No picker opens while a video chat is running; the user gets a busy toast instead.
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A new random name is chosen on every run, before either branch, so both a camera
                // capture and a later crop have a target file.
                photoWaitCropPath = getSavePhotePath();
                Intent intent;
                // 8 marks a gallery pick and 7 a camera shot; onActivityResult switches on these
                // same values.
                int requestCode = 8;
                if (mIsTakePic) {
                    requestCode = 7;
                    CommonUtils.trackEventWithParam("", "chatP_function_choose");
                    intent = IntentFactory.createCameraIntent(DoveboxApp.sInstance,
                            new File(photoWaitCropPath), DoveboxApp.sInstance.getString(R.string.provider));
                } else {
                    CommonUtils.trackEventWithParam("", "chatP_function_choose");
                    // With cropping off, the in-app multi-select screen is used, and it returns a
                    // path list under LocalPhoto. Otherwise the single-image picker is used so
                    // that its Uri can be cropped.
                    if (mIgnoreCrop) {
                        intent = new Intent(mActivity, SelectPhotosDir.class);
                        if (isFromGallery) {
                            intent.putExtra("key_from", 2);
                        }
                        if (mImgThumbnails != null) {
                            intent.putExtra("picture_size", mImgThumbnails.size());
                        }
                        intent.putExtra("key_photo_max", photoMax);
                    } else {
                        intent = IntentFactory.createPickImageIntent();
                    }
                }
                mActivity.startActivityForResult(intent, requestCode);
            }
        };
        // PermissionHelper decides when r runs, so the picker starts only through it.
        PermissionHelper.runWithPermission(mActivity, r);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照
            case 7:
                // The mode must still be camera as well as the result OK, so a code-7 result is
                // ignored if the mode changed after launch.
                if (resultCode == Activity.RESULT_OK && mIsTakePic) {
                    // 不裁剪
                    if (mIgnoreCrop) {
                        returnSinglePhoto();
                        return;
                    }
                    // 裁剪
                    Uri uri = Uri.fromFile(new File(photoWaitCropPath));
                    intentToCropImage(uri);
                }
                break;
            // 相册/多图
            case 8:
                // Both helpers are called, but toCropImage acts only when cropping is on and
                // callBackUncropPhoto only when it is off, so at most one of them does anything.
                if (resultCode == Activity.RESULT_OK && !mIsTakePic) {
                    toCropImage(data);
                    callBackUncropPhoto(data);
                } else break;
                break;
            // 裁剪返回
            case 69:
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = UCrop.getOutput(data);
                    // The cropped file's path replaces the stored one, so returnSinglePhoto
                    // reports the crop output.
                    photoWaitCropPath = result.getPath();
                    if (!mIgnoreCrop) {
                        returnSinglePhoto();
                        return;
                    }
                } else if (resultCode == 96) {
                    // 裁剪出错
                    UCrop.getError(data);
                }
                break;
        }

    }

    /**
     * Reports the current photoWaitCropPath; it is a no-op when no callback has been set.
     */
    private void returnSinglePhoto() {
        if (mIAvatarPath != null) {
            mIAvatarPath.getPath(photoWaitCropPath);
        }
    }

    /**
     * Joins the app image directory and a random image name, adding a slash only when the
     * directory lacks a trailing one; for example, /a/img becomes /a/img/ followed by the name.
     */
    private String getSavePhotePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(DoveboxApp.getInstance().getImageDirPath());
        if (!sb.toString().endsWith("/")) {
            sb.append("/");
        }
        String saveImagePath = sb.append(com.l99.image2.CommonUtils.randomImageName()).toString();
        return saveImagePath;
    }

    /**
     * Opens UCrop on the source Uri with a 1:1 ratio, free-style cropping enabled and bottom
     * controls shown. The output always goes to photoWaitCropPath, and the result returns to
     * mActivity with request code 69.
     */
    private void intentToCropImage(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setToolbarTitle("");
        options.setToolbarColor(com.l99.bedutils.text.CommonUtils.getColorById(R.color.title_select));
        options.setStatusBarColor(com.l99.bedutils.text.CommonUtils.getColorById(R.color.title_select));
        UCrop.of(uri, Uri.fromFile(new File(photoWaitCropPath))).withAspectRatio(1, 1).withOptions(options)
                .start(mActivity);
    }

    /**
     * Starts a crop of the picked image's Uri only when cropping is on; any exception, for example
     * from a null data Intent, is caught and the pick goes no further.
     */
    private void toCropImage(Intent data) {
        try {
            /** 单选 ┏(前端)┛  ***/
            if (!mIgnoreCrop) {
                Uri uri = data.getData();
                intentToCropImage(uri);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the multi-select screen's LocalPhoto path list to getPaths when cropping is off; a
     * missing callback, Intent or list makes this a no-op.
     */
    private void callBackUncropPhoto(Intent data) {
        /** 多选回调 **/
        if (mIAvatarPath == null) return;
        if (mIgnoreCrop && data != null && data.getStringArrayListExtra("LocalPhoto") != null) {
            ArrayList<String> photoPaths = data.getStringArrayListExtra("LocalPhoto");
            mIAvatarPath.getPaths(photoPaths);
        }
    }

    /**
     * Result receiver: getPath gets one file path from the camera or a crop, while getPaths gets
     * the multi-select list and defaults to doing nothing.
     */
    public static abstract class IAvatarPath {

        public abstract void stop();

        public abstract void getPath(String path);

        public void getPaths(ArrayList<String> paths) {
        }
    }
}
