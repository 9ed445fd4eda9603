/*
 * Screen where an anchor prepares a live broadcast by entering a title, choosing a cover picture
 * and picking the first (portrait) tab or the second tab, which adds an orientation radio group.
 * On creation it asks the server for existing live info. That reply either prefills the title and
 * cover, starts a separate sign-view check, or shows a protocol dialog. Pressing start validates
 * the inputs and shows a non-cancelable loading dialog. It then uploads a newly picked local
 * picture if there is one, which sets picUrl, and calls startLive, which creates the live on the
 * server and opens the streaming screen that matches the tab and orientation.
 */
package com.l99.live;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.design.widget.TabLayout;
import android.support.v13.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.LiveProtocolResponse;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.Logger;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.live.push.CSLiveShowStreamingActivity;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Response;

public class CSStartLiveAct extends BaseAct implements View.OnClickListener {

    /**
     * Prefix for the Logger lines written around the upload and start steps.
     */
    private String logTag = CSStartLiveAct.class.getSimpleName() + "==";
    TabLayout tabLayout;
    RadioGroup radioGroup;
    SimpleDraweeView picView;// 直播 配图
    View addPicIcon;
    TextView addPicText;
    RelativeLayout picLayout;
    EditTextWrapper titleInput;// 直播标题
    Button startButton;// 开启直播
    private TabLayout.Tab tabPortrait;
    private TabLayout.Tab tabLandscape;

    /**
     * Filled either from the server's live info in loadLiveInfo or from the upload callback;
     * startLive reads both fields when it builds the create request.
     */
    String title, picUrl;// 开启直播需要的参数
    /**
     * Handed to the picker as its list of already selected photos.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Created on each valid start click; the upload and create callbacks dismiss it, so it must
     * exist before either of them runs.
     */
    Dialog loadingDialog;

    @Override
    protected void setTitleTop(HeaderBackTopView topView) {
        topView.setTitle("");
        topView.setBackVisible(true);

    }

    @Override
    protected View getContainerView() {
        // Inflated without a parent; BaseAct receives the returned root.
        View contentView = LayoutInflater.from(this).
                inflate(R.layout.act_anchor_start_live, null);

        picLayout = (RelativeLayout) contentView.findViewById(R.id.rl_pic);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
        picLayout.setOnClickListener(this);
        picView = (SimpleDraweeView) contentView.findViewById(R.id.iv_pic_load);
        addPicIcon = contentView.findViewById(R.id.iv_add_pic);
        addPicText = (TextView) contentView.findViewById(R.id.tv_add_pic);
        titleInput = (EditTextWrapper) contentView.findViewById(com.l99.R.id.title);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        titleInput.getEditTextView().setHintTextColor(loadColor(R.color.text_gray_color));
        titleInput.getEditTextView().setTextColor(loadColor(R.color.white));
        titleInput.getEditTextView().setTextSize(16);
        titleInput.getEditTextView().setHint("");
        titleInput.getEditTextView().setGravity(Gravity.CENTER);
        // Restyles the start button on every text change: a title that is blank after trimming
        // gets the grey style, anything else gets the pink background with white text. This is
        // only visual; onClick does its own checks.
        com.jakewharton.rxbinding2.widget.RxTextView.afterTextChangeEvents(titleInput.getEditTextView())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent change) throws Exception {
                        if (TextUtils.isEmpty(change.editable().toString().trim())) {
                            startButton.setBackgroundResource(R.drawable.shape_bg_f8f8f8_corner20);
                            startButton.setTextColor(loadColor(R.color.text_gray_color));
                        } else {
                            startButton.setBackgroundResource(R.drawable.shape_bg_ff929f_corner22);
                            startButton.setTextColor(loadColor(R.color.white));
                        }
                    }
                });
        startButton = (Button) contentView.findViewById(R.id.start_live);

        // The cover image and its surrounding layout both route to onClick, which opens the picker
        // for either.
        picView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // The request is only queued here; its callback runs later on the main thread, after the
        // tabs below have been built.
        loadLiveInfo();
        // Tab position 0 is portrait and position 1 is the second mode; onClick and startLive both
        // branch on these positions.
        tabPortrait = tabLayout.newTab();
        tabPortrait.setText("");
        tabLandscape = tabLayout.newTab();
        tabLandscape.setText("");
        tabLayout.addTab(tabPortrait);
        tabLayout.addTab(tabLandscape);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Hidden at first because the first tab added to a TabLayout is selected by default, and
        // the radio group only belongs to the second tab.
        radioGroup.setVisibility(View.GONE);
        tabLayout.setTabTextColors(ActivityCompat.getColor(DoveboxApp.appContext, R.color.text_dark_gray),
                loadColor(R.color.common_comment_name));
        tabLayout.setSelectedTabIndicatorColor(loadColor(R.color.common_comment_name));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the second tab shows the orientation choice; switching back to the first
                // tab hides it but keeps its checked button.
                radioGroup.setVisibility(tab == tabPortrait ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return contentView;
    }

    /**
     * Resolves a colour resource through the application context rather than this activity.
     */
    private int loadColor(@ColorRes int resId) {
        return ActivityCompat.getColor(DoveboxApp.appContext, resId);
    }

    // 获取开播信息
    private void loadLiveInfo() {
        ApiClient.getInstance().fetchLiveInfo()
                .enqueue(new BaseApiCallback<LiveInfoResponse>() {
                    @Override
                    public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                        super.onResponse(call, response);
                        LiveInfoResponse infoResponse = response.body();
                        // A reply without a body, for example from a non-2xx response, is dropped
                        // silently.
                        if (infoResponse == null) {
                            return;
                        }
                        if (infoResponse.isSuccess()) {
                            String msg;
                            // When the server's live record already has a sign, nothing is
                            // prefilled and only a toast is shown.
                            if (infoResponse.data != null && infoResponse.data.live != null
                                    && infoResponse.data.live.sign != null) {
                                msg = "";
                            } else {
                                // Code 49009 triggers a second request. If that succeeds, the note
                                // screen opens with a slide transition. Code 49016 shows the
                                // server message in a single-OK dialog, and any other code toasts
                                // it. The return skips the prefill below.
                                if (infoResponse.getCode() == 49009) {
                                    ApiClient.getInstance().fetchLiveSignView()
                                            .enqueue(new BaseApiCallback<SimpleResponse>() {
                                                @Override
                                                public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                                    super.onResponse(call, response);
                                                    SimpleResponse simpleResponse = response.body();
                                                    if (simpleResponse == null) {
                                                        return;
                                                    }
                                                    if (simpleResponse.isSuccess()) {
                                                        ActivityNav.startActivity(CSStartLiveAct.this, CSLiveNoteAct.class,
                                                                com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                                                    } else if (simpleResponse.getCode() == 49016) {
                                                        DialogHelper.showSingleOkDialog(CSStartLiveAct.this, simpleResponse.getMsg());
                                                    } else {
                                                        ToastUtil.showText(simpleResponse.getMsg());
                                                    }
                                                }
                                            });
                                    return;
                                }
                                // Any code other than 49004 that still carries a live record
                                // prefills the form; 49004 or a missing record falls through to
                                // the toast at the end.
                                if (infoResponse.getCode() != 49004 && infoResponse.data != null && infoResponse.data.live != null) {
                                    title = infoResponse.data.live.title;
                                    picUrl = infoResponse.data.live.image;
                                    // The title is copied into the input, and the cover is shown
                                    // from the photo base URL plus "/" plus the image name. Both
                                    // happen only when the title is non-empty.
                                    if (!StringUtils.isEmpty(title)) {
                                        titleInput.getEditTextView().setText(title);
                                        ImageLoader.displayImageOrGif(picView,
                                                AppConfigManager.getPhotoUrl() + "/" + infoResponse.data.live.image);
                                    }
                                    // A stored image keeps picUrl set, so start can skip the
                                    // upload. Without one, the protocol dialog opens and the
                                    // add-picture placeholder replaces the cover view.
                                    if (!StringUtils.isEmpty(infoResponse.data.live.image)) {
                                        picUrl = infoResponse.data.live.image;
                                    } else {
                                        // The dialog must be assigned before loadProtocol runs,
                                        // because that callback only fills a dialog that is
                                        // non-null and still showing.
                                        protocolDialog = new LiveNoteDialog(CSStartLiveAct.this, R.style.title_message_dialog);
                                        protocolDialog.show();
                                        loadProtocol();
                                        addPicText.setVisibility(View.VISIBLE);
                                        addPicIcon.setVisibility(View.VISIBLE);
                                        picView.setVisibility(View.GONE);
                                    }
                                    return;
                                }
                                msg = "";
                            }
                            ToastUtil.showText(msg);
                        }

                    }
                });
    }

    /**
     * Set in loadLiveInfo; read by loadProtocol's callback.
     */
    private LiveNoteDialog protocolDialog;

    /**
     * Fetches the protocol text and puts it into the dialog. If the user has already closed the
     * dialog when the reply arrives, the text is discarded.
     */
    private void loadProtocol() {
        ApiClient.getInstance().fetchLiveProtocol().enqueue(new BaseApiCallback<LiveProtocolResponse>() {
            @Override
            public void onResponse(Call<LiveProtocolResponse> call, Response<LiveProtocolResponse> response) {
                if (response != null && response.isSuccessful() && response.body() != null && response.body().data != null) {
                    String protocolText = response.body().data.protocol;
                    if (protocolDialog != null && protocolDialog.isShowing()) {
                        protocolDialog.setProtocolText(protocolText);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pic_load:
            case R.id.rl_pic:
                pickPicture();
                break;
            case R.id.start_live:
                // Starting is refused while a video chat service is running, so the two never
                // compete for the camera screen.
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.showTextRes(R.string.video_chat_busy);
                    return;
                }
                // The second tab needs Android 5.0 (API 21) or newer; older devices get a toast
                // and nothing starts.
                if (tabLayout.getSelectedTabPosition() == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ToastUtil.showText("");
                } else if (StringUtils.isEmpty(picPath) && StringUtils.isEmpty(picUrl)) {
                    ToastUtil.showText("");
                } else if (titleInput.getText().toString().trim().equals("")) {
                    ToastUtil.showText("");
                } else {
                    title = titleInput.getText().toString();
                    // Titles longer than 10 characters are rejected. For example, "abcdefghijk"
                    // has 11 characters and only gets a toast. The stored title keeps its
                    // surrounding spaces because only the emptiness check trims.
                    if (title.length() <= 10) {
                        Logger.info(logTag, "getToken");
                        // Shown before any asynchronous work starts, and made non-cancelable so
                        // the user cannot leave it while the upload or create request is pending.
                        loadingDialog = DialogHelper.showLoadingDialog((Context) this, "正在开通直播...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // A newly picked local picture takes precedence over the server's image:
                        // it is uploaded, and its URL replaces picUrl in the upload callback. Only
                        // the branch that reuses the server URL records the click event here.
                        if (!StringUtils.isEmpty(picPath)) {
                            uploadPicture(picPath);
                        } else if (!StringUtils.isEmpty(picUrl)) {
                            CommonUtils.trackEvent("vStartLiveP_startBtn_click");
                            startLive();
                        } else {
                            uploadPicture(picPath);
                        }
                    } else
                        ToastUtil.showText("");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs after the permission request and opens the picker fragment with cropping skipped and at
     * most one photo. Both result callbacks end in showPicture; a multi-path result uses only its
     * first entry.
     */
    private void pickPicture() {
        PermissionHelper.requestAndRun(this, new Runnable() {
            @Override
            public void run() {
                DialogFragment dialogFragment = DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                // Nothing happens if the helper returns no fragment.
                if (dialogFragment == null) return;
                SelectUploadAvatarFragment selectUploadAvatarFragment = (SelectUploadAvatarFragment) dialogFragment;

                PicAction.IAvatarPath mIAvatarPath = new PicAction.IAvatarPath() {
                    @Override
                    public void getPath(String path) {
                        showPicture(path);
                    }

                    @Override
                    public void getPaths(ArrayList<String> paths) {
                        if (paths == null || paths.isEmpty()) return;
                        showPicture(paths.get(0));
                    }

                    @Override
                    public void stop() {
                    }
                };
                selectUploadAvatarFragment.setIgnoreCrop(true)
                        .setMaxPhotoCount(1).setSelectedPhotos(selectedPaths).setAvatarPathCallback(mIAvatarPath);
            }
        });
    }

    /**
     * Only a path that points to an existing file replaces the placeholder with the preview and
     * sets picPath; a missing file leaves the previous picture and picPath unchanged.
     */
    private void showPicture(String path) {
        String pathPrefix = "";
        String originPath = pathPrefix + path;
        if (new File(path).exists()) {
            addPicText.setVisibility(View.GONE);
            addPicIcon.setVisibility(View.GONE);
            picView.setVisibility(View.VISIBLE);
            ImageLoader.displayUri(picView, originPath);
            picPath = path;
        }
    }

    /**
     * Local file path of the picked cover; onClick checks it before picUrl, so a new pick always
     * leads to an upload.
     */
    private String picPath;

    /**
     * On success the uploaded URL becomes picUrl, and startLive continues with the loading dialog
     * still showing. The deny and danger-user callbacks close the dialog and stop, showing either
     * a toast or the bind-phone dialog.
     */
    private void uploadPicture(final String path) {
        ImageUploader.getInstance().uploadChatImage(path, new ImageUploader.UploadCallback() {

            @Override
            public void success(String url) {
                Logger.info(logTag, "getToken success");
                picUrl = url;
                startLive();
            }

            @Override
            public void deny(boolean isAllow) {
                Logger.info(logTag, "getToken deny");
                loadingDialog.dismiss();
                ToastUtil.showTextRes(R.string.picture_dont_allowed);
            }

            @Override
            public void failByDangerUser(String str) {
                loadingDialog.dismiss();
                CommonUtils.showBindPhoneDialog(str, mFragmentManager);
            }
        });
    }

    /**
     * The create request runs only after the permission helper invokes the runnable; the loading
     * dialog is passed to that helper as well.
     */
    private void startLive() {
        PermissionHelper.requestAndRunWithDialog(this, new Runnable() {
            @Override
            public void run() {
                // Copies the fields into final locals so the request and its callback use the
                // values from the moment the request was sent.
                final String title = CSStartLiveAct.this.title;
                final String picUrl = CSStartLiveAct.this.picUrl;
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                final int selectedTabPosition = tabLayout.getSelectedTabPosition();
                // Landscape is true only on the second tab with the land button checked. On the
                // first tab a checked land button is ignored. For example, position 0 with land
                // checked sends 0 for the orientation.
                final boolean isLandscape = checkedRadioButtonId == R.id.btn_land && selectedTabPosition == 1;
                // 最后一个参数：1 横屏，0 竖屏
                ApiClient.getInstance().createLive(title, picUrl, selectedTabPosition, isLandscape ? 1 : 0)
                        .enqueue(new BaseApiCallback<LiveInfoResponse>() {
                            @Override
                            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                                super.onResponse(call, response);
                                LiveInfoResponse infoResponse = response.body();
                                // A missing body only closes the dialog, without a message.
                                if (infoResponse == null) {
                                    loadingDialog.dismiss();
                                    return;
                                }
                                String failed;
                                if (infoResponse.isSuccess()) {
                                    try {
                                        // After saving the info, the target screen is chosen. Tab
                                        // 0 opens the streaming activity. Tab 1 in portrait opens
                                        // the same activity with isGameLive set. Tab 1 in
                                        // landscape opens GameLiveAnchorActivity. Each receives
                                        // the live record under "stream_json_str".
                                        LiveNavigator.saveLiveInfo(infoResponse, true);
                                        if (selectedTabPosition == 0) {
                                            Intent intent = new Intent(CSStartLiveAct.this, CSLiveShowStreamingActivity.class);
                                            intent.putExtra("stream_json_str", infoResponse.data.live);
                                            startActivity(intent);
                                        } else {
                                            if (!isLandscape) {
                                                Intent intent = new Intent(CSStartLiveAct.this, CSLiveShowStreamingActivity.class);
                                                intent.putExtra("stream_json_str", infoResponse.data.live);
                                                intent.putExtra("isGameLive", true);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(CSStartLiveAct.this, GameLiveAnchorActivity.class);
                                                intent.putExtra("stream_json_str", infoResponse.data.live);
                                                startActivity(intent);
                                            }
                                        }
                                        // This screen finishes after the hand-off; the return
                                        // skips the failure toast below.
                                        overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                                        finish();
                                        loadingDialog.dismiss();
                                        return;
                                    } catch (Exception e) {
                                        failed = infoResponse.getMessage();
                                    }
                                } else {
                                    failed = infoResponse.getMessage();
                                }
                                ToastUtil.showText(failed);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(Call<LiveInfoResponse> call, Throwable t) {
                                super.onFailure(call, t);
                                loadingDialog.dismiss();
                            }
                        });
            }
        }, loadingDialog);
    }
}
