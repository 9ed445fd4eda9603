/*
 * Collects one photo and submits the certification. Tapping the picture opens a picker dialog
 * whose callback stores the local path and previews the image. The submit button uploads that
 * file, and only the URL returned by the upload is sent to saveLiveSign, along with four extras
 * from the launching intent. The submit button and the loading dialog are shared state: submitting
 * disables the button and shows the dialog. Each outcome either finishes the screen or goes
 * through fail, which hides the dialog and enables the button again.
 */
package com.l99.live;

import android.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.LoadingDialogFragment;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The last step of the live certification: a photo of the applicant holding the identity card.
 * The photo is uploaded, then the name, phone, identity number and code of CSLiveUploadInfoAct are
 * sent with it; on success the result 1000 closes both screens.
 */
public class CSLiveUploadIdentityPicAct extends BaseAct implements View.OnClickListener {

    private SimpleDraweeView picView;
    private Button submitButton;
    /**
     * Plain file path from the picker, with no scheme. It stays empty until a photo is chosen, and
     * each new choice replaces it.
     */
    private String localPath;
    /**
     * Loading dialog while an upload or submit is in flight, and null otherwise, so hideLoading
     * can safely run more than once.
     */
    private DialogFragment loading;

    @Override
    protected View getContainerView() {
        View root = LayoutInflater.from(this).inflate(R.layout.act_live_upload_identity_pic, null);
        picView = (SimpleDraweeView) root.findViewById(R.id.iv_pic_load);
        picView.setOnClickListener(this);
        submitButton = (Button) root.findViewById(R.id.btn_next);
        submitButton.setOnClickListener(this);
        return root;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle("身份认证");
        headerBackTopView.setBackVisible(true);
    }

    @Override
    public void onClick(View v) {
        if (v == picView) {
            DialogFragment dialog = DialogFragmentHelper.showFragment(getFragmentManager(), SelectUploadAvatarFragment.class);
            // showFragment may return null; then no callback is wired and the tap does nothing.
            if (dialog != null) {
                ((SelectUploadAvatarFragment) dialog).setAvatarPathCallback(new PicAction.IAvatarPath() {
                    @Override
                    public void getPath(String path) {
                        localPath = path;
                        // The picker gives a bare path, so the file scheme is prepended to make a
                        // URI the image view can load.
                        picView.setImageURI("file://" + path);
                    }

                    @Override
                    public void stop() {
                    }

                    @Override
                    public void getPaths(ArrayList<String> paths) {
                        // From a multi-pick only the first path is used. A null or empty list
                        // leaves the current photo as it is.
                        if (paths != null && !paths.isEmpty()) getPath(paths.get(0));
                    }
                });
            }
        } else if (v == submitButton) {
            // With no chosen photo nothing is uploaded, and a toast asks for one.
            if (TextUtils.isEmpty(localPath)) {
                ToastUtil.show("请上传手持身份证照片");
                return;
            }
            // Disabled before the upload so a second tap can't start a second upload and submit.
            // fail enables it again.
            submitButton.setEnabled(false);
            loading = DialogFragmentHelper.showFragment(getFragmentManager(), LoadingDialogFragment.class);
            ImageUploader.getInstance().uploadImage(localPath, new ImageUploader.UploadCallback() {
                @Override
                public void success(String url) {
                    // The form is sent only after the image upload succeeds, carrying the returned
                    // URL rather than the local file.
                    submit(url);
                }

                @Override
                public void deny(boolean isBlack) {
                    fail("图片上传失败");
                }

                @Override
                public void failByDangerUser(String message) {
                    fail(message);
                }
            });
        }
    }

    private void hideLoading() {
        if (loading != null) {
            // Dismisses with state loss allowed because the reply may land after the activity has
            // saved its state. Clearing the field makes a second call a no-op.
            loading.dismissAllowingStateLoss();
            loading = null;
        }
    }

    private void fail(String message) {
        hideLoading();
        ToastUtil.show(message);
        submitButton.setEnabled(true);
    }

    private void submit(String photoPath) {
        // The name, phone, identity number and code come from the launching intent under these
        // keys. A missing extra is passed on as null.
        ApiClient.getInstance().saveLiveSign(getIntent().getStringExtra("key_name"),
                getIntent().getStringExtra("key_phone_num"), getIntent().getStringExtra("key_identity_num"),
                getIntent().getStringExtra("key_verify_code"), photoPath)
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        Response body = response.body();
                        // Success needs both a body and its success flag. Otherwise fail shows the
                        // server's message, or a fixed text when no body came back.
                        if (body != null && body.isSuccess()) {
                            hideLoading();
                            ToastUtil.show("资料已提交，请耐心等待审核");
                            setResult(1000);
                            finish();
                        } else {
                            fail(body != null ? body.getMsg() : "提交失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // The base callback runs first. Then the dialog is hidden and the button
                        // restored, so the user can retry.
                        super.onFailure(call, t);
                        fail("提交失败");
                    }
                });
    }
}
