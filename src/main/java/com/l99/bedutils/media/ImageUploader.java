/*
 * Uploads a local image file to Qiniu storage in steps. It asks the API for an upload token for
 * the path, puts the file under the first returned key with an UploadManager, optionally has the
 * API check the picture, then reports through UploadCallback. The public methods differ only in
 * the type string and in whether the check runs. A static map shared by the singleton remembers
 * the key for each local path whose check passed or was skipped, so a repeat upload of that path
 * answers without a request. Callers receive the storage key, not a full URL.
 */
package com.l99.bedutils.media;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.im_mqtt.body.CheckDirtyPicInfo;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.widget.ToastUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class ImageUploader {
    /**
     * "2" selects fetchHashedType2 and the chat image prefix in requestUploadToken.
     */
    private final String avatarType = "2";

    /*普通图片*/
    private final String pictureType = "1";

    private static ImageUploader sharedInstance = new ImageUploader();

    /**
     * Maps a local path to the key it was uploaded under. Entries are added only after a
     * successful upload and are never removed in this class.
     */
    private static final HashMap<String, String> uploadedUrlCache = new HashMap<>();

    private ImageUploader() {

    }

    public static ImageUploader getInstance() {
        return sharedInstance;
    }

    public interface UploadCallback {
        void success(String url);

        void deny(boolean isBlack);

        void failByDangerUser(String message);
    }

    /**
     * Uses type "2", so the file goes through fetchHashedType2 and the chat image prefix, with the
     * check on.
     */
    public void uploadImage(String path, UploadCallback callback) {
        requestUploadToken(avatarType, path, callback, true);
    }

    // The uploads under the names some screens use: avatars go the checked way, covers are pictures.
    public void upload(String path, UploadCallback callback) { uploadImageChecked(path, callback); }

    public void uploadAvatarImage(String path, UploadCallback callback) { uploadImageChecked(path, callback); }

    public void uploadCoverImage(String path, UploadCallback callback) { uploadChatImage(path, callback); }

    public void uploadImageChecked(String path, UploadCallback callback) {
        uploadImageToPath(path, callback, true);
    }

    /**
     * Type "0" matches neither constant, so it takes the default branch: fetchHashedType0 and the
     * avatar URL prefix.
     */
    public void uploadImageToPath(String path, UploadCallback callback, boolean needCheck) {
        requestUploadToken("0", path, callback, needCheck);
    }

    public void uploadChatImage(String path, UploadCallback callback) {
        requestUploadToken(pictureType, path, callback, true);
    }

    public void uploadChatImageOptional(String path, boolean needCheck, UploadCallback callback) {
        requestUploadToken(pictureType, path, callback, needCheck);
    }

    /**
     * Type mapping: "2" gives index 1, "1" gives index 0 and anything else gives -1; each index
     * picks its token call and URL prefix. An empty path returns without calling the callback.
     */
    private void requestUploadToken(String uploadType, final String path, final UploadCallback callback, final boolean needCheck) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int requestIndex;
        switch (uploadType) {
            case avatarType:
                requestIndex = 1;
                break;
            case pictureType:
                requestIndex = 0;
                break;
            default:
                requestIndex = -1;
        }
        Call<Response> tokenCall;
        final String prefix;
        switch (requestIndex) {
            case 0:
                tokenCall = ApiClient.getInstance().fetchHashedType1(path);
                prefix = AppConfigManager.getPhotoUrl() + "/";
                break;
            case 1:
                tokenCall = ApiClient.getInstance().fetchHashedType2(path);
                prefix = PathUtil.getChatImgPrefix();
                break;
            default:
                tokenCall = ApiClient.getInstance().fetchHashedType0(path);
                prefix = AppConfigManager.getAvatarUrl() + "/";
                break;
        }
        // A cached path answers synchronously with the stored key, and the token call built above
        // is never sent.
        if (uploadedUrlCache.containsKey(path)) {
            callback.success(uploadedUrlCache.get(path));
            return;
        }
        tokenCall.enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                super.onResponse(call, response);
                Response resp = response.body();
                // A missing body counts as a plain denial.
                if (resp == null) {
                    callback.deny(false);
                    return;
                }
                handleUploadToken(resp, path, callback, prefix, needCheck);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                callback.deny(false);
            }
        });
    }

    private void handleUploadToken(Response resp, final String localPath, final UploadCallback callback, final String prefix, final boolean needCheck) {
        if (resp.isSuccess() && resp.data != null) {
            String token = resp.data.token;
            List<String> keys = resp.data.keys;
            File file = new File(localPath);
            UploadManager uploadManager = createUploadManager();
            // Only the first key from the token response is used. The null argument leaves the
            // upload options at their defaults.
            uploadManager.put(file, keys.get(0), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String filename = response.optString("key");
                        String url;
                        // The URL form follows the prefix: one containing avatar uses
                        // AvatarUrlBuilder, one containing photo uses ImageUrls, and any other is
                        // the prefix plus the key. This URL is only sent to the picture check.
                        if (prefix.contains("avatar")) {
                            url = AvatarUrlBuilder.getResizedUrl(filename, 0, 0);
                        } else if (prefix.contains("photo")) {
                            url = ImageUrls.getResizedUrl(filename, 0, 0);
                        } else {
                            url = prefix + filename;
                        }

                        // The check runs only when requested and when the key contains jpg, png or
                        // gif. In that case the cache is filled by the check's result handler
                        // instead.
                        if (needCheck && isImageFile(filename)) {
                            checkDirtyPicture(localPath, filename, url, callback);
                            return;
                        }
                        uploadedUrlCache.put(localPath, filename);
                        callback.success(filename);
                        return;
                    } else {
                        callback.deny(false);
                    }
                }
            }, null);
        } else if (resp.isDangerUser()) {
            ToastUtil.showText(resp.getMsg());
            callback.failByDangerUser(resp.getMsg());
        } else {
            ToastUtil.showText(resp.getMsg());
            callback.deny(false);
        }
    }

    @NonNull
    public static UploadManager createUploadManager() {
        Configuration config = new Configuration.Builder().build();
        config.zone = FixedZone.zone2;
        // With a stand-in backend set (the l99.backend setting), uploads go to it on this machine.
        String backend = System.getProperty(com.l99.api.ApiClient2.BACKEND_SETTING);
        if (!TextUtils.isEmpty(backend)) {
            config.zone = new FixedZone(new String[]{android.net.Uri.parse(backend).getEncodedAuthority()});
            config.useHttps = false;
        }
        return new UploadManager(config);
    }

    /**
     * This is a substring test, so a key such as a.jpg.tmp also counts as an image.
     */
    private boolean isImageFile(String filename) {
        return filename.contains("jpg") || filename.contains("png") || filename.contains("gif");
    }

    /**
     * If the check request itself fails, the upload is still reported as a success with the key,
     * but it is not cached and upload_sexAuth_fail is tracked.
     */
    public void checkDirtyPicture(final String localPath, final String key, String url, final UploadCallback callback) {
        Call<CheckDirtyPicInfo> dirtyCall = ApiClient.getInstance().checkDirtyPic(url);
        dirtyCall.enqueue(new BaseApiCallback<CheckDirtyPicInfo>() {
            @Override
            public void onResponse(Call<CheckDirtyPicInfo> call, retrofit2.Response<CheckDirtyPicInfo> response) {
                CheckDirtyPicInfo res = response.body();
                handleDirtyPicResult(localPath, res, callback, key);
            }

            @Override
            public void onFailure(Call<CheckDirtyPicInfo> call, Throwable t) {
                super.onFailure(call, t);
                callback.success(key);
                CommonUtils.trackEvent("upload_sexAuth_fail");
            }
        });
    }

    private void handleDirtyPicResult(final String localPath, final CheckDirtyPicInfo res, final UploadCallback callback, final String key) {
        // Only a code-0 response whose first file has label 0 calls deny(true), with nothing
        // cached. Any other label, a null body, a non-zero code or a null file list lets the
        // upload through and caches the key. upload_sexAuth_success is tracked whenever the check
        // answers, whatever the verdict.
        if (res != null && res.getCode() == 0 && res.getFileList() != null) {
            if (res.getFileList().get(0).getLabel() == 0) {
                callback.deny(true);
            } else {
                uploadedUrlCache.put(localPath, key);
                callback.success(key);
            }
        } else {
            uploadedUrlCache.put(localPath, key);
            callback.success(key);
        }
        CommonUtils.trackEvent("upload_sexAuth_success");
    }
}
