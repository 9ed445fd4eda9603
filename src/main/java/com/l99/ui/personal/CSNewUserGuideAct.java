/*
 * Runs a new-user guide as a centered, dialog-sized activity that walks through numbered steps
 * held in `step`. The steps are radio-button personal info, then tag checkboxes, then an optional
 * avatar upload, then a closing screen. The operate button's click does the network call for the
 * current step, and only a successful response advances the step; each advance re-renders the
 * content area. Tag categories and the shuffled tag list are built on TaskExecutor threads under
 * their own locks. GuideHandler then applies them to the checkboxes on the main thread, reads the
 * five category selection maps, and sets which boxes are clickable.
 */
package com.l99.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXSpaceResponse;
import com.l99.api.nyx.data.PhotoAvatarResponse;
import com.l99.api.nyx.data.UserPhotoAvatar;
import com.l99.api.nyx.data.UserTagResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CSNewUserGuideAct extends CSBaseAct implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Stays 0 until showStepOne runs; values 1 to 4 choose both the inflated content and what the
     * operate button does, and any other value makes onClick and reportStepChoice do nothing.
     */
    private int step = 0;

    private View closeButton;
    private TextView operateButton;

    private TextView firstStepView;
    private TextView secondStepView;
    private TextView thirdStepView;

    private ContentLoadingProgressBar progressBar;

    private ViewGroup headerView;
    private ViewGroup contentView;

    private LayoutInflater inflater;

    /****
     * first step **
     ***/
    private int firstChoice;
    /**
     * firstChoice is the checked button's position in the first group, while these two hold the
     * checked buttons' text from the second and third groups.
     */
    private String secondChoice;
    private String thirdChoice;
    /**
     * Each flag is set once its radio group reports a change, and nothing shown clears it, so the
     * operate button unlocks after all three groups are touched.
     */
    private boolean firstStepDone;
    private boolean secondStepDone;
    private boolean thirdStepDone;
    private RadioGroup firstRadioGroup;
    private RadioGroup secondRadioGroup;
    private RadioGroup thirdRadioGroup;

    /*********
     * second step
     *******/
    private UserTagResponse tagResponse; // 当前标签的分类
    /**
     * Maps a tag type to its tags, split from the server's slash-separated contents; a non-empty
     * map makes loadTags skip the network call.
     */
    private Map<String, List<String>> tagCategories = new LinkedHashMap<>();
    /**
     * Each of the five maps uses the tag text as key with a placeholder value "1"; insertion order
     * is kept, so the uploaded string lists tags in the order they were checked.
     */
    private Map<String, String> temperamentSelections = new LinkedHashMap<>();
    private Map<String, String> sportSelections = new LinkedHashMap<>();
    private Map<String, String> singerSelections = new LinkedHashMap<>();
    private Map<String, String> musicSelections = new LinkedHashMap<>();
    private Map<String, String> foodSelections = new LinkedHashMap<>();
    /**
     * Rebuilt on every render of the tag step with exactly ten boxes; box i shows
     * shuffledTags.get(i) when the handler fills them.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Written on a TaskExecutor thread and read by GuideHandler on the main thread, with both
     * sides synchronizing on this same list.
     */
    private List<String> shuffledTags = new ArrayList<>();
    /**
     * True only while GuideHandler calls setChecked, so the resulting callbacks do not add or
     * remove selections.
     */
    private boolean updatingCheckBoxes;


    /*****
     * third step ****
     **/
    private SimpleDraweeView avatarView;
    private View uploadButton;
    /**
     * Set by the avatar picker callback; while it is null or empty the avatar step's operate click
     * uploads nothing.
     */
    private String avatarPath;


    // 屏幕宽度
    private int screenWidth;
    // when true the avatar step is skipped and the guide shows two steps
    private boolean isFullFlow;

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, and it keeps only a weak reference to it.
     */
    private GuideHandler handler = new GuideHandler(this);

    public static void start(Context context) {
        Intent intent = new Intent(context, CSNewUserGuideAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        inflater = getLayoutInflater();
        // Sizes the window before any view lookups; see configureWindow for the proportions.
        configureWindow();
        closeButton = findViewById(R.id.btn_close);
        operateButton = (TextView) findViewById(R.id.operate);
        firstStepView = (TextView) findViewById(R.id.first_step);
        secondStepView = (TextView) findViewById(R.id.second_step);
        thirdStepView = (TextView) findViewById(R.id.third_step);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progress);
        headerView = (ViewGroup) findViewById(R.id.header);
        contentView = (ViewGroup) findViewById(R.id.content);
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBarView) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_new_user_guide;
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // isFullFlow must be set before adjustStepMargins and showStepOne, because both read it.
        // loadTags starts here so categories are likely present by the time the tag step needs
        // them.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        isFullFlow = true;
        adjustStepMargins();
        showStepOne();
        loadTags();
    }

    private void adjustStepMargins() {
        if (isFullFlow) {
            //left,top,right,bottom
            int margin = screenWidth / 6;
            FrameLayout.LayoutParams firstParams = (FrameLayout.LayoutParams) firstStepView.getLayoutParams();
            firstParams.setMargins(margin, 0, 0, 0);
            firstStepView.setLayoutParams(firstParams);

            secondStepView.setVisibility(View.GONE);

            FrameLayout.LayoutParams thirdParams = (FrameLayout.LayoutParams) thirdStepView.getLayoutParams();
            thirdParams.setMargins(0, 0, margin, 0);
            thirdStepView.setLayoutParams(thirdParams);
            thirdStepView.setText("2");
        }
    }

    @Override
    public void onClick(View v) {
        // The close button reports the current step and finishes without submitting anything. The
        // operate button dispatches on step, and a failed or unsuccessful call leaves the step and
        // screen unchanged.
        Call<NYXSpaceResponse> call;
        final BaseApiCallback callback;
        String jsonString;
        switch (v.getId()) {
            case R.id.btn_close:
                reportStepChoice();
                finish();
                break;
            case R.id.operate:
                switch (step) {
                    case 1:
                        reportStepChoice();
                        // Sends the first group's index together with the other two groups' texts;
                        // selectedText yields null for a group with nothing checked.
                        call = ApiClient.getInstance().updatePersonalInfo(firstChoice, secondChoice, thirdChoice);
                        callback = new BaseApiCallback<NYXSpaceResponse>() {

                            @Override
                            public void onResponse(Call<NYXSpaceResponse> call, Response<NYXSpaceResponse> response) {
                                // Only a non-null body that reports success moves on to the tag
                                // step.
                                if (response.body() != null && response.body().isSuccess())
                                    showStepTwo();
                            }
                        };
                        call.enqueue(callback);
                        break;
                    case 2:
                        reportStepChoice();
                        // Serializes the five category maps into one JSON string before the tag
                        // update call.
                        jsonString = buildSelectionJson();
                        call = ApiClient.getInstance().updateUserTags(jsonString);
                        callback = new BaseApiCallback<NYXSpaceResponse>() {

                            @Override
                            public void onResponse(Call<NYXSpaceResponse> call, Response<NYXSpaceResponse> response) {
                                if (response.body() != null && response.body().isSuccess()) {
                                    // With isFullFlow set the avatar step is bypassed and the
                                    // guide goes straight to the finish screen.
                                    if (isFullFlow)
                                        showFinishStep();
                                    else
                                        showStepThree();
                                }
                            }
                        };
                        call.enqueue(callback);
                        break;
                    case 3:
                        reportStepChoice();
                        // The picked local path is uploaded first; the server-side path it yields
                        // is then submitted as the avatar.
                        uploadAvatar(avatarPath);
                        break;
                    case 4:
                        finish();
                        break;
                }
                break;
            case R.id.change_tag:
                // The change_tag view exists only in the tag step's layout, where renderStepView
                // wires this listener.
                shuffleTags();
                break;
            case R.id.click_upload:
                pickAvatar();
                // The upload button is hidden as soon as it is clicked, before the permission
                // check or picker has run.
                uploadButton.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Maps steps 1 to 3 to their analytics event label; step 0 and the finish step report nothing.
     */
    private void reportStepChoice() {
        String stepLabel;
        switch (step) {
            case 1:
                stepLabel = "fillInPersonalInfor_stepOne_choose";
                break;
            case 2:
                stepLabel = "fillInPersonalInfor_stepTwo_choose";
                break;
            case 3:
                stepLabel = "fillInPersonalInfor_stepThree_choose";
                break;
            default:
                return;
        }
        CommonUtils.trackEvent(stepLabel);
    }

    private void uploadAvatar(String path) {
        // Returns without showing a dialog, so the operate click has no visible effect while no
        // avatar is picked.
        if (path == null || path.length() <= 0) {
            return;
        }
        if (!isFinishing()) {
            // The loading dialog is skipped when the activity is already finishing, but the upload
            // still proceeds.
            showLoadingDialog(getString(R.string.upload_avatar_please_wait));
        }
        uploadImage(path);
    }

    private void uploadImage(String imagePath) {
        // The success parameter shadows the outer imagePath and carries the uploaded image's path,
        // not the local file. Both error branches hide the loading dialog here; on success
        // submitAvatar hides it later.
        ImageUploader.getInstance().upload(imagePath, new ImageUploader.UploadCallback() {
            @Override
            public void success(String imagePath) {
                submitAvatar(imagePath);
            }

            @Override
            public void deny(boolean vpn) {
                hideLoadingDialog();
                ToastUtil.show(R.string.picture_dont_allowed);
                CommonUtils.trackEvent("upload_fail");
            }

            @Override
            public void failByDangerUser(String errorMsg) {
                hideLoadingDialog();
                CommonUtils.showBindPhoneDialog(errorMsg, mFragmentManager);
            }
        });
    }

    private void submitAvatar(String path) {
        // The response's avatars_path, when non-empty, replaces the account's cached photo path
        // before the broadcast, so receivers can read the new value.
        Call<PhotoAvatarResponse> call = ApiClient.getInstance().updateAvatar(1L, path, true);
        call.enqueue(new BaseApiCallback<PhotoAvatarResponse>() {
            @Override
            public void onResponse(Call<PhotoAvatarResponse> call, Response<PhotoAvatarResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    UserPhotoAvatar avatar = response.body().data;
                    if (!TextUtils.isEmpty(avatar.avatars_path)) {
                        String avatarUrl = avatar.avatars_path;
                        DoveboxApp.getInstance().getAccount().setPhotoPath(avatarUrl);
                    }
                    // The broadcast and the finish screen happen only on success, but the loading
                    // dialog is hidden in every outcome, including onFailure.
                    DoveboxApp.getInstance().sendBroadcast(new Intent("action_refill_avatar"));
                    showFinishStep();
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailure(Call<PhotoAvatarResponse> call, Throwable t) {
                super.onFailure(call, t);
                hideLoadingDialog();
            }
        });
    }

    private void pickAvatar() {
        // The picker is shown only once PermissionHelper runs the Runnable. A null fragment means
        // the dialog was not shown, and the upload button stays hidden in that case.
        PermissionHelper.runWithPermission(this, new Runnable() {

            @Override
            public void run() {
                SelectUploadAvatarFragment fragment = (SelectUploadAvatarFragment) DialogFragmentHelper
                        .showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                if (fragment == null) {// 显示失败
                    return;
                }
                fragment.setAvatarPathCallback(new PicAction.IAvatarPath() {

                    @Override
                    public void getPath(String path) {
                        // Storing the path, previewing it and enabling the operate button together
                        // make the next operate click upload this file.
                        avatarPath = path;
                        ImageLoader.displayUri(avatarView, "file:///" + path);
                        enableOperateButton();
                    }

                    @Override
                    public void stop() {

                    }

                });
            }
        });
    }

    /**
     * Always writes all five keys, giving an empty string for a category with no picks, e.g.
     * temperament {calm, shy} and nothing else gives temperament "calm/shy" and four empty values.
     */
    private String buildSelectionJson() {
        JSONObject jsonObject = new JSONObject();
        // 性格
        String temperament = joinKeys(temperamentSelections);
        try {
            jsonObject.put("temperament", temperament);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // 体育
        String sport = joinKeys(sportSelections);
        try {
            jsonObject.put("sport", sport);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // 歌手
        String singer = joinKeys(singerSelections);
        try {
            jsonObject.put("singer", singer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 音乐
        String music = joinKeys(musicSelections);
        try {
            jsonObject.put("music", music);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 美食
        String strFood = joinKeys(foodSelections);
        try {
            jsonObject.put("food", strFood);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    //用斜线分割
    private String joinKeys(Map<String, String> map) {
        // The early return is needed because deleteCharAt on an empty builder would throw.
        if (map == null || map.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("/");
        }
        // Drops the trailing slash: keys a and b build "a/b/" and return "a/b".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void enableNextIfDone() {

        // Only enables; the button is disabled again by the next renderStepView.
        if (firstStepDone && secondStepDone && thirdStepDone) {
            enableOperateButton();
        }
    }

    /*********************
     * first step
     ********************/

    private void configureWindow() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // Sizes the window to 70% of the display height and 75% of its width, e.g. 1080x1920 gives
        // 810x1344, with the background behind it dimmed by 0.4.
        attributes.height = (int) (point.y * 0.7);
        attributes.width = (int) (point.x * 0.75);
        attributes.alpha = 1.0f;
        attributes.dimAmount = 0.4f;
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.CENTER);
    }

    private void showStepOne() {
        step = 1;
        firstStepView.setBackgroundResource(R.drawable.shape_bg_black_oval);
        operateButton.setText(R.string.fetch_bed_point);
        // Progress is 50 in the two-marker layout, halfway, and 30 when three steps are shown.
        progressBar.setProgress(isFullFlow ? 50 : 30);
        renderStepView();
    }

    /*************************
     * second step
     *******************/

    private void showStepTwo() {
        step = 2;
        secondStepView.setBackgroundResource(R.drawable.shape_bg_black_oval);
        operateButton.setText(R.string.fetch_bed_point);
        // In the two-marker layout the relabeled third marker is the second step, so it fills and
        // progress reaches 100.
        if (isFullFlow) {
            thirdStepView.setBackgroundResource(R.drawable.shape_bg_black_oval);
            progressBar.setProgress(100);
        } else {
            progressBar.setProgress(65);
        }
        renderStepView();
        // Retries the fetch if categories are still empty; otherwise it returns at once.
        loadTags();
        // The shuffle reads tagCategories as it is when the executor runs, so it may still be
        // empty if loadTags' parsing has not yet finished.
        shuffleTags();
    }

    private void loadTags() {
        if (tagCategories.size() != 0) {
            return;
        }
        Call<UserTagResponse> call = ApiClient.getInstance().getUserTags();
        call.enqueue(new BaseApiCallback<UserTagResponse>() {
            @Override
            public void onResponse(Call<UserTagResponse> call, Response<UserTagResponse> response) {
                // The body is kept in a field so the background Runnable can read it after this
                // callback returns.
                tagResponse = response.body();
                if (tagResponse == null) {
                    return;
                }
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (tagCategories) {
                            for (UserTagResponse.DataEntity.DatasEntity entity : tagResponse.getData().getDatas()) {
                                // Arrays.asList gives a fixed-size list backed by the split array;
                                // a repeated type replaces the earlier entry under that key.
                                tagCategories.put(entity.getType(), Arrays.asList(entity.getContents().split("/")));
                            }
                        }
                    }
                });
            }
        });
    }

    private void showStepThree() {
        step = 3;
        thirdStepView.setBackgroundResource(R.drawable.shape_bg_black_oval);
        operateButton.setText(R.string.fetch_bed_point);
        progressBar.setProgress(100);
        renderStepView();
    }

    private void showFinishStep() {
        step = 4;
        // Hiding the header removes the step markers and progress bar from the finish screen.
        headerView.setVisibility(View.GONE);
        operateButton.setText(R.string.i_see);
        renderStepView();
        // Enabled right away because the finish step's operate click only closes the activity.
        enableOperateButton();
    }

    private void renderStepView() {
        // Every step starts with the operate button disabled; each step's own input or the finish
        // step re-enables it.
        disableOperateButton();
        clearContent();
        View childView;
        switch (step) {
            case 1:
                // inflate with a non-null root attaches the layout and returns the root itself, so
                // these lookups search contentView.
                childView = inflater.inflate(R.layout.view_user_guide_first, contentView);
                firstRadioGroup = (RadioGroup) childView.findViewById(R.id.radiogroup1);
                // Each group gets its own listener instance, and onRadioChanged tells them apart
                // by comparing the group with the stored fields.
                firstRadioGroup.setOnCheckedChangeListener(createRadioListener());
                secondRadioGroup = (RadioGroup) childView.findViewById(R.id.radiogroup2);
                secondRadioGroup.setOnCheckedChangeListener(createRadioListener());
                thirdRadioGroup = (RadioGroup) childView.findViewById(R.id.radiogroup3);
                thirdRadioGroup.setOnCheckedChangeListener(createRadioListener());
                break;
            case 2:
                childView = inflater.inflate(R.layout.view_user_guide_second, contentView);
                View changeButton = childView.findViewById(R.id.change_tag);
                changeButton.setOnClickListener(this);
                // A new list replaces the old one on each render, so the handler always works on
                // the boxes currently on screen.
                checkBoxes = new ArrayList<>();
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_1));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_2));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_3));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_4));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_5));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_6));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_7));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_8));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_9));
                checkBoxes.add((CheckBox) childView.findViewById(R.id.cb_10));

                for (CheckBox checkBox : checkBoxes) {
                    checkBox.setOnCheckedChangeListener(this);
                }
                break;
            case 3:
                childView = inflater.inflate(R.layout.view_user_guide_third, contentView);
                uploadButton = childView.findViewById(R.id.click_upload);
                uploadButton.setOnClickListener(this);
                avatarView = (SimpleDraweeView) childView.findViewById(R.id.avatar);
                break;
            case 4:
                childView = inflater.inflate(R.layout.view_user_guide_four, contentView);
                if (isFullFlow)
                    childView.findViewById(R.id.tv_warning).setVisibility(View.GONE);
                break;
        }
    }

    @NonNull
    private RadioGroup.OnCheckedChangeListener createRadioListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRadioChanged(group);
            }
        };
    }

    private void clearContent() {
        // Removes the previous step's views without requesting a layout pass; the next inflate
        // into contentView adds the new step.
        contentView.removeAllViewsInLayout();
    }

    private void shuffleTags() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The lock on shuffledTags is held through clearing, refilling and reordering, so
                // the handler never sees a half-built list.
                synchronized (shuffledTags) {
                    shuffledTags.clear();
                    synchronized (tagCategories) {
                        for (Map.Entry<String, List<String>> entity : tagCategories.entrySet()) {
                            // nextInt(size - 1) picks a start in [0, size - 2] so start + 1 stays
                            // in range; for a category of 5 tags the start is 0 to 3 and the pair
                            // is (start, start + 1).
                            int randomIndex = new Random().nextInt(entity.getValue().size() - 1);
                            shuffledTags.add(entity.getValue().get(randomIndex));
                            shuffledTags.add(entity.getValue().get(randomIndex + 1));
                        }
                    }
                    reorderTags();
                }
                // Drops any queued fill so only the newest shuffle is applied. Both messages are
                // delayed 200 ms and run on the handler's thread, not this executor thread.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 200);
                handler.sendEmptyMessageDelayed(2, 200);
            }

            private void reorderTags() {
                // Fewer than five tags leaves the order as built.
                if (shuffledTags.size() < 5) {
                    return;
                }
                // With pairs in category order A B C D E, moving pairs at 2, 4, 4, 0 and 0 yields
                // B D E A C. Boxes cb_1 to cb_10 therefore show pairs from categories B, D, E, A,
                // C, while onCheckedChanged still files cb_1 and cb_2 under temperament.
                moveTagPairToEnd(2);
                moveTagPairToEnd(4);
                moveTagPairToEnd(4);
                moveTagPairToEnd(0);
                moveTagPairToEnd(0);
            }

            private void moveTagPairToEnd(int index) {
                // After the first removal the second element of the pair shifts into the same
                // index, so removing at index twice moves both in order.
                String tag = shuffledTags.remove(index);
                shuffledTags.add(tag);
                tag = shuffledTags.remove(index);
                shuffledTags.add(tag);
            }
        });
    }

    private void enableOperateButton() {
        // Clickability, not enabled state, gates the operate button, and the background change
        // shows which state it is in.
        operateButton.setClickable(true);
        operateButton.setBackgroundResource(R.drawable.main_button_click_selector);
    }

    private void disableOperateButton() {
        operateButton.setClickable(false);
        operateButton.setBackgroundResource(R.color.bg_selected_main);
    }

    private void onRadioChanged(RadioGroup group) {
        // Groups are matched by identity against the fields set in renderStepView; a group not
        // among them only triggers the completion check.
        if (group == firstRadioGroup) {
            firstStepDone = true;
            firstChoice = selectedIndex(group);
        } else if (group == secondRadioGroup) {
            secondStepDone = true;
            secondChoice = selectedText(group);
        } else if (group == thirdRadioGroup) {
            thirdStepDone = true;
            thirdChoice = selectedText(group);
        }
        enableNextIfDone();
    }

    /**
     * Assumes every child of the group is a RadioButton and returns null when none is checked.
     */
    private String selectedText(RadioGroup group) {
        RadioButton button;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            button = (RadioButton) group.getChildAt(i);
            if (button.isChecked()) {
                return button.getText().toString();
            }
        }
        return null;
    }

    /**
     * Returns the checked child's position, or 0 when no child is checked.
     */
    private int selectedIndex(RadioGroup group) {
        RadioButton button;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            button = (RadioButton) group.getChildAt(i);
            if (button.isChecked()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Map<String, String> targetMap;
        // Boxes are paired by id into five categories; a box with any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.cb_1:
            case R.id.cb_2:
                targetMap = temperamentSelections;
                break;
            case R.id.cb_3:
            case R.id.cb_4:
                targetMap = sportSelections;
                break;
            case R.id.cb_5:
            case R.id.cb_6:
                targetMap = singerSelections;
                break;
            case R.id.cb_7:
            case R.id.cb_8:
                targetMap = musicSelections;
                break;
            case R.id.cb_9:
            case R.id.cb_10:
                targetMap = foodSelections;
                break;
            default:
                return;
        }
        onTagToggled(buttonView, isChecked, targetMap);
    }

    private void onTagToggled(CompoundButton buttonView, boolean isChecked, Map<String, String> selections) {
        // Skips changes made by GuideHandler's refill, which sets checked state from the maps
        // rather than from the user.
        if (updatingCheckBoxes) {
            return;
        }
        final String tag = buttonView.getText().toString();
        if (isChecked) {
            // sendEmptyMessage only queues message 2, so it runs after this method's put. For
            // example, a category at 3 gaining a fourth tag is seen by the handler at 4, and its
            // other unchecked boxes are locked.
            if (hasAtLeast(3)) {
                handler.sendEmptyMessage(2);
            }
            selections.put(tag, "1");
        } else {
            // Counts before the removal, so a category leaving 4 triggers message 2, which then
            // sees 3 and makes its boxes clickable again.
            if (hasAtLeast(4)) {
                handler.sendEmptyMessage(2);
            }
            selections.remove(tag);
        }
        int size = totalSelected();
        // One checked tag in any category is enough to allow submitting the tag step.
        if (size >= 1) {
            enableOperateButton();
        } else {
            disableOperateButton();
        }
        Log.d("CSNewUserGuideAct", "size1:" + size);
    }

    /**
     * True when any single category, not the total, has reached the given count.
     */
    private boolean hasAtLeast(int size) {
        return temperamentSelections.size() >= size ||
                foodSelections.size() >= size ||
                musicSelections.size() >= size ||
                singerSelections.size() >= size ||
                sportSelections.size() >= size;
    }

    private int totalSelected() {
        return temperamentSelections.size() + sportSelections.size() + singerSelections.size() + musicSelections.size() + foodSelections.size();
    }

    /**
     * Lets a tag that reappears after a shuffle show as checked in any box, whichever category map
     * holds it.
     */
    private boolean hasSelection(String tag) {
        return temperamentSelections.containsKey(tag) ||
                foodSelections.containsKey(tag) ||
                musicSelections.containsKey(tag) ||
                singerSelections.containsKey(tag) ||
                sportSelections.containsKey(tag);
    }

    /**
     * Message 0 copies shuffled tags onto the boxes; message 2 recomputes box clickability. Both
     * are dropped once the activity is gone or while either list is empty.
     */
    private static class GuideHandler extends Handler {
        private WeakReference<CSNewUserGuideAct> activityRef;

        public GuideHandler(CSNewUserGuideAct act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            CSNewUserGuideAct activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.checkBoxes.size() == 0) {
                return;
            }
            if (activity.shuffledTags.size() == 0) {
                return;
            }
            switch (msg.what) {
                case 0:
                    List<String> tagCopy;
                    // The flag stays set during every setChecked below, so onTagToggled ignores
                    // the callbacks they fire.
                    activity.updatingCheckBoxes = true;
                    tagCopy = activity.shuffledTags;
                    synchronized (tagCopy) {
                        // Expects shuffledTags to hold at least as many entries as there are
                        // boxes, because box i takes entry i.
                        for (int i = 0; i < activity.checkBoxes.size(); i++) {
                            CheckBox checkBox = activity.checkBoxes.get(i);
                            String tag = tagCopy.get(i);
                            checkBox.setText(tag);
                            checkBox.setChecked(activity.hasSelection(tag));
                        }
                    }
                    activity.updatingCheckBoxes = false;
                    break;
                case 2:
                    // A category with four selections locks its unchecked boxes;
                    // with fewer than four, its boxes become clickable again.
                    Map<String, String> targetMap;
                    for (CheckBox checkBox : activity.checkBoxes) {
                        switch (checkBox.getId()) {
                            case R.id.cb_1:
                            case R.id.cb_2:
                                targetMap = activity.temperamentSelections;
                                break;
                            case R.id.cb_3:
                            case R.id.cb_4:
                                targetMap = activity.sportSelections;
                                break;
                            case R.id.cb_5:
                            case R.id.cb_6:
                                targetMap = activity.singerSelections;
                                break;
                            case R.id.cb_7:
                            case R.id.cb_8:
                                targetMap = activity.musicSelections;
                                break;
                            case R.id.cb_9:
                            case R.id.cb_10:
                                targetMap = activity.foodSelections;
                                break;
                            default:
                                continue;
                        }
                        updateCheckBox(targetMap, checkBox);
                    }
                    break;
            }
        }

        private void updateCheckBox(Map<String, String> targetMap, CheckBox checkBox) {
            // A checked box stays clickable at four so it can be unchecked; a category above four
            // leaves unchecked boxes as they were.
            if (targetMap.size() == 4 && !checkBox.isChecked()) {
                checkBox.setClickable(false);
                return;
            }
            if (targetMap.size() < 4) {
                checkBox.setClickable(true);
                return;
            }
            if (checkBox.isChecked()) {
                checkBox.setClickable(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the step views before the base class tears the activity down.
        clearContent();
        super.onDestroy();
    }
}
