/*
 * Runs as an IntentService with intent redelivery turned on. Each intent supplies a dashboard id,
 * an optional file list and a save-parameter list, and the save list is mutated in place before it
 * is posted. Outcomes reach a bound client through UploadBinder, whose notify methods pass the
 * current ids to the registered UploadCallback. The photo path chains asynchronous steps: a
 * token-and-key request, one storage upload per key, one screening call per photo once every key
 * is filled, then a submit. handleResult turns the submit response into success or failure.
 */
package com.l99.dovebox.common.httpclient.uploader;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.params.ParamPair;
import com.l99.bedutils.file.FileCopier;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.media.ChatUploader;
import com.l99.bedutils.media.ImageUploader;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.im_mqtt.actions.VideoAction;
import com.l99.im_mqtt.body.CheckDirtyPicInfo;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.prefs.SpHelper;
import com.l99.ui.post.model.PhotoItem;
import com.l99.widget.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Publishes a post in one of three ways. With no files, the save params go straight to submit. A
 * single .mp4 is sent with a cover frame. Any other file list is uploaded as photos, screened, and
 * then submitted. The screening slots and counts belong to each post; the ids told to the binder
 * are fields shared by every intent. The network callbacks finish after onHandleIntent has returned.
 */
public class Uploader extends BaseService {

    /**
     * Implemented by the binding client. onSuccess receives the post's id and the id the server
     * returned; onFailure receives the server response, or null when none was received.
     */
    public interface UploadCallback {
        void onSuccess(long dashboardId, long resultDashboardId);

        void onFailure(long dashboardId, Response response);
    }

    public class UploadBinder extends Binder {

        /**
         * Set by the bound client. While it is null, notifications are dropped.
         */
        private UploadCallback callback;

        public void setCallback(UploadCallback callback) {
            this.callback = callback;
        }

        public void notifyFailure(Response response) {
            if (callback != null) {
                callback.onFailure(dashboardId, response);
            }
        }

        public void notifyFinished() {
            if (callback != null) {
                callback.onSuccess(dashboardId, resultDashboardId);
            }
        }
    }

    /**
     * Defaults to 0 when the intent carries no dashboard_id extra.
     */
    private volatile long dashboardId;
    /**
     * Set from the submit response just before notifyFinished reads it.
     */
    private long resultDashboardId;
    /**
     * Rebuilt when screening finishes and added to the params under the photos name.
     */
    private JsonArray photosJson;
    /**
     * Storage keys from the media response. uploadFiles pairs key i with file i, one upload per
     * key.
     */
    private List<String> uploadKeys;
    /**
     * Compared against both the screening result code and the first file's label in
     * onPhotoChecked.
     */
    private final int baseCode = 0;
    Response lastResponse = null;

    private UploadBinder binder = new UploadBinder();

    public Uploader() {
        super("Uploader Service");
        // With redelivery on, an intent whose onHandleIntent did not return before the process was
        // killed is delivered again.
        setIntentRedelivery(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        dashboardId = intent.getLongExtra("dashboard_id", 0);
        // Later steps append video, upload and photo fields to this list before it is submitted.
        final List<ParamPair<?>> paramPairsSave = (List<ParamPair<?>>) intent
                .getSerializableExtra("com.l99.dovebox.business.uploader.params.photo.save");
        ArrayList<String> files = intent
                .getStringArrayListExtra("com.l99.dovebox.business.uploader.files");
        List<PhotoItem> photos = new ArrayList<PhotoItem>();
        if (files == null) {
            submitParams(paramPairsSave);
        } else {
            // The video path applies only when there is exactly one file and its name ends in
            // lowercase .mp4.
            final String sourceVideo = files.get(0);
            if (files.size() == 1 && sourceVideo.endsWith(".mp4")) {
                // A frame taken from the video is saved as a file and uploaded as the cover, with
                // the video passed alongside it.
                File videoImg = VideoAction.getVideoFirstPhoto(sourceVideo);
                ChatUploader.getInstance().uploadImageFile(videoImg.getAbsolutePath(), sourceVideo,
                        true, new ChatUploader.UploadCallback() {
                            @Override
                            public void deny() {

                            }

                            @Override
                            public void progress(double percent) {

                            }

                            @Override
                            public void success(String str, String videoFile) {
                                /* strip prefix */
                                String videoFilePrifix = PathUtil.getChatVideoPrefix();
                                // replace removes every occurrence of the prefix, not only the
                                // leading one. For example, prefix + "a.mp4" becomes "a.mp4".
                                if (videoFile.startsWith(videoFilePrifix)) {
                                    videoFile = videoFile.replace(videoFilePrifix, "");
                                }
                                String imgFilePrifix = PathUtil.getChatImgPrefix();
                                if (str.startsWith(imgFilePrifix)) {
                                    str = str.replace(imgFilePrifix, "");
                                }
                                addVideoParams(sourceVideo, str, videoFile, paramPairsSave);
                            }

                            @Override
                            public void failByDangerUser(String message) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(
                                        new NamedTimestamp(message, 0L));
                            }
                        });
            } else {
                for (int i = 0; i < files.size(); i++) {
                    // Each item starts with only a path. Its key, width and height are filled in
                    // after its upload completes.
                    PhotoItem p = new PhotoItem();
                    p.path = files.get(i);
                    photos.add(p);
                }
                uploadPhotos(photos, paramPairsSave);
            }
        }

    }

    private void addVideoParams(String filePath, String coverImg, String videoFile,
                                List<ParamPair<?>> paramPairsSave) {
        paramPairsSave.add(new ParamPair<String>("play_path", videoFile));
        long duration = FileCopier.getDuration(filePath);
        // The duration is divided by 1000 and truncated, so 65400 gives 65.
        paramPairsSave.add(new ParamPair<Integer>("duration", (int) (duration / 1000)));
        // The size is in whole KiB, truncated: 2,500,000 bytes gives 2441.
        paramPairsSave.add(new ParamPair<Long>("volume", new File(filePath).length() / 1024));
        paramPairsSave.add(new ParamPair<String>("play_icon", coverImg));
        submitParams(paramPairsSave);
    }

    private void submitParams(List<ParamPair<?>> params) {
        // Posts the params asynchronously. Every outcome ends in exactly one binder notification:
        // a null body or a network failure gives notifyFailure(null), and anything else goes to
        // handleResult.
        Call<Response> call = ApiClient.getInstance().postDovebox(params);
        call.enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                super.onResponse(call, response);
                Response resp = response.body();
                // A response with no body is reported as a null response.
                if (resp == null) {
                    binder.notifyFailure(null);
                    return;
                }
                handleResult(resp);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                binder.notifyFailure(null);
            }
        });
    }

    private void handleResult(final Response response) {
        // Success needs the success flag and a dashboard in the data. A successful response that
        // lacks a dashboard is reported as a failure carrying that response.
        if (response.isSuccess() && response.data != null && response.data.dashboard != null) {
            DoveboxApp app = DoveboxApp.getInstance();
            if (app.getCurrentUser() != null) {
                // The gender value is turned into a string and sent as the event parameter.
                final String gendor = "" + app.getCurrentUser().gender;
                CommonUtils.trackEventWithParam(gendor, "click_edit_publish");
            }
            app.sendBroadcast(new Intent("action_refill_level"));
            resultDashboardId = response.data.dashboard.dashboard_id;
            binder.notifyFinished();
            // The stored publish dump preference is removed only on success, after the client has
            // been notified.
            SpHelper.remove("com.l99.dovebox.app.PublisDump");
            SpHelper.commit();
        } else {
            binder.notifyFailure(response);
        }
    }

    /**
     * Returns true only when every item has a non-empty key. A null list gives false and an empty
     * list gives true.
     */
    private boolean allKeysPresent(List<PhotoItem> photos) {
        if (photos == null)
            return false;
        for (int i = 0; i < photos.size(); i++) {
            if (TextUtils.isEmpty(photos.get(i).key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned for every bind during this service's life.
        return binder;
    }

    private void uploadPhotos(final List<PhotoItem> photos,
                              final List<ParamPair<?>> params) {
        // call to fetch token and keys
        String path = photos.get(0).path;

        // Type "1" and the photo count go into the save params and are also sent with the media
        // request.
        params.add(new ParamPair<String>("type", "1"));
        params.add(new ParamPair<String>("num", photos.size() + ""));
        // The first photo's image type is sent for the whole batch.
        Call<Response> call = ApiClient.getInstance().fetchMedia("1",
                String.valueOf(getImageType(path)), String.valueOf(photos.size()));
        call.enqueue(new BaseApiCallback<Response>() {
            // Every HTTP response is handed to uploadFiles, including one with a null body, and
            // uploadFiles tells success from failure.
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // go on uploading the images
                uploadFiles(response.body(), photos, params);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                binder.notifyFailure(null);
            }
        });
    }

    private void uploadFiles(Response response, final List<PhotoItem> photos, final List<ParamPair<?>> params) {
        // Needs a successful response with data. The loop runs once per returned key, not once per
        // photo.
        if (response != null && response.isSuccess() && response.data != null) {
            String quniutoken = response.data.token;
            uploadKeys = response.data.keys;
            photosJson = null;
            for (int i = 0; i < uploadKeys.size(); i++) {

                File file = new File(photos.get(i).path);
                final String filePath = photos.get(i).path;
                // index is captured so each completion writes to its own PhotoItem.
                final int index = i;

                ImageUploader
                        .createUploadManager()
                        .put(file, uploadKeys.get(i), quniutoken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key,
                                                         ResponseInfo info, JSONObject response) {
                                        if (info.isOK()) {
                                            /*
                                             * add key to list
                                             */
                                            String k = response.optString("key");
                                            // optInt gives 0 when a size is missing, so the width
                                            // or height becomes "0".
                                            String width = "" + response.optInt("width");
                                            String height = "" + response.optInt("height");
                                            photos.get(index).key = k;
                                            photos.get(index).width = width;
                                            photos.get(index).height = height;
                                            // Screening starts when a completion finds every
                                            // photo's key filled.
                                            if (allKeysPresent(photos)) {
                                                // Slot i holds photo i if that photo is kept. Empty
                                                // slots are skipped later, so kept photos stay in
                                                // their original order.
                                                final PhotoItem[] uploadedPhotos = new PhotoItem[photos
                                                        .size()];
                                                params.add(new ParamPair<Boolean>(
                                                        "upload_flag", Boolean.valueOf(true)));
                                                // The MIME type is taken from the last photo's
                                                // extension.
                                                params.add(new ParamPair<String>(
                                                        "mime_type", "" + getImageType(photos
                                                        .get(photos.size() - 1).path)));
                                                if (photos.size() > 0) {
                                                    // Counts outstanding screening calls. Whichever
                                                    // callback brings it to 0 builds the photo list and
                                                    // submits. The slots and counts belong to this
                                                    // post, so another post's calls cannot change them.
                                                    final int[] pendingCount = {photos.size()};
                                                    final int[] uploadedCount = {0};

                                                    // One screening call per photo, on the backend base
                                                    // URL joined with the photo's key.
                                                    for (int i = 0; i < photos.size(); i++) {
                                                        final int index = i;
                                                        //检测 是否有敏感图片
                                                        Call<CheckDirtyPicInfo> call = ApiClient.getInstance()
                                                                .checkDirtyPic(com.l99.api.ApiClient2.backendOr("http://photo-cdn.example") + "/" + photos.get(i).key);
                                                        call.enqueue(new BaseApiCallback<CheckDirtyPicInfo>() {
                                                            @Override
                                                            public void onResponse(Call<CheckDirtyPicInfo> call, retrofit2.Response<CheckDirtyPicInfo> response) {
                                                                // onPhotoChecked treats a null body as a pass.
                                                                onPhotoChecked(response.body(), index, photos.get(index), photos.size(), params, uploadedPhotos, pendingCount, uploadedCount);
                                                            }

                                                            @Override
                                                            public void onFailure(Call<CheckDirtyPicInfo> call, Throwable t) {
                                                                super.onFailure(call, t);
                                                                // A failed screening call keeps the photo through
                                                                // onPhotoUploaded and tracks the failure.
                                                                onPhotoUploaded(index, photos.get(index), photos.size(), params, uploadedPhotos, pendingCount, uploadedCount);
                                                                CommonUtils.trackEvent("upload_sexAuth_fail");
                                                            }
                                                        });
                                                    }
                                                }
                                            }

                                        } else {
                                            // A failed file upload only shows a toast and tracks
                                            // the event. Screening never starts, so nothing is
                                            // submitted, and the binder is told of the failure.
                                            ToastUtil.show("上传失败");
                                            CommonUtils.trackEvent("upload_fail");
                                            binder.notifyFailure(null);
                                        }

                                    }
                                }, null);
            }
        } else if (response != null && response.isDangerUser()) {
            // This case is reported only by a toast and a NamedTimestamp event; the binder is not
            // notified.
            ToastUtil.show("发送失败");
            org.greenrobot.eventbus.EventBus
                    .getDefault()
                    .post(new NamedTimestamp(response.getMsg(),
                            0L));
            return;
        } else if (response != null) {
            // Other unsuccessful responses show the server message. A null response shows nothing.
            ToastUtil.show(response.getMsg());
        }
    }

    /**
     * Always keeps the photo and counts it. When it is the last pending call, it builds the photo
     * list and submits in the same way as onPhotoChecked.
     */
    private void onPhotoUploaded(int index, PhotoItem photoItem,
                                 final int totalPhotoCount,
                                 final List<ParamPair<?>> params, PhotoItem[] uploadedPhotos,
                                 int[] pendingCount, int[] uploadedCount) {
        --pendingCount[0];
        uploadedPhotos[index] = photoItem;
        uploadedCount[0]++;
        if (pendingCount[0] == 0) {
            // Fewer kept than sent means some photos were dropped. For example, 3 photos with 1
            // rejected gives 2 < 3, so a toast is posted 2 seconds later on the main thread.
            if (totalPhotoCount > uploadedCount[0]) {
                MainThreadHandler.getInstance().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.show("部分图片违反规则，已自动删除");

                    }
                }, 2000);
            }
            // Each kept photo becomes an object with path, w and h. The array is added to params
            // as a JSON string, and then the post is submitted.
            photosJson = new JsonArray();
            for (int i = 0; i < uploadedPhotos.length; i++) {
                if (uploadedPhotos[i] == null) {
                    continue;
                }
                JsonObject jo = new JsonObject();
                jo.addProperty("path", uploadedPhotos[i].key);
                jo.addProperty("w", uploadedPhotos[i].width);
                jo.addProperty("h", uploadedPhotos[i].height);
                photosJson.add(jo);
            }
            params.add(new ParamPair<String>("photos", photosJson
                    .toString()));
            submitParams(params);
        }
    }

    private void onPhotoChecked(CheckDirtyPicInfo result,
                                int index, PhotoItem photoItem,
                                final int totalPhotoCount,
                                final List<ParamPair<?>> params, PhotoItem[] uploadedPhotos,
                                int[] pendingCount, int[] uploadedCount) {
        // Because && binds tighter than ||, a photo is kept when the result is null, or when the
        // code equals 0 and the first file's label differs from 0. For example, code 0 with label
        // 1 keeps the photo, code 0 with label 0 drops it, and code 1 drops it.
        if (result == null || result.getCode() == baseCode
                && result.getFileList().get(0).getLabel() != baseCode) {
            uploadedPhotos[index] = photoItem;
            uploadedCount[0]++;
        }
        // Tracked for every response, whether the photo is kept or not.
        CommonUtils.trackEvent("upload_sexAuth_success");
        // Counting down after the keep decision means the last call sees the final uploadedCount.
        --pendingCount[0];
        if (pendingCount[0] == 0) {
            if (totalPhotoCount > uploadedCount[0]) {
                MainThreadHandler.getInstance().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.show("部分图片违反规则，已自动删除");

                    }
                }, 2000);
            }
            photosJson = new JsonArray();
            for (int i = 0; i < uploadedPhotos.length; i++) {
                if (uploadedPhotos[i] == null) {
                    continue;
                }
                JsonObject jo = new JsonObject();
                jo.addProperty("path", uploadedPhotos[i].key);
                jo.addProperty("w", uploadedPhotos[i].width);
                jo.addProperty("h", uploadedPhotos[i].height);
                photosJson.add(jo);
            }
            params.add(new ParamPair<String>("photos", photosJson
                    .toString()));
            submitParams(params);
        }
    }

    /**
     * Maps file names by extension: .jpg or .JPG gives 0, .png or .PNG gives 1, .gif or .GIF gives
     * 2. Anything else, such as photo.jpeg or photo.Jpg, falls back to 0, the same value as JPG.
     */
    private int getImageType(String path) {
        final int JPG = 0x00;
        final int PNG = 0x01;
        final int GIF = 0x02;
        File f = new File(path);
        if (f.getName().endsWith(".jpg") || f.getName().endsWith(".JPG")) {
            return JPG;
        } else if (f.getName().endsWith(".png") || f.getName().endsWith(".PNG")) {
            return PNG;
        } else if (f.getName().endsWith(".gif")) {
            return GIF;
        } else if (f.getName().endsWith(".GIF")) {
            return GIF;
        } else {
            return 0;
        }
    }
}
