/*
 * Lets the user report an account, either in general with up to nine attached photos or, when the
 * intent's "report_type" is 1 or 2, about one picture given by id and path. getContainerView binds
 * the views first and then reads the intent extras, which hide the photo area for picture reports.
 * Photos are picked through SelectPhotosDir and merged in onActivityResult, and on publish
 * submitReport checks the text and then either sends at once or uploads each photo through
 * ImageUploader. Uploaded URLs are cached by local path in uploadedPaths, and once every photo in
 * the current attempt has a URL, their comma-joined list goes out with the report through
 * sendReport.
 */
package com.l99.ui.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.ui.post.adapter.ImageGridAdapter;
import com.l99.ui.post.activity.selectphoto.SelectPhotosDir;
import com.l99.ui.post.model.PhotoUploadItem;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PublishReportUser extends BaseAct implements
    View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText contentEdit;

    private TextView publishButton, reasonHint, pictureReason;

    private ImageGridAdapter photoAdapter;

    /**
     * Bound in the order report01, report02, report03, report05, report06, which the index table
     * in onClick depends on.
     */
    private TextView[] reportViews = new TextView[5];

    private String content;
    private long accountId;
    private int reportType = -1;
    /**
     * Turns true only on a successful report; onItemClick clears it again.
     */
    private boolean submitted = false;

    private RelativeLayout photoLayout;
    private GridView photoGrid;

    /**
     * Local paths of the attached photos; the adapter shows this same list, and onItemClick and
     * onActivityResult keep it at nine or fewer.
     */
    private ArrayList<String> photos = new ArrayList<String>();

    private int lastSubmittedType;
    private String lastSubmittedContent;

    /**
     * Read from the "report_type" extra: 1 and 2 select the picture-report endpoints, and any
     * other value, including the default -1, uses the general report with attached photos.
     */
    private int reportKind = -1;
    private long pictureId;
    /**
     * Comma-joined uploaded URLs, built by onImageUploaded and read by sendReport.
     */
    private String imageUrls;
    private String picturePath = "";

    @Override
    protected View getContainerView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_publish_report_user,
                null);
        // bindViews must run first, because loadIntentExtras writes to reasonHint, photoLayout and
        // pictureReason, which are null until bound.
        bindViews(view);
        loadIntentExtras();
        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView mViewHeaderBackTop) {
        mViewHeaderBackTop.setVisibility(View.GONE);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            accountId = intent.getLongExtra("account_id", -1);
            reportKind = intent.getIntExtra("report_type", -1);
            // For picture reports, the picture id and path come from the intent, the hint text and
            // colour are replaced, and the photo area and its label are hidden; INVISIBLE keeps
            // their layout space.
            if (reportKind == 1 || reportKind == 2) {
                pictureId = intent.getLongExtra("pictureId", 0);
                // A missing "picturePath" extra gives null, which replaces the field's empty
                // default.
                picturePath = intent.getStringExtra("picturePath");
                reasonHint.setText("\u5176\u4ed6\u8be6\u7ec6\u7406\u7531(\u9009\u586b)");
                reasonHint.setTextColor(ActivityCompat.getColor(
                    this, R.color.text_gray_color));
                photoLayout.setVisibility(View.INVISIBLE);
                pictureReason.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindViews(View view) {
        reasonHint = (TextView) view.findViewById(R.id.report_reason);
        pictureReason = (TextView) view.findViewById(R.id.pisture_reason);
        photoLayout = (RelativeLayout) view.findViewById(R.id.post_img_grideview_layout);
        reportViews[0] = (TextView) view.findViewById(R.id.report01);
        reportViews[1] = (TextView) view.findViewById(R.id.report02);
        reportViews[2] = (TextView) view.findViewById(R.id.report03);
        reportViews[3] = (TextView) view.findViewById(R.id.report05);
        reportViews[4] = (TextView) view.findViewById(R.id.report06);
        contentEdit = (EditText) view
                .findViewById(R.id.post_content);
        photoGrid = (GridView) view.findViewById(R.id.post_img_grideview);
        // The adapter gets this same list object, so later changes to photos appear after
        // notifyDataSetChanged.
        photoAdapter = new ImageGridAdapter(this, photos);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(this);
        for (int i = 0; i < reportViews.length; i++) {
            reportViews[i].setOnClickListener(this);
        }
        publishButton = (TextView) view.findViewById(R.id.publish);
        publishButton.setOnClickListener(this);
        view.findViewById(R.id.view_top_back).setOnClickListener(this);
        // A simulated tap on report01 sets reportType to 2 and highlights it.
        reportViews[0].performClick();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        int selectedIndex = 0;
        // report06 stores 1, report01 stores 2, report02 stores 3, report03 stores 8 and report05
        // stores 6; publish submits and returns before any repaint.
        switch (vid) {
            case R.id.view_top_back:
                finish();
                break;
            case R.id.report06:
                reportType = 1;
                break;
            case R.id.report01:
                reportType = 2;
                break;
            case R.id.report02:
                reportType = 3;
                break;
            case R.id.report03:
                reportType = 8;
                break;
            case R.id.report05:
                reportType = 6;
                break;
            case R.id.publish:
                submitReport();
                return;
        }
        // Maps the code back to a slot, e.g. 6 from report05 gives index 3, the slot bound to
        // report05.
        switch (reportType) {
            case 1:
                selectedIndex = 4;
                break;
            case 2:
                selectedIndex = 0;
                break;
            case 3:
                selectedIndex = 1;
                break;
            case 8:
                selectedIndex = 2;
                break;
            case 6:
                selectedIndex = 3;
                break;
        }
        for (int i = 0; i < reportViews.length; i++) {
            if (i == selectedIndex) {
                reportViews[i].setBackgroundColor(ActivityCompat.getColor(
                        this, R.color.bg_header));
                reportViews[i].setTextColor(ActivityCompat.getColor(
                        this, R.color.white));
            } else {
                reportViews[i].setBackgroundResource(R.drawable.border_report);
                reportViews[i].setTextColor(ActivityCompat.getColor(
                        this, R.color.header_title_color));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any grid tap clears submitted, so an otherwise identical report can be sent again.
        submitted = false;
        // The cell at position photos.size(), one past the last photo, opens the picker while
        // there are fewer than nine photos; e.g. with 3 photos, tapping position 3 starts
        // SelectPhotosDir with picture_size 3 under request code 8.
        if (position == photos.size() && photos.size() < 9) {
            Intent intent = new Intent();
            intent.putExtra("picture_size", photos.size());
            intent.setClass(this, SelectPhotosDir.class);
            startActivityForResult(intent, 8);
            overridePendingTransition(com.l99.R.anim.slide_in_from_right,
                    com.l99.R.anim.slide_out_to_left);
        } else {
            if (position >= 9 && position >= 1) {
                return;
            }
            // Any other tapped cell opens the photo viewer at that position over the shared list.
            PhotoesViewer.launch(this, position, 0, photos, true);
        }

    }

    private void submitReport() {
        // Trimming means surrounding whitespace counts neither toward the 100-character limit nor
        // against the duplicate check.
        content = "" + contentEdit.getText().toString().trim();
        String toastStr = "";
        if (reportType == -1) {
            toastStr = "";
        } else if (content.length() > 100) {
            toastStr = "";
        } else if (submitted && lastSubmittedContent.equals(content)
            && lastSubmittedType == reportType) {
            toastStr = "";
        } else {
            publishButton.setEnabled(false);
            // The button text is replaced while the request runs; onTextReportSuccess and
            // onReportFailure set it again.
            publishButton.setText("");
            lastSubmittedType = reportType;
            lastSubmittedContent = content;
            // Picture reports and reports with no photos skip the upload; otherwise each local
            // path becomes an upload item whose url is filled in later.
            if (reportKind == 1 || reportKind == 2 || photos.size() == 0) {
                // 发举报, 不用上传图片.
                sendReport();
            } else {// 上传图片.
                List<PhotoUploadItem> list = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    PhotoUploadItem option = new PhotoUploadItem();
                    option.localPath = photos.get(i);
                    list.add(option);
                }
                uploadImages(list);
            }
            // Returns so the toast below is shown only for rejected submissions.
            return;
        }
        ToastUtil.show(toastStr);
    }

    private void sendReport() {
        Call<Response> call;
        BaseApiCallback<Response> callback;
        // Kind 1 goes to reportTargetExtra and kind 2 to reportTargetMulti, both with the shared
        // callback; every other kind goes through reportTarget.
        if (reportKind == 1) {
            call = ApiClient.getInstance().reportTargetExtra(accountId, reportType, content,
                    reportKind, picturePath, pictureId, imageUrls);
            callback = createReportCallback();
        } else if (reportKind == 2) {
            call = ApiClient.getInstance().reportTargetMulti(accountId, reportType, content,
                    reportKind, picturePath, pictureId, imageUrls);
            callback = createReportCallback();
        } else {
            // With no photos, the picture path is sent in the image field; otherwise the
            // comma-joined uploaded URLs are sent.
            String imagePath = photos.size() == 0 ? picturePath : imageUrls;
            sendReportWithImage(imagePath);
            return;
        }
        call.enqueue(callback);
    }

    @NonNull
    private BaseApiCallback<Response> createReportCallback() {
        // Any response that reaches onResponse leads to onPhotoReportSuccess, while a failure only
        // shows a toast.
        return new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call,
                                   retrofit2.Response<Response> response) {
                onPhotoReportSuccess();
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtil.show("");
            }
        };
    }

    private void sendReportWithImage(final String imagePath) {
        // The general report sends the text, kind, picture path and id, plus the chosen image
        // field.
        ApiClient.getInstance().reportTarget(accountId, reportType, content,
                reportKind, picturePath, pictureId, imagePath)
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call,
                                           retrofit2.Response<Response> response) {
                        onTextReportSuccess();
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        super.onFailure(call, t);
                        onReportFailure();
                    }
                });
    }

    /**
     * 举报请求成功
     */
    private void onTextReportSuccess() {
        // Re-enables and relabels the button, marks the report as submitted, and closes the
        // screen.
        publishButton.setEnabled(true);
        publishButton.setText("");
        submitted = true;
        ToastUtil.show("");
        finish();
    }

    /**
     * 举报请求失败
     */
    private void onReportFailure() {
        // Shows a toast and restores the button so the user can retry.
        ToastUtil.show("");
        publishButton.setEnabled(true);
        publishButton.setText("");
    }

    private void onPhotoReportSuccess() {
        // Used by picture reports; marks the report as submitted and closes without touching the
        // button, since the screen goes away.
        submitted = true;
        ToastUtil.show("");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8:
                // Merge rules, e.g. with 6 photos: picking 4 makes 10, so only the limit message
                // is shown; picking 3 makes exactly 9, so they are added and the add cell is
                // hidden; picking 2 adds them and refreshes the grid.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    ArrayList<String> arrayList = bundle.getStringArrayList("LocalPhoto");
                    if (arrayList == null) {
                        return;
                    }
                    if (arrayList.isEmpty()) {
                        return;
                    } else if (photos.size() + arrayList.size() > 9) {
                        ToastUtil.showRes(R.string.msg_photo_upto_limit);
                    } else if (photos.size() + arrayList.size() == 9) {
                        photos.addAll(arrayList);
                        photoAdapter.setShowAddButton(false);
                    } else {
                        photos.addAll(arrayList);
                        photoAdapter.notifyDataSetChanged();
                    }
                }
                // falls through to the "photoes" handling below
            case 12:
                // Replaces the whole list with the "photoes" extra and refreshes the grid; a
                // missing extra leaves the list as it was.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> arrayList = data.getStringArrayListExtra("photoes");
                    if (arrayList == null) {
                        return;
                    }
                    photos.clear();
                    photos.addAll(arrayList);
                    photoAdapter.notifyDataSetChanged();
                }
            default:
                break;
        }
    }

    /**
     * Maps each local path to its uploaded URL and stays for the life of this screen, across
     * submit attempts.
     */
    private final HashMap<String, String> uploadedPaths = new HashMap<>();

    public void uploadImages(final List<PhotoUploadItem> list) {
        // Each item either completes at once from the cache or starts an upload, and each
        // completion calls onImageUploaded; only the completion that leaves no item without a URL
        // sends the report.
        for (int i = 0; i < list.size(); i++) {
            PhotoUploadItem option = list.get(i);
            boolean contains = uploadedPaths.containsKey(option.localPath);
            if (contains) {
                // an image uploaded by an earlier try counts as uploaded now, so a retry with all
                // of them done still sends the report
                onImageUploaded(uploadedPaths.get(option.localPath), list, option.localPath);
            } else {
                uploadImage(option.localPath, list);
            }
        }
    }

    private void uploadImage(final String imagePath, final List<PhotoUploadItem> list) {
        ImageUploader.getInstance().uploadChatImageOptional(imagePath, false,
                new ImageUploader.UploadCallback() {
                    @Override
                    public void success(final String url) {
                        // Caches the URL before handing it on, so a later attempt reuses it
                        // instead of uploading again.
                        uploadedPaths.put(imagePath, url);
                        onImageUploaded(url, list, imagePath);
                    }

                    @Override
                    public void failByDangerUser(String msg) {
                        // A danger-user rejection shows the bind-phone dialog with the server
                        // message, and no URL is recorded for that path.
                        CommonUtils.showBindPhoneDialog(msg, mFragmentManager);
                    }

                    @Override
                    public void deny(boolean forever) {

                    }
                });
    }

    private void onImageUploaded(String url, List<PhotoUploadItem> list, String imagePath) {
        // Because of the break, only the first item with a matching path gets the URL.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).localPath, imagePath)) {
                list.get(i).url = url;
                break;
            }
        }
        // E.g. for three photos with URLs u1, u2 and u3, the join below builds "u1,u2,u3" with no
        // trailing comma, and sendReport then uses it.
        if (allImagesUploaded(list)) {
            JsonArray jsonArray = new JsonArray();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("path", list.get(i).url);
                    jsonArray.add(jsonObject);
                }
            }
            // Reset before joining, so URLs from an earlier attempt do not carry over.
            imageUrls = "";
            for (int j = 0; j < list.size(); j++) {
                imageUrls += j == list.size() - 1 ? list.get(j).url : list.get(j).url + ",";
            }
            sendReport();
        }
    }

    /**
     * 判断 所有图片是否都已经上传完毕
     */
    private boolean allImagesUploaded(List<PhotoUploadItem> list) {
        // A null list counts as not uploaded, while an empty list passes because the loop finds no
        // missing URL.
        boolean allUploaded = true;
        if (list != null) {
            for (int k = 0; k < list.size(); k++) {
                if (TextUtils.isEmpty(list.get(k).url)) {
                    allUploaded = false;
                    break;
                }
            }
        } else {
            allUploaded = false;
        }
        return allUploaded;
    }

    @Override
    public void finish() {
        // Every close plays the same slide-in-from-left and slide-out-to-right animation pair.
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }
}
