/*
 * Shows a report screen where the user picks one reason, writes optional text and attaches up to
 * nine images, then submits from the header's confirm button. On submit, each attached image is
 * uploaded first, and only when every upload has succeeded is the report posted. The report goes
 * to one of two endpoints chosen by reportType, which is read from the launching intent. The
 * uploading flag and the header button label together block a second submission while a request is
 * in progress. initView must run before initData and initListener, because both use the adapters
 * it creates.
 */
package com.l99.tryst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.ui.photo.preview.ImagePreviewer;
import com.l99.ui.post.adapter.ImageGridAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSCommonReportAct extends CSBaseAct implements AdapterView.OnItemClickListener {
    private TextView reasonText;
    private EditText contentEdit;
    private GridView imageGrid;
    private RecyclerView reasonList;
    private ReportAdapter reasonAdapter;
    private TextView pictureReasonText;
    private ImageGridAdapter imageAdapter;
    /**
     * Holds the local image paths in display order. The grid's add cell sits just after the last
     * entry.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private List<TrystOption> reasonItems = new ArrayList<>();
    /**
     * Set to -1 until a reason is chosen, and submission is refused while it stays -1.
     */
    private int selectedReason = -1;
    private boolean uploading;
    private boolean uploadFailed;
    /**
     * Holds 1 or 4 once initData has run. Any other launch value is rewritten to 1.
     */
    private int reportType;
    private long accountId;
    private HeaderBackTopView header;
    private View.OnClickListener confirmListener;

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
        if (headerBackTopView != null) {
            header = headerBackTopView;
            headerBackTopView.setBackVisible(true);
            headerBackTopView.setTitle("填写举报理由");
            confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks while an upload or request is running, so the report cannot
                    // be sent twice.
                    if (!uploading) {
                        submitReport();
                    }
                }
            };
            headerBackTopView.setRightButton("确定", confirmListener);
        }
    }

    private void submitReport() {
        // A reason is required. The button stays enabled when none is chosen.
        if (selectedReason == -1) {
            ToastUtil.show("请选择举报类型");
            return;
        }
        updateSubmitButton(false);
        // One to nine images are uploaded first. With no images, or more than nine, the report is
        // sent at once.
        if (selectedPaths.size() > 0 && selectedPaths.size() <= 9) {
            uploadImages();
        } else {
            sendReport();
        }
    }

    /**
     * URLs are appended in the order their uploads succeed, which need not match the order of
     * selectedPaths.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    private List<String> pendingPaths = new ArrayList<>();

    private void uploadImages() {
        uploadFailed = false;
        pendingPaths.clear();
        uploadedUrls.clear();
        // The paths are copied into pendingPaths so that allUploaded compares against a fixed
        // count for this attempt.
        for (String s : selectedPaths) {
            pendingPaths.add(s);
        }
        for (int i = 0; i < pendingPaths.size(); i++) {
            String path = pendingPaths.get(i);
            // Every upload is started in this loop. The last success to arrive triggers sendReport
            // through allUploaded.
            ImageUploader.getInstance().uploadChatImageOptional(path,false, new ImageUploader.UploadCallback() {

                @Override
                public void success(String url) {
                    uploadedUrls.add(url);
                    if (allUploaded()) {
                        updateSubmitButton(true);
                        sendReport();
                    }
                }

                @Override
                public void deny(boolean fromServer) {
                    onUploadFailed();
                }

                @Override
                public void failByDangerUser(String msg) {
                    onUploadFailed();
                    CommonUtils.showBindPhoneDialog(msg, mFragmentManager);
                }
            });

            // The flag is only already set here if a failure callback ran before the upload call
            // returned. In that case no further uploads are started.
            if (uploadFailed) {
                ToastUtil.show("上传失败,请重新上传");
                updateSubmitButton(true);
                return;
            }
        }
    }

    /**
     * Only the first failure of an attempt shows the toast and re-enables the button. uploadImages
     * resets the flag for the next attempt.
     */
    private void onUploadFailed() {
        if (uploadFailed) return;
        uploadFailed = true;
        ToastUtil.show("上传失败,请重新上传");
        updateSubmitButton(true);
    }

    /**
     * Joins the uploaded URLs with commas. For [a, b, c] the steps give "a,", then "a,b,", then
     * "a,b,c". A single URL gives just that URL, and none gives an empty string.
     */
    private void sendReport() {
        String content = contentEdit.getText().toString();
        StringBuilder pictureBuilder = new StringBuilder();
        if (uploadedUrls.size() > 0) {
            for (int i = 0; i < uploadedUrls.size(); i++) {
                String temp ;
                if(i == uploadedUrls.size() - 1){
                    temp = uploadedUrls.get(i) ;
                }
                else{
                    pictureBuilder.append(uploadedUrls.get(i)) ;
                    temp = "," ;
                }
                pictureBuilder.append(temp);
            }
        }
        // Type 4 goes to reportGroup. Type 1 and any other value go to reportTrystUser.
        switch (reportType) {
            case 1:
                postReport(content, pictureBuilder);
                break;
            case 4:
                postDangerReport(content, pictureBuilder);
                break;
            default:
                postReport(content, pictureBuilder);
                break;
        }
    }

    private void postReport(String content, StringBuilder pictureBuilder) {
        ApiClient.getInstance().reportTrystUser(accountId, selectedReason, content, pictureBuilder.toString())
                .enqueue(new BaseApiCallback<SimpleResponse>() {
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        super.onResponse(call, response);
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        // A network failure only restores the button, so the user can submit
                        // again.
                        updateSubmitButton(true);
                    }
                });
    }

    private void postDangerReport(String content, StringBuilder pictureBuilder){
        ApiClient.getInstance().reportGroup(accountId, selectedReason, content, pictureBuilder.toString()).enqueue(new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                super.onResponse(call, response);
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                super.onFailure(call, t);
                updateSubmitButton(true);
            }
        });
    }

    /**
     * A null response or body re-enables the button and returns. Code 1000 closes the screen,
     * and any other code shows the server message.
     */
    private void handleResponse(Response<SimpleResponse> response) {
        updateSubmitButton(true);
        if (response == null || response.body() == null) return;
        SimpleResponse resp = response.body();
        int result = resp.getCode();
        if (result == ResponseCode.NYX_CODE_SUCCESS) {
            ToastUtil.show("举报成功");
            finish();
        } else {
            ToastUtil.show(resp.getMsg());
        }
    }

    /**
     * Both states keep the same click listener. The uploading flag set here is what makes the
     * listener ignore clicks. If there is no header, the flag is never changed.
     */
    private void updateSubmitButton(boolean enabled) {
        if (header == null) return;
        if (enabled) {
            uploading = false;
            header.setRightButton("确定", confirmListener);
        } else {
            uploading = true;
            header.setRightButton("上传中", confirmListener);
        }
    }

    /**
     * Uses >= rather than ==, so the check holds once the success count has caught up with the
     * pending count.
     */
    private boolean allUploaded() {
        return uploadedUrls.size() >= pendingPaths.size();
    }

    @Override
    protected void initView() {
        reasonList = (RecyclerView) findViewById(R.id.reportItems);
        // Reasons are laid out three per row.
        reasonList.setLayoutManager(new GridLayoutManager(this, 3));
        reasonAdapter = new ReportAdapter(this, reasonItems);
        reasonList.setAdapter(reasonAdapter);
        reasonText = (TextView) findViewById(R.id.report_reason);
        pictureReasonText = (TextView) findViewById(R.id.pisture_reason);
        contentEdit = (EditText) findViewById(R.id.post_content);
        imageGrid = (GridView) findViewById(R.id.post_img_grideview);
        imageAdapter = new ImageGridAdapter(this, selectedPaths);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
    }

    @Override
    protected void initListener() {
        reasonAdapter.setOnItemClickListener(new ReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= reasonItems.size()) return;
                // Marks only the tapped option as selected, so at most one reason is highlighted.
                for (int i = 0; i < reasonItems.size(); i++) {
                    if (position == i) {
                        reasonItems.get(i).setSelected(true);
                    } else {
                        reasonItems.get(i).setSelected(false);
                    }
                }
                // selectedReason holds the option's value code, not the list position. -1 means
                // nothing is chosen, and 0 is a valid value.
                selectedReason = reasonItems.get(position).getValue();
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        readIntent();
        switch (reportType){
            case 1:
                // The add methods also set reportType. An unknown launch type such as 7 becomes 1,
                // so sendReport later calls reportTrystUser.
                addPornReasons();
                break;
            case 4:
                addSpamReasons();
                break;
            default:
                addPornReasons();
                break ;
        }
        reasonAdapter.notifyDataSetChanged();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Missing extras leave accountId at 0 and reportType at 0. With 0, initData takes
                // the default branch.
                accountId = extras.getLong("account_id");
                reportType = extras.getInt("which_report_type");
            }
        }
    }

    private void addPornReasons() {
        // The second value of each option is the code sent as selectedReason.
        reasonItems.add(new TrystOption("未赴约", 1));
        reasonItems.add(new TrystOption("酒托、骗子", 2));
        reasonItems.add(new TrystOption("色情相关", 3));
        reasonItems.add(new TrystOption("其他", 0));
        reportType = 1;
    }

    private void addSpamReasons() {
        reasonItems.add(new TrystOption("淫秽色情", 2));
        reasonItems.add(new TrystOption("垃圾广告", 3));
        reasonItems.add(new TrystOption("抄袭内容", 6));
        reasonItems.add(new TrystOption("虚假谣言", 8));
        reasonItems.add(new TrystOption("其他", 0));
        reportType = 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tryst_report;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //选择图片
        if (i == selectedPaths.size() && selectedPaths.size() < 9) {
            pickImage();
        }
        //查看大图
        else if (i < 9 || i < 1) {
            PhotoesViewer.launch(this, i, 0, selectedPaths, true);
        }
    }

    private void pickImage() {
        PermissionHelper.runWithPermission(this, new Runnable() {
            @Override
            public void run() {
                SelectUploadAvatarFragment selectUploadAvatarFragment = (SelectUploadAvatarFragment) DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                // If the dialog fragment could not be shown, nothing is picked.
                if (selectUploadAvatarFragment == null) return;
                selectUploadAvatarFragment.setIgnoreCrop(true).setSelectedPhotos(selectedPaths).setAvatarPathCallback(new PicAction.IAvatarPath() {
                    @Override
                    public void getPath(final String path) {
                        // The single-path result is handled 50 ms later on the main thread. It
                        // shows a preview and goes through addPath's validity and duplicate
                        // checks.
                        MainThreadHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImagePreviewer.show(CSCommonReportAct.this, path, 0);
                                addPath(path);
                            }
                        }, 50);
                    }

                    @Override
                    public void getPaths(ArrayList<String> paths) {
                        if (paths == null) return;
                        if (paths.isEmpty()) return;
                        // A batch that would push the total past nine is rejected whole. For
                        // example, 7 selected plus 3 new is refused, and none of the 3 are added.
                        if (selectedPaths.size() + paths.size() > 9) {
                            ToastUtil.showResource(R.string.msg_photo_upto_limit);
                            return;
                        }
                        selectedPaths.addAll(paths);
                        refreshImageGrid();
                    }


                    @Override
                    public void stop() {

                    }
                });
            }
        });
    }

    /**
     * Skips invalid images and duplicates. At nine selected images, a new path is not added and
     * the limit message is shown.
     */
    private void addPath(String path) {
        if (!CommonUtils.checkImageValid(this, path)) {
            return;
        }

        if (!containsPath(path)) {
            if (selectedPaths.size() < 9) {
                selectedPaths.add(path);
                refreshImageGrid();
            } else if (selectedPaths.size() == 9) {
                ToastUtil.showResource(R.string.msg_photo_upto_limit);
            }
            if (selectedPaths.size() > 9) {
                ToastUtil.showResource(R.string.msg_photo_upto_limit);
                return;
            }
        } else {
            ToastUtil.showResource(R.string.publish_add_same_pic);
        }
    }

    /**
     * Below nine images the grid is refreshed. At nine or more, the add cell is switched off
     * instead.
     */
    private void refreshImageGrid() {
        if (selectedPaths.size() < 9) {
            imageAdapter.notifyDataSetChanged();
        } else {
            imageAdapter.setShowAddButton(false);
        }
    }

    /**
     * A plain linear scan with equals. Null entries are skipped and never match.
     */
    private boolean containsPath(String path) {
        boolean has = false;
        final int size = selectedPaths.size();
        for (int i = 0; i < size; i++) {
            if (selectedPaths.get(i) != null && selectedPaths.get(i).equals(path)) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned list replaces the current selection completely. A null list
                    // leaves the selection unchanged.
                    ArrayList<String> photoes = data.getStringArrayListExtra("photoes");
                    if (photoes == null) {
                        return;
                    }
                    selectedPaths.clear();
                    selectedPaths.addAll(photoes);
                    refreshImageGrid();
                }
                break;

        }
    }
}
