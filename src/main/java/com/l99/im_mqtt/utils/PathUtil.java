/*
 * Lays out per-account cache directories for chat voice, image, video and file data, maps server
 * image keys to local files, and picks upload server prefixes by debug mode. A single lazily
 * created instance holds the four directories, which initDirs builds and creates on disk. Until
 * initDirs has run, the getters return null and the lottie and image-mapping methods throw. Lottie
 * stickers live in per-id folders under the file directory and need a data.json to count as
 * present.
 */
package com.l99.im_mqtt.utils;

import android.content.Context;
import android.os.Environment;

import com.l99.DoveboxApp;
import com.l99.bedutils.file.FileCopier;
import com.l99.notify.LottieMissingEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PathUtil {
    private static PathUtil instance;
    private static File storageDir = null;
    public static String pathPrefix = null;
    public static final String filePathName = "/file/";
    public static final String voicePathName = "/voice/";
    public static final String imagePathName = "/image/";
    public static final String videoPathName = "/video/";
    private File voicePath = null;
    private File imagePath = null;
    private File videoPath = null;
    private File filePath = null;

    public static PathUtil getInstance() {
        // Created on the first call, without locking.
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    public void initDirs(String wrapPath, String accountID, Context context) {
        // Must be set before the generate calls below, which build every path from it.
        pathPrefix = context.getCacheDir().getAbsolutePath();
        voicePath = generateVoicePath(wrapPath, accountID, context);
        if (!voicePath.exists()) {
            voicePath.mkdirs();
        }
        imagePath = generateImagePath(wrapPath, accountID, context);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }

        videoPath = generateVideoPath(wrapPath, accountID, context);
        if (!videoPath.exists()) {
            videoPath.mkdirs();
        }

        filePath = generateFiePath(wrapPath, accountID, context);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }


    public File getImagePath() {
        return imagePath;
    }

    public File getVoicePath() {
        return voicePath;
    }

    public File getFilePath() {
        return filePath;
    }

    public File getVideoPath() {
        return videoPath;
    }

    public String getLottieDirPath() {
        String path = getFilePath().getAbsolutePath() + "/lottie";
        return path;
    }

    /**
     * Posts a LottieMissingEvent only when the sticker's folder is absent; a folder without
     * data.json returns false with no event.
     */
    public boolean isLottiePresentDirHere(long stickerID) {
        String dirPath = getLottieDirPath() + "/" + stickerID;
        File dir = new File(dirPath);
        String dataJson = getLottieDirPath() + "/" + stickerID + "/data.json";
        if (dir.exists()) {
            return new File(dataJson).exists();
        } else {
            EventBus.getDefault().post(new LottieMissingEvent());
            return false;
        }
    }

    public String getInnerStorageCacheVoicePath() {
        // Built directly from the application cache directory, so it works without initDirs and is
        // not tied to an account.
        String path = DoveboxApp.instance.getCacheDir().getAbsolutePath() + "/voice/";
        return path;
    }

    private static File getStorageDir(Context context) {
        // Only the internal files directory is ever cached; once it is, later calls keep returning
        // it even if external storage appears.
        if (storageDir == null) {
            // the external directory is returned without being cached
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir.exists()) {
                return externalDir;
            } else {
                storageDir = context.getFilesDir();
            }
        }
        return storageDir;
    }

    /**
     * With wrapPath the child path is pathPrefix, wrapPath, a slash, the account id and /image/;
     * without it the account id follows pathPrefix directly. The string is then resolved under the
     * storage directory.
     */
    private static File generateImagePath(String wrapPath, String accountID, Context context) {
        String path = "";
        if (wrapPath == null) {
            path = pathPrefix + accountID + imagePathName;
        } else {
            path = pathPrefix + wrapPath + "/" + accountID + imagePathName;
        }
        return new File(getStorageDir(context), path);
    }

    /**
     * Same layout as generateImagePath, ending in the voice folder.
     */
    private static File generateVoicePath(String wrapPath, String accountID, Context context) {
        String path = "";
        if (wrapPath == null) {
            path = pathPrefix + accountID + voicePathName;
        } else {
            path = pathPrefix + wrapPath + "/" + accountID + voicePathName;
        }
        return new File(getStorageDir(context), path);
    }


    /**
     * Same layout as generateImagePath, ending in the file folder.
     */
    private static File generateFiePath(String wrapPath, String accountID, Context context) {
        String path = "";
        if (wrapPath == null) {
            path = pathPrefix + accountID + filePathName;
        } else {
            path = pathPrefix + wrapPath + "/" + accountID + filePathName;
        }
        return new File(getStorageDir(context), path);
    }


    /**
     * Same layout as generateImagePath, ending in the video folder.
     */
    private static File generateVideoPath(String wrapPath, String accountID, Context context) {
        String path = "";
        if (wrapPath == null) {
            path = pathPrefix + accountID + videoPathName;
        } else {
            path = pathPrefix + wrapPath + "/" + accountID + videoPathName;
        }
        return new File(getStorageDir(context), path);
    }

    public String remotePathTrans2LocalPath(String remotePath) {
        // The local name is the last path segment with hyphens removed, placed inside the
        // image dir: "x/ab-cd.jpg" gives imagePath + "/abcd.jpg".
        String key = remotePath.substring(remotePath.lastIndexOf("/") + 1, remotePath.length());
        return getImagePath().getAbsolutePath() + File.separator + key.replace("-", "");
    }

    /**
     * @param localPath  已经存在的文件地址
     * @param remotePath 上传完服务器返回的key
     */
    public void whenEndUploadImage(String localPath, String remotePath) {
        // Does nothing when the local file is absent. The copy lands at the name
        // remotePathTrans2LocalPath derives. The source is only marked for deletion at VM exit,
        // not removed now, and copy errors are printed and swallowed.
        File file = new File(localPath);
        if (file.exists()) {
            String toLocal = remotePathTrans2LocalPath(remotePath);
            try {
                FileCopier.copyFile(localPath, toLocal);
                file.deleteOnExit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each server prefix is resolved once at class load through ApiClient2.backendOr. The getters
     * below pick the test or production prefix on each call from the app's debug flag.
     */
    private static final String IMAGE_CHAT_SERVER = com.l99.api.ApiClient2.backendOr("https://imagechat6.chatservice.example/");
    private static final String TEST_IMAGE_CHAT_SERVER = com.l99.api.ApiClient2.backendOr("https://imagechat6dev.chatservice.example/");
    private static final String TEST_AUDIO_CHAT_SERVER = com.l99.api.ApiClient2.backendOr("https://audiochat6dev.chatservice.example/");
    private static final String AUDIO_CHAT_SERVER = com.l99.api.ApiClient2.backendOr("https://audiochat6.chatservice.example/");
    private static final String TEST_VIDEO_CHAT_SERVER = com.l99.api.ApiClient2.backendOr("https://videochat6dev.chatservice.example/");
    private static final String VIDEO_CHAT_SERVER = com.l99.api.ApiClient2.backendOr("https://videochat6.chatservice.example/");

    //群聊
    public static final String HTTP_ROOM = "https://im-admin2.chatservice.example/im_info/";
    public static final String HTTP_ROOM_COUNT = "https://im-admin2.chatservice.example/im_info//mucRoomCount";

    //        获取上传图片的前缀
    public static String getChatImgPrefix() {
        if (DoveboxApp.getInstance().isDebugMode()) {
            return TEST_IMAGE_CHAT_SERVER;
        } else {
            return IMAGE_CHAT_SERVER;
        }
    }

    //        获取上传录音的前缀
    public static String getChatAudioPrefix() {
        if (DoveboxApp.getInstance().isDebugMode()) {
            return TEST_AUDIO_CHAT_SERVER;
        } else {
            return AUDIO_CHAT_SERVER;
        }
    }

    //        获取上传视频的前缀
    public static String getChatVideoPrefix() {
        if (DoveboxApp.getInstance().isDebugMode()) {
            return TEST_VIDEO_CHAT_SERVER;
        } else {
            return VIDEO_CHAT_SERVER;
        }
    }
}
