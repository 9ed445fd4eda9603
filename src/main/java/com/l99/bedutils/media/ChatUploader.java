/*
 * Uploads chat images, videos and audio to Qiniu storage and reports the resulting URL through
 * ImageCheckCallback. enqueueUpload asks ApiClient for an upload token and keys, then
 * prepareUploadTask runs on TaskExecutor to scale non-GIF images into a temp JPEG, and
 * putFileToStorage puts the file with Qiniu's UploadManager. With the preference enabled, images
 * uploaded under the chat image prefix whose key is not a GIF go on to checkImageSafety and
 * handleSafetyResult. Two static maps shared by every call remember finished and rejected local
 * paths, so a repeated path skips the network. uploadImageFile is a separate chain: it uploads a
 * picture, then a video, and reports both storage keys through UploadCallback.
 */
package com.l99.bedutils.media;

import android.os.Environment;
import android.text.TextUtils;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.im_mqtt.body.CheckDirtyPicInfo;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.prefs.SpHelper;
import com.l99.widget.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class ChatUploader {
    /**
     * Local path to final URL (prefix + storage key), written after an upload that passes or skips
     * the check. enqueueUpload answers from it without any request, and handleSafetyResult removes
     * a path from it when the image is rejected.
     */
    private static final HashMap<String, String> urlCache = new HashMap<>();
    /**
     * Local path to final URL for images the check labelled 0. enqueueUpload answers these with
     * deny(true) without uploading again.
     */
    private static final HashMap<String, String> blockedPaths = new HashMap<>();
    private static ChatUploader instance = new ChatUploader();
    /**
     * Numbers the scaled temp copies; prepareUploadTask takes it modulo 100, so files are reused
     * in rotation (index 205 writes temp5.jpg).
     */
    private int tempIndex = 0;

    private ChatUploader() {

    }

    public static ChatUploader getInstance() {
        return instance;
    }

    public void uploadImage(String path, ImageCheckCallback callback) {
        enqueueUpload(1, path, callback);
    }

    /**
     * Treats the file as audio (type 3).
     */
    public void upload(String path, ImageCheckCallback callback) {
        uploadAudio(path, callback);
    }

    public void uploadAudio(String path, ImageCheckCallback callback) {
        enqueueUpload(3, path, callback);
    }

    public void uploadVideo(String path, ImageCheckCallback callback) {
        enqueueUpload(2, path, callback);
    }

    /**
     * Type 1 is image, 2 video, 3 audio; each selects its token request and URL prefix. An empty
     * path or an unknown type returns without calling the callback at all.
     */
    private void enqueueUpload(int type, String path, ImageCheckCallback callback) {
        if (TextUtils.isEmpty(path)) return;
        String prefixPath = "";
        Call<Response> qiNiuCall = null;
        switch (type) {
            case 1:
                qiNiuCall = ApiClient.getInstance().fetchHashedType2(path);
                prefixPath = PathUtil.getChatImgPrefix();
                break;
            case 2:
                qiNiuCall = ApiClient.getInstance().fetchType4();
                prefixPath = PathUtil.getChatVideoPrefix();
                break;
            case 3:
                qiNiuCall = ApiClient.getInstance().fetchType3();
                prefixPath = PathUtil.getChatAudioPrefix();
                break;
        }
        // The token Call is built before the cache checks, but it is only enqueued when neither
        // map already knows the path.
        if (qiNiuCall == null) return;
        /**
         * 若之前已经释放过,直接返回
         */
        if (urlCache.containsKey(path)) {
            callback.success(urlCache.get(path));
            return;
        }
        /**
         * 若之前已经判定过为违章图片,直接返回
         */
        if (blockedPaths.containsKey(path)) {
            callback.deny(true);
            return;
        }
        // Copied into a final local so the anonymous callback can read it.
        final String pathPrefix = prefixPath;
        qiNiuCall.enqueue(new BaseApiCallback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> rsp) {
                super.onResponse(call, rsp);
                Response response = rsp.body();
                // An empty body gives a plain failure, deny(false), not the dirty-content case.
                if (response == null) {
                    callback.deny(false);
                    return;
                }
                // The token response is handed to the executor; the callback is invoked from there
                // or from later network callbacks.
                prepareUploadTask(response, path, callback, pathPrefix);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                callback.deny(false);
            }
        });
    }

    /**
     * The picture is uploaded first, then uploadVideoFile uploads destFile; success receives the
     * picture's storage key and the video's storage key, not local paths. This chain neither
     * caches nor runs the content check, and setMsg applies only to the picture step.
     */
    public void uploadImageFile(final String imgPath, final String destFile, final boolean setMsg, final UploadCallback callback) {
        Call<Response> qiNiuCall = null;
        qiNiuCall = ApiClient.getInstance().fetchHashedType2(imgPath);
        qiNiuCall.enqueue(new BaseApiCallback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> rsp) {
                super.onResponse(call, rsp);
                Response response = rsp.body();
                performUpload(response, 1, imgPath, destFile, setMsg, callback);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                callback.deny();
            }
        });
    }

    /**
     * Type 1 uploads the file at imgPath and then chains the video; type 2 uploads destFile and
     * finishes. The upload key is the first server key, while the key reported onward is the one
     * Qiniu returns in its JSON reply.
     */
    private void performUpload(Response response, final int type, final String imgPath, final String destFile, final boolean setMsg, final UploadCallback callback) {
        if (response != null && response.isSuccess() && response.data != null) {
            UploadManager uploadManager = ImageUploader.createUploadManager();
            final String token = response.data.token;
            final List<String> keys = response.data.keys;
            uploadManager.put(type == 1 ? new File(imgPath) : new File(destFile), keys.get(0), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String qiniu = response.optString("key");
                        if (type == 1) {
                            /**
                             * 如果是图片，则接着上传视频文件
                             */
                            uploadVideoFile(qiniu, destFile, callback);
                        } else {
                            callback.success(imgPath, qiniu);
                        }
                    } else {
                        callback.deny();
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    if (type == 2) {
                        callback.progress(percent);
                    }
                }
            }, null));
        } else {
            // When setMsg is true and the server flags a danger user, failByDangerUser gets the
            // server message; any other non-null failing response is shown as a toast.
            if (null != response && setMsg && response.isDangerUser()) {
                callback.failByDangerUser(response.getMsg());
            } else if (response != null) {
                ToastUtil.show(response.getMsg());
            }
            // deny() follows every failure here, including right after failByDangerUser.
            callback.deny();
        }
    }

    /**
     * imgPath here holds the picture's storage key from the first step; it is passed through
     * unchanged to success.
     */
    private void uploadVideoFile(final String imgPath, final String destFile, final UploadCallback callback) {
        Call<Response> qiNiuCall = null;
        qiNiuCall = ApiClient.getInstance().fetchType4();
        qiNiuCall.enqueue(new BaseApiCallback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> rsp) {
                super.onResponse(call, rsp);
                Response response = rsp.body();
                performUpload(response, 2, imgPath, destFile, false, callback);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                callback.deny();
            }
        });
    }

    /**
     * path is the original local path and stays the cache key, while file may be the scaled temp
     * copy. An empty key list fails with deny(false).
     */
    private void putFileToStorage(final String path, final File file, final List<String> keys, final String token, final ImageCheckCallback callback, final String prefix) {
        if (keys.size() > 0) {
            ImageUploader.createUploadManager().put(file, keys.get(0), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String qiniu = response.optString("key");
                        String finalPath = prefix + qiniu;
                        // The check can be switched off through this preference; it defaults to
                        // on.
                        boolean checkDirtyStrings = SpHelper.getBoolean("chat_check_dir_pic", true);
                        // Only uploads under the chat image prefix whose storage key does not end
                        // in .gif are checked; audio, video and GIFs are cached and reported at
                        // once.
                        if (prefix.equals(PathUtil.getChatImgPrefix()) && !finalPath.endsWith(".gif") && checkDirtyStrings) {
                            checkImageSafety(callback, finalPath, path);
                        } else {
                            urlCache.put(path, finalPath);
                            callback.success(finalPath);
                        }
                    } else {
                        callback.deny(false);
                    }
                }
            }, null);
        } else {
            callback.deny(false);
        }
    }

    /**
     * Moves bitmap scaling and the file write onto TaskExecutor. A danger user gets
     * failByDangerUser alone, other server failures get deny(false), and both show a toast.
     */
    private void prepareUploadTask(final Response response, final String path, final ImageCheckCallback callback,
                                   final String prefix) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess() && response.data != null) {
                    String token = response.data.token;
                    final List<String> keys = response.data.keys;
                    String finalPath = "";
                    // Non-GIF images are scaled with loadScaledBitmap and saved as tempN.jpg under
                    // /bed/image on external storage. If saving throws IOException, the original
                    // file is uploaded instead.
                    if (prefix.equals(PathUtil.getChatImgPrefix()) && !path.endsWith(".gif")) {
                        finalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/bed/image/" + "temp" + (tempIndex++) % 100 + ".jpg";
                        try {
                            CommonUtils.saveBitmapToFile(CommonUtils.loadScaledBitmap(path), finalPath);
                        } catch (IOException e) {
                            finalPath = path;
                            e.printStackTrace();
                        }
                    } else {
                        finalPath = path;
                    }
                    File file = new File(finalPath);
                    // A missing file, for example when neither the temp copy nor the original
                    // exists, or an empty key list, ends in deny(false).
                    if (file.exists() && keys.size() > 0) {
                        putFileToStorage(path, file, keys, token, callback, prefix);
                    } else {
                        callback.deny(false);
                    }
                } else {
                    if (response.isDangerUser()) {
                        ToastUtil.show("发送失败");
                        callback.failByDangerUser(response.getMsg());
                    } else {
                        ToastUtil.show(response.getMsg());
                        callback.deny(false);
                    }
                }
            }
        });
    }

    /**
     * Sends the uploaded URL to checkDirtyPic. A network failure lets the image through but does
     * not cache it, so the next send uploads and checks again.
     */
    private void checkImageSafety(final ImageCheckCallback callback, final String finalPath, final String path) {
        Call<CheckDirtyPicInfo> callCheckPic = ApiClient.getInstance().checkDirtyPic(finalPath);
        callCheckPic.enqueue(new BaseApiCallback<CheckDirtyPicInfo>() {
            @Override
            public void onResponse(Call<CheckDirtyPicInfo> call, retrofit2.Response<CheckDirtyPicInfo> response) {
                CheckDirtyPicInfo checkDirtyPicInfo = response.body();
                handleSafetyResult(checkDirtyPicInfo, callback, finalPath, path);
            }

            @Override
            public void onFailure(Call<CheckDirtyPicInfo> call, Throwable t) {
                super.onFailure(call, t);
                callback.success(finalPath);
                CommonUtils.trackEvent("upload_sexAuth_fail");
            }
        });
    }

    /**
     * The verdict is the label of the first file in the list. A non-zero label passes and is
     * cached; a label of 0 rejects the image with deny(true) and moves the path from urlCache to
     * blockedPaths.
     */
    private void handleSafetyResult(CheckDirtyPicInfo checkDirtyPicInfo, ImageCheckCallback callback, String finalPath, String path) {
        if (checkDirtyPicInfo != null && checkDirtyPicInfo.getCode() == 0 &&
                checkDirtyPicInfo.getFileList() != null && checkDirtyPicInfo.getFileList().get(0).getLabel() != 0) {
            urlCache.put(path, finalPath);
            callback.success(finalPath);
            CommonUtils.trackEvent("upload_sexAuth_success");
        } else if (checkDirtyPicInfo != null && checkDirtyPicInfo.getCode() == 0 &&
                checkDirtyPicInfo.getFileList() != null && checkDirtyPicInfo.getFileList().get(0).getLabel() == 0) {
            callback.deny(true);
            CommonUtils.trackEvent("upload_sexAuth_success");
            urlCache.remove(path);
            blockedPaths.put(path, finalPath);
        } else {
            // No verdict (no body, or an error code): let the picture through, as onFailure does.
            callback.success(finalPath);
            CommonUtils.trackEvent("upload_sexAuth_fail");
        }
    }

    /**
     * deny(true) means the content check rejected the image, now or earlier; deny(false) covers
     * every other failure.
     */
    public interface ImageCheckCallback {
        void success(String url);

        void deny(boolean isDirty);

        void failByDangerUser(String msg);
    }

    /**
     * progress fires only while the second (video) file uploads, and success carries two storage
     * keys.
     */
    public interface UploadCallback {
        void success(String localPath, String qiniuPath);

        void deny();

        void failByDangerUser(String msg);

        void progress(double percent);
    }
}
