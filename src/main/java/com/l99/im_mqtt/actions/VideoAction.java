/*
 * Lets the user pick a local video through ImageGridActivity and sends it as a chat message with a
 * JPEG thumbnail. onClick starts the picker with request code 23 once permission is granted.
 * onActivityResult then reads the returned path and duration, writes a first-frame image with
 * getVideoFirstPhoto, and passes both to the message sender.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.annotation.NonNull;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.widgetui.ImageGridActivity;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoAction extends BaseAction {
    Activity mActivity;

    public VideoAction(int mainType, int subType, MQTTChatType type, long topicName) {
        super(mainType, subType, type, topicName);
    }

    public VideoAction setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for code 23 that come with an Intent are handled; all others are ignored.
        if (requestCode == 23 && data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The value is divided by 1000 with integer division before sending; for
                    // example, 15800 becomes 15.
                    int duration = data.getIntExtra("dur", 0);
                    String videopath = data.getStringExtra("path");
                    File bad = getVideoFirstPhoto(videopath);
                    MqMsgSendHelper.sendVedioMqMsg(videopath, bad.getAbsolutePath(), duration / 1000, 0, mMainType, mTopicName);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes a thumbnail of the video to a new, timestamp-named JPEG in the image directory,
     * creating the directory first if needed. Kind 1 asks ThumbnailUtils for a mini thumbnail, and
     * when none can be made the app's video panel icon is used instead. The bitmap is recycled and
     * the stream closed in the finally block.
     */
    @NonNull
    public static File getVideoFirstPhoto(String videopath) {
        FileOutputStream fos = null;
        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo"
                + System.currentTimeMillis() + ".jpeg");
        Bitmap bitmap = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            bitmap = ThumbnailUtils.createVideoThumbnail(videopath, 1);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(DoveboxApp.sInstance.getResources(), R.drawable.app_panel_video_icon);
            }
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return file;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                CommonUtils.trackEventWithParam("", "chatP_function_choose");
                Intent intent = new Intent(mActivity, ImageGridActivity.class);
                mActivity.startActivityForResult(intent, 23);
            }
        };
        // The null Dialog is cast so that the overload taking a Dialog argument is the one chosen.
        PermissionHelper.runWithPermission(mActivity, r, (Dialog) null);
    }
}
