/*
 * Offers camera capture or an album pick, then either crops the image square with uCrop or returns
 * it uncropped through a PicAction.IAvatarPath callback. ignoreCrop picks the route. When it is
 * off, a single image is cropped and its path reported. When it is on, the camera path is reported
 * directly and the album opens SelectPhotosDir, whose list of paths goes to getPaths. The chained
 * setters must run before the dialog is shown, and of them only ignoreCrop is kept in saved state.
 * photoPath, built fresh on each click, serves as the camera output, the crop destination and the
 * reported path.
 */
package com.l99.dialog_frag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.text.ResUtils;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.prefs.IntentFactory;
import com.l99.ui.post.activity.selectphoto.SelectPhotosDir;
import com.l99.util.FileNameUtils;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class SelectUploadAvatarFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private String photoPath;
    PicAction.IAvatarPath avatarPathCallback;
    private boolean fromSource;
    private ArrayList<String> selectedPhotos;
    private boolean ignoreCrop;
    private boolean showTip;
    private ImageView tipsView;
    /**
     * Passed to the album picker as key_photo_max; defaults to 9.
     */
    private int maxPhotoCount = 9;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores only ignoreCrop; the other settings are not in the saved state.
        if (savedInstanceState != null)
            ignoreCrop = savedInstanceState.getBoolean("ignoreCrop", false);
        View layout = inflater.inflate(R.layout.view_dialog_upload_avatar, container, false);
        initViews(layout);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
        // If a video chat is running, the dialog closes right after starting and shows a busy
        // toast.
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showToast(getString(R.string.video_chat_busy));
            dismiss();
        }
    }

    public void setShowTip(boolean show) {
        showTip = show;
    }

    private void initViews(View layout) {
        tipsView = (ImageView) layout.findViewById(R.id.tips);
        layout.findViewById(R.id.take_photo).setOnClickListener(this);
        layout.findViewById(R.id.select_album).setOnClickListener(this);
        layout.findViewById(R.id.cancel).setOnClickListener(this);
        // The tip uses one image when gender is 0 and another otherwise; with no current user it
        // keeps the layout's default image but is still made visible.
        if (showTip) {
            NYXUser user = DoveboxApp.getInstance().getCurrentUser();
            if (user != null) {
                tipsView.setImageResource(user.gender == 0 ? R.drawable.image_bg_select_avatar_tip_w : R.drawable.image_bg_select_avatar_tip_m);
            }
            tipsView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tip's space in the layout, unlike GONE.
            tipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A new random path is built on every click, cancel included, so each capture and crop
        // writes to a fresh file.
        photoPath = buildPhotoPath();
        Intent intent;
        int requestCode;
        switch (v.getId()) {
            case R.id.cancel:
                dismissDialog();
                return;
            case R.id.take_photo:
                // Request codes 7 and 8 are matched again in onActivityResult.
                requestCode = 7;
                intent = IntentFactory.createCameraIntent(DoveboxApp.instance,
                            new File(photoPath), getString(R.string.provider));
                break;
            case R.id.select_album:
                requestCode = 8;
                if (ignoreCrop) {
                    intent = new Intent(getActivity(), SelectPhotosDir.class);
                    // key_from and picture_size are added only when fromSource is true and a
                    // selected list was set.
                    if (fromSource) intent.putExtra("key_from", 2);
                    if (selectedPhotos != null)
                        intent.putExtra("picture_size", selectedPhotos.size());
                    intent.putExtra("key_photo_max", maxPhotoCount);
                } else {
                    intent = IntentFactory.createPickImageIntent();
                }
                break;
            default:
                dismissDialog();
                return;
        }
        // Launched from the fragment, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ignoreCrop", ignoreCrop);
    }

    private void dismissDialog() {
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    // Both run for an album result. startCropFromIntent acts only when cropping
                    // and handleMultiPhotos only when ignoreCrop is on, so one of the two routes
                    // applies.
                    startCropFromIntent(data);
                    handleMultiPhotos(data);
                }
                break;

            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    // With ignoreCrop set, the camera file is reported unchanged and the dialog
                    // closes.
                    if (ignoreCrop) {
                        notifyAvatarPath();
                        dismissDialog();
                    } else if (photoPath == null) {
                        dismissDialog();
                    } else {
                        // Here the crop reads and writes the same photoPath file.
                        startCrop(Uri.fromFile(new File(photoPath)));
                    }
                }
                break;

            // crop result
            case UCrop.REQUEST_CROP:

                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    // The cropped output path replaces photoPath before it is reported.
                    photoPath = resultUri.getPath();
                    // With ignoreCrop set, a crop result is only dismissed, not reported.
                    if (!ignoreCrop) notifyAvatarPath();
                    dismissDialog();

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    Throwable cropError = UCrop.getError(data);
                    if (cropError != null && !TextUtils.isEmpty(cropError.getMessage()))
                        ToastUtil.showToast(cropError.getMessage());
                }
                break;
        }
    }

    private void notifyAvatarPath() {
        if (avatarPathCallback != null) {
            // The path is normalized and delivered only when a callback is set.
            normalizePath();
            avatarPathCallback.getPath(photoPath);
        }
    }

    private void normalizePath() {
        // Replaces each double slash with one, so "/a//b.jpg" becomes "/a/b.jpg".
        if (!TextUtils.isEmpty(photoPath) && photoPath.contains("//"))
            photoPath = photoPath.replace("//", "/");
    }

    private void handleMultiPhotos(Intent data) {
        if (avatarPathCallback != null && ignoreCrop) {
            if (data != null && data.getStringArrayListExtra("LocalPhoto") != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("LocalPhoto");
                avatarPathCallback.getPaths(selectedPhotos);
            }
        }
        // With ignoreCrop set, the dialog closes even when no list came back.
        if (ignoreCrop) dismissDialog();
    }

    private String buildPhotoPath() {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(DoveboxApp.getInstance().getPhotoDirPath());
        // Adds a separator only if the directory path lacks a trailing slash.
        if (!pathBuilder.toString().endsWith("/")) pathBuilder.append("/");
        pathBuilder.append(FileNameUtils.randomImageName());
        return pathBuilder.toString();
    }

    private void startCropFromIntent(Intent data) {
        // Skipped once the fragment has no activity.
        if (!isAttached()) return;
        try {
            // Exceptions while starting the crop, such as from a null data intent, are caught and
            // ignored, and the dialog stays open.
            if (!ignoreCrop) startCrop(data.getData());
        } catch (Exception ex) {
        }
    }

    private void startCrop(Uri srcUri) {
        if (!isAttached()) return;
        DoveboxApp application = DoveboxApp.getInstance();
        UCrop.Options option = new UCrop.Options();
        option.setHideBottomControls(false);
        option.setFreeStyleCropEnabled(true);
        option.setToolbarTitle("编辑图片");
        option.setToolbarColor(ResUtils.getColorById(R.color.title_select));
        option.setStatusBarColor(ResUtils.getColorById(R.color.title_select));
        // Crops to a 1:1 ratio; the result returns to this fragment as UCrop.REQUEST_CROP.
        UCrop.of(srcUri, Uri.fromFile(new File(photoPath)))
                .withAspectRatio(1.0F, 1.0F)
                .withOptions(option)
                .start(application, this);
    }

    private boolean isAttached() {
        // Counts as attached whenever getActivity returns a non-null activity.
        return getActivity() != null;
    }

    /**
     * Each setter returns this so calls can be chained before showing.
     */
    public SelectUploadAvatarFragment setSelectedPhotos(ArrayList<String> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
        return this;
    }

    public SelectUploadAvatarFragment setFromSource(boolean fromSource) {
        this.fromSource = fromSource;
        return this;
    }

    public SelectUploadAvatarFragment setAvatarPathCallback(PicAction.IAvatarPath avatarPathCallback) {
        this.avatarPathCallback = avatarPathCallback;
        return this;
    }

    public SelectUploadAvatarFragment setIgnoreCrop(boolean ignoreCrop) {
        this.ignoreCrop = ignoreCrop;
        return this;
    }

    public SelectUploadAvatarFragment setMaxPhotoCount(int max) {
        maxPhotoCount = max;
        return this;
    }
}
