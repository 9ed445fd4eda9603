/*
 * Builds the screen where a user composes and publishes a short broadcast, either as text limited
 * to 50 characters plus any @-mentioned names, or as a recorded voice clip. The container setup
 * wires the views, then either inserts an @ target passed in the intent or restores the user's
 * saved draft, and applies the level lock that replaces the editor with a fixed template for
 * locked users. Price requests for text and audio fill the normal and top price fields and may
 * unlock the level. The mode (text or audio) and sendType (normal or top) pick which of those
 * fields label and gate sending. Publishing runs sendBroadcast, then checkSendPrice, then either
 * postBroadcast directly or uploadVoice followed by postBroadcast, and ends in
 * handlePublishResult. The atUsers map of account id to "@name" is shared by the text watcher, the
 * friend-picker result, draft restore and the draft save in onDestroy.
 */
package com.l99.ui.post.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BroadcastInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.media.ChatUploader;
import com.l99.bedutils.file.FileCopier;
import com.l99.bedutils.text.ExpressionPanel;
import com.l99.bedutils.text.InputUtils;
import com.l99.chat.group.FlaggedCount;
import com.l99.dialog_frag.CommonOneBtnTipsDialogFragment;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.RechargeTipsDialogFragment;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.Uuid;
import com.l99.im_mqtt.bean.BroadcastPrice;
import com.l99.im_mqtt.bean.ShareRoomInfo;
import com.l99.im_mqtt.bean.ShareRoomResponse;
import com.l99.im_mqtt.body.VoiceMessageBody;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.interfaces.AudioRecordListener;
import com.l99.interfaces.ConfirmListener2;
import com.l99.interfaces.DialogClickListener;
import com.l99.kpswitch.util.KeyboardUtil;
import com.l99.kpswitch.widget.KPSwitchPanelRelativeLayout;
import com.l99.notify.number.DoubleHolder;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.personal.CSGoodFriendsAct;
import com.l99.widget.AudioPlayView;
import com.l99.widget.AudioRecordBtn;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.Visualizer;
import com.l99.widget.switchbutton.SwitchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the record button's AudioRecordListener, so recording start, minimum-length, completion,
 * re-record and volume callbacks all arrive here and drive the audio views and the send button.
 */
public class PublishBroadcastActivity extends BaseAct implements OnClickListener, AudioRecordListener {

    /**
     * Both descriptions come from the text price response; levelUnlocked is first read from
     * AppSessionState and can later be set true by that response.
     */
    private String levelDesc, alertDesc;
    private boolean levelUnlocked;
    //记录哪个用户被AT
    private HashMap<Long, String> atUsers = new HashMap<Long, String>();
    private ViewPager moodViewPager;
    private ImageView[] dots;                        //表情滑块组
    private LinearLayout dotsLayout;                 //表情滑块布局

    /**
     * Read by the keyboard listener so that hiding the soft keyboard brings the emoji panel back
     * only when it was opened on purpose.
     */
    private boolean expressionShown = false;        //表情是否显示
    private View numberView, audioBgView;                            //字数统计
    private TextView tipsView, fresherContentView;           //小微博提示
    private ImageView atButton, expressionButton;                //选择好友按钮
    private PublishBroadEditText contentEditText;             //输入框
    private TextView contentLengthText;  //输字字数
    private TextView sendView;                                 //发送按钮
    private TextView topBedpointView;                          //底部费用显示
    private TextView audioTabView;                             //音频选择
    private TextView textTabView;                              //文字标签
    private SwitchView switchView;                             //是否顶置
    private ProgressBar progressBar;
    private KPSwitchPanelRelativeLayout panelLayout;            //集合布局
    private LinearLayout expressionLayout;
    private View spLine;
    /**
     * Holds the latest editor text, written by AtTextWatcher.afterTextChanged, or the template
     * text when the level is locked; this is what a text publish sends.
     */
    private String content;
    /**
     * Set true just before the first updateTabs call so the initial text-tab setup skips
     * refreshPrices; any later switch back to the text tab refreshes prices.
     */
    private boolean firstLoad;                                  //第一次进行加载数据
    private String unlockLevel;
    /**
     * 2 is a normal broadcast and 3 is a top one; the value is sent to the server and picks which
     * price set is shown and checked.
     */
    private int sendType = 2;
    private String atNames;                                   //所有@姓名
    /**
     * Defaults to -1 when the intent has extras but no account id.
     */
    private Long accountId;
    /**
     * Rebuilt by collectAtFriends on each @ tap and passed to the friend picker so it knows who is
     * already mentioned.
     */
    private ArrayList<String> friendIds;                      //@好友id
    private Dialog dialog;                                   //弹出框
    private RadioButton smileRadio;                         //笑脸选征
    private RadioButton emojiRadio;                         //emoji 选择
    private int currentPage = 0;
    private int pageCount = 0;
    private InputMethodManager inputMethodManager;
    /**
     * Cleared after a successful text publish so onDestroy does not write the just-sent text back
     * as a draft.
     */
    private boolean saveDraft = true;
    /**
     * Created once per activity instance and sent with every publish request, so repeated attempts
     * from this screen carry the same client id.
     */
    private final String clientId = new Uuid().toString();
    private AudioPlayView audioPlayView;                    //音频播放布局
    private Visualizer visualizer;                         //音频
    private AudioRecordBtn audioRecordBtn;                  //录音按钮
    private int mode = 0; // 0:text  1:audio
    /**
     * Set true in onRecordStart and false in onRecordComplete.
     */
    private boolean voiceRecorded; // 是否正在录制
    /**
     * Set to 0 when recording starts and to 3 when the minimum length is reached; the send button
     * and the publish button test for at least 3.
     */
    private int recordStatus;
    /**
     * Empty or null means no finished clip; after a successful upload it points at the copy in the
     * player's cache location.
     */
    private String voicePath;
    private int voiceDuration;
    /**
     * Reset to false whenever a price response with code 1000 arrives or a request fails, so a
     * later failed display can trigger one more reload.
     */
    private boolean priceRetried = false; // 失敗重試一次更新價格，防止無限循環
    private View lineView;
    // 文字广播价格
    private int textFreeCount = -1;
    private int textBedPoint;
    private int textChuangbi;
    /**
     * Same -1 rule as the normal free counts, applied to the top price.
     */
    private int topTextFreeCount = -1;
    private int topTextChuangbi;
    // 语音广播价格
    private int audioFreeCount = -1;
    private int audioBedPoint;
    private int audioChuangbi;
    private int topAudioFreeCount = -1;
    private int topAudioChuangbi;


    /**
     * Order matters here: the expression panel must be initialised before createDots reads its
     * page count, the intent must be read before choosing between @ spans and the draft, and
     * firstLoad must be set before updateTabs.
     */
    @Override
    protected View getContainerView() {
        View container = LayoutInflater.from(this).inflate(R.layout.layout_publish_broadcast, null);
        contentEditText = (PublishBroadEditText) container.findViewById(R.id.post_content);
        fresherContentView = (TextView) container.findViewById(R.id.fresherBroadcastContent);
        tipsView = (TextView) container.findViewById(R.id.tips);
        contentLengthText = (TextView) container.findViewById(R.id.content_length);
        numberView = container.findViewById(R.id.number);
        topBedpointView = (TextView) container.findViewById(R.id.top_bedpoint);
        atButton = (ImageView) container.findViewById(R.id.at);
        progressBar = (ProgressBar) container.findViewById(R.id.progressBar);
        switchView = (SwitchView) container.findViewById(R.id.swither);
        expressionLayout = (LinearLayout) container.findViewById(R.id.expression_layout);
        expressionButton = (ImageView) container.findViewById(R.id.expression);
        dotsLayout = (LinearLayout) container.findViewById(R.id.dots_l1);
        smileRadio = (RadioButton) container.findViewById(R.id.select_smile);
        emojiRadio = (RadioButton) container.findViewById(R.id.select_emoji);
        spLine = container.findViewById(R.id.sp_line);

        textTabView = (TextView) container.findViewById(R.id.textTab);
        audioTabView = (TextView) container.findViewById(R.id.audioTab);

        audioBgView = container.findViewById(R.id.audio_bg);
        lineView = container.findViewById(R.id.line);
        visualizer = (Visualizer) container.findViewById(R.id.visualizer);
        audioPlayView = (AudioPlayView) container.findViewById(R.id.audio_play);
        audioRecordBtn = (AudioRecordBtn) container.findViewById(R.id.audio_btn);
        audioRecordBtn.setAudioListener(this);
        // Idle visualizer colours; onRecordStart switches them while recording. The max volume of
        // 160 is the scale for the values onVolumeChanged passes in.
        visualizer.setGradientColors(R.color.about_bg, R.color.about_bg);
        visualizer.setColor(R.color.about_bg);
        visualizer.setMaxVolume(160.0F);

        moodViewPager = (ViewPager) container.findViewById(R.id.mood_view_pager);
        panelLayout = (KPSwitchPanelRelativeLayout) container.findViewById(R.id.mood_face_container);
        // Keeps the panel from taking the keyboard's recommended height, so it keeps its own
        // layout height.
        panelLayout.setIgnoreRecommendHeight(true);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        ExpressionPanel expressionPanel = new ExpressionPanel(this, moodViewPager, contentEditText);
        expressionPanel.init();
        pageCount = expressionPanel.getPageCount();
        createDots();
        readIntentExtras();
        bindListeners();
        // Opening with an @ target replaces the draft entirely: the saved draft is only restored
        // when no name came with the intent.
        if (!TextUtils.isEmpty(atNames)) {
            applyAtSpans();
        } else {
            restoreDraft();
        }
        updateLevelState();
        firstLoad = true;
        updateTabs(mode);
        setupKeyboardPanel();
        return container;
    }

    /**
     * Uses the cached unlock flag so the screen can render before prices load; updateForLevel then
     * shows either the editor or the locked template.
     */
    private void updateLevelState() {
        levelUnlocked = AppSessionState.getInstance().isBroadcastUnlocked();
        updateForLevel(levelUnlocked, levelDesc);
    }

    /**
     * Ignored while the progress bar is showing, so mode, which the publish callbacks read, cannot
     * change while a publish is in progress.
     */
    private void switchMode(int newMode) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mode != newMode) {
            mode = newMode;
            switch (newMode) {
                case 0:
                    updateTabs(newMode);
                    // Re-applies the level state because disableEditorInput hid the counter, the
                    // emoji bar and the template when entering audio mode.
                    updateLevelState();
                    audioBgView.setVisibility(View.GONE);
                    audioRecordBtn.setVisibility(View.GONE);
                    break;
                case 1:
                    updateTabs(newMode);
                    hideKeyboard();
                    disableEditorInput();
                    audioBgView.setVisibility(View.VISIBLE);
                    // A finished recording survives tab switches: coming back to audio shows the
                    // player for it instead of an empty visualizer.
                    if (!TextUtils.isEmpty(voicePath)) {
                        audioPlayView.setVisibility(View.VISIBLE);
                        visualizer.setVisibility(View.GONE);
                    } else {
                        audioPlayView.setVisibility(View.GONE);
                        visualizer.setVisibility(View.VISIBLE);
                    }
                    audioRecordBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Turns the editor off and hides every text-only widget, including the locked template, so the
     * audio tab shows only recording controls.
     */
    private void disableEditorInput() {
        contentEditText.setEnabled(false);
        numberView.setVisibility(View.GONE);
        contentLengthText.setVisibility(View.GONE);
        expressionLayout.setVisibility(View.GONE);
        fresherContentView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Text mode gates the send button on typed content, audio mode on recording state.
     */
    private void updateTabs(int mode) {
        switch (mode) {
            case 0:
                textTabView.setSelected(true);
                audioTabView.setSelected(false);
                if (!firstLoad) {
                    refreshPrices();
                }
                firstLoad = false;
                updateSendEnabled();
                break;
            case 1:
                textTabView.setSelected(false);
                audioTabView.setSelected(true);
                refreshPrices();
                updateSendButton();
                break;
            default:
                break;
        }
    }

    /**
     * Both helpers check sendType themselves, so only the label for the current broadcast type is
     * actually written.
     */
    private void refreshPrices() {
        refreshNormalPrice();
        setTopPriceText();
    }

    /**
     * In audio mode sending is allowed while a recording past its minimum length is still running,
     * or when a finished clip exists; otherwise it is disabled. Text mode leaves the button alone.
     */
    private void updateSendButton() {
        if (mode == 1) {
            if (voiceRecorded && recordStatus >= 3) {
                sendView.setEnabled(true);
            } else if (!TextUtils.isEmpty(voicePath)) {
                sendView.setEnabled(true);
            } else {
                sendView.setEnabled(false);
            }
        }
    }

    /**
     * The listener keeps keyboard and emoji panel mutually exclusive: the panel hides whenever the
     * keyboard shows and reappears on keyboard hide only if expressionShown is set.
     */
    private void setupKeyboardPanel() {
        /**监听表情键盘页面切换**/
        KeyboardUtil.attach(this, panelLayout, new KeyboardUtil.OnKeyboardShowingListener() {

            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (isShowing) {
                    // 键盘显示，隐藏表情panel
                    panelLayout.setVisibility(View.GONE);
                } else if (expressionShown) {
                    panelLayout.setVisibility(View.VISIBLE);
                } else {
                    panelLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A layout id of 0 or an empty message leaves the fragment's own defaults in place; the call
     * is skipped once the activity is finishing.
     */
    private void showOneBtnTips(int layoutId, String msg) {
        if (isFinishing()) {
            return;
        }
        CommonOneBtnTipsDialogFragment commonOneBtnTipsDialogFragment = (CommonOneBtnTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, CommonOneBtnTipsDialogFragment.class);
        if (layoutId != 0) {
            commonOneBtnTipsDialogFragment.setLayoutRes(layoutId);
        }
        if (!TextUtils.isEmpty(msg)) {
            commonOneBtnTipsDialogFragment.setMessage(msg);
        }
    }

    //@某人操作
    private void applyAtSpans() {
        // Colours the whole intent-supplied name and widens the length limit by the name's length,
        // so for "@Ann" (4 characters) the filter allows 54 characters and the cursor lands after
        // the name.
        SpannableString spannableString = new SpannableString(atNames);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff994e")), 0, atNames.length(), 17);
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(atNames.length() + 50)});
        contentEditText.setText(spannableString);
        contentEditText.setSelection(atNames.length());
    }

    /**
     * Unlocked shows the editor, counter and emoji bar and focuses the editor; locked disables the
     * editor, shows the template and the unlock hint, and hides the keyboard.
     */
    private void updateForLevel(boolean levelUnlocked, String levelDesc) {
        if (levelUnlocked) {
            expressionLayout.setVisibility(View.VISIBLE);
            fresherContentView.setText("");
            fresherContentView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            contentLengthText.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);

            contentEditText.setEnabled(true);
            //get focus and cursor and keyboard
            focusEditor();
        } else {
            // Falls back to level "2" when no unlock level has been stored.
            unlockLevel = SpHelper.getString(PrefKeys.releaseBroadcastLimitLevel, "2");
            contentEditText.setEnabled(false);

            numberView.setVisibility(View.GONE);
            contentLengthText.setVisibility(View.GONE);
            expressionLayout.setVisibility(View.GONE);
            refreshFresherContent();
            // Prefers the server's level description; otherwise formats the built-in hint with the
            // unlock level.
            tipsView.setText(!TextUtils.isEmpty(levelDesc) ? levelDesc :
                    String.format(getString(R.string.brocast_alter_tips), unlockLevel));
            tipsView.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Builds the template broadcast a locked user can send, filling the user's cached city into
     * either the server-stored pattern or the built-in string, and uses the "here" string when no
     * city is known.
     */
    private void refreshFresherContent() {
        String city = AppSessionState.getInstance().getCachedCity();
        String broadcastContent = SpHelper.getString("broadcast_model_text", "");
        if (TextUtils.isEmpty(city)) {
            if (TextUtils.isEmpty(broadcastContent)) { // 本地没有保存
                fresherContentView.setText(String.format(getString(R.string.fresher_broadcast_content),
                        getString(R.string.here)));
            } else {
                fresherContentView.setText(String.format(broadcastContent, getString(R.string.here)));
            }
        } else {
            // A fixed unknown-city value is replaced by the "here" string, and one trailing
            // city-suffix character is dropped, so a three-character name ending in it becomes two
            // characters.
            if (city.equals("未知")) {
                city = getString(R.string.here);
            }
            if (city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }

            if (TextUtils.isEmpty(broadcastContent)) {
                fresherContentView.setText(String.format(getString(R.string.fresher_broadcast_content), city));
            } else {
                fresherContentView.setText(String.format(broadcastContent, city));
            }
        }
        fresherContentView.setVisibility(View.VISIBLE);

        /*判断是否是第一次进入等级限制界面*/
        if (SpHelper.getBoolean("low_level_first_enter_publishbrocast", true)) {
            SpHelper.putBoolean("low_level_first_enter_publishbrocast", false);
            SpHelper.commit();
            showUnlockDialog();
        }
    }

    /**
     * Moves the cursor to the end of any existing text before the keyboard opens.
     */
    private void focusEditor() {
        if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
            contentEditText.setSelection(contentEditText.getText().toString().length());
        }
        showEditorKeyboard();
    }

    /**
     * atNames stays null when the intent has no extras, which makes the container setup fall
     * through to the draft.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            atNames = intent.getExtras().getString("atName", "");
            accountId = intent.getExtras().getLong("account_id", -1);
        }
        // The intent-supplied name is recorded as the first mention, keyed by the passed account
        // id.
        if (!TextUtils.isEmpty(atNames)) {
            atUsers.put(accountId, atNames);
        }
    }

    /**
     * 恢复草稿
     */
    private void restoreDraft() {
        // Drafts are stored per account under the user's long_no, so each logged-in user only sees
        // their own text and mention map.
        String broadContent = "";
        String broadContentMap = "";
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            broadContent = SpHelper.getString(DoveboxApp.getInstance().getCurrentUser().long_no + "PublishBroadcast", "");
            broadContentMap = SpHelper.getString(DoveboxApp.getInstance().getCurrentUser().long_no + "PublishBroadcastMap", "");
        }
        // The mention map is read only when a text draft exists; if parsing fails the current map
        // is kept.
        if (!TextUtils.isEmpty(broadContent)) {
            if (!TextUtils.isEmpty(broadContentMap)) {
                try {
                    atUsers = (HashMap<Long, String>) jsonToMap(broadContentMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sums the lengths of the mentions still present so the limit stays 50 typed
            // characters plus names; names of 5 and 4 characters give a limit of 59. Only the
            // first occurrence of each name is highlighted.
            int length = 0;
            SpannableString spannableString = new SpannableString(broadContent);
            for (Map.Entry<Long, String> entry : atUsers.entrySet()) {
                int index = broadContent.indexOf(entry.getValue());
                if (index != -1) {
                    length += entry.getValue().length();
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff994e")), index, index + entry.getValue().length(), 17);
                }
            }
            contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length + 50)});
            contentEditText.setText(spannableString);
        }
    }

    /**
     * Draws one dot per emoji page with the current page highlighted; the first three are visible
     * and the rest hidden, matching the smile and emoji groups used by the page listener.
     */
    private void createDots() {
        if (pageCount == 0) {
            return;
        }
        dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(i == currentPage ? R.drawable.point_p : R.drawable.point_n);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i != 0) {
                layoutParams.setMargins(10, 0, 0, 0);
            }
            dots[i] = imageView;
            if (i >= 3) {
                dots[i].setVisibility(View.GONE);
            }
            dotsLayout.addView(imageView, layoutParams);
        }
    }

    private void bindListeners() {
        textTabView.setOnClickListener(this);
        audioTabView.setOnClickListener(this);
        fresherContentView.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        // Returns false so the EditText still handles the touch itself (cursor, focus); the touch
        // closes the emoji panel and hands the current mention map to the editor.
        contentEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                com.l99.bedutils.text.CommonUtils.setWindowToken(view.getWindowToken());
                spLine.setVisibility(View.VISIBLE);
                expressionLayout.setVisibility(View.VISIBLE);
                expressionButton.setVisibility(View.VISIBLE);
                expressionButton.setImageResource(R.drawable.icon_brocast_release_face_n);
                panelLayout.setVisibility(View.GONE);
                expressionShown = false;
                contentEditText.setCurrentMap(atUsers);
                return false;
            }
        });
        contentEditText.addTextChangedListener(new AtTextWatcher());
        moodViewPager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                dots[currentPage].setImageResource(R.drawable.point_n);
                currentPage = i;
                dots[currentPage].setImageResource(R.drawable.point_p);
                if (currentPage <= 2) {
                    smileRadio.setChecked(true);
                    dots[0].setVisibility(View.VISIBLE);
                    dots[1].setVisibility(View.VISIBLE);
                    dots[2].setVisibility(View.VISIBLE);
                    dots[3].setVisibility(View.GONE);
                    dots[4].setVisibility(View.GONE);
                    dots[5].setVisibility(View.GONE);
                } else {
                    emojiRadio.setChecked(true);
                    dots[0].setVisibility(View.GONE);
                    dots[1].setVisibility(View.GONE);
                    dots[2].setVisibility(View.GONE);
                    dots[3].setVisibility(View.VISIBLE);
                    dots[4].setVisibility(View.VISIBLE);
                    dots[5].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Each radio jumps to its group's first page only when the pager is outside that group, so
        // the radio check done by onPageSelected does not cause another jump.
        smileRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (currentPage >= 3) {
                        moodViewPager.setCurrentItem(0);
                    }
                }
            }
        });

        emojiRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (currentPage <= 2) {
                        moodViewPager.setCurrentItem(3);
                    }
                }
            }
        });
        smileRadio.setChecked(true);
        switchView.setChecked(true); // starts on, as sendType starts normal (2)
        // Checked means normal (2) and unchecked means top (3); each branch refreshes only the
        // label that applies to the new type.
        switchView.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked, boolean isByUser) {
                reportEvent("releaseRadioP_topRelease_click");
                if (checked) {
                    sendType = 2;  //普通模式
                    refreshNormalPrice();
                } else {
                    sendType = 3;   //顶置模式
                    setTopPriceText();
                }
            }

            @Override
            public void onBeforeCheckedChanged(boolean checkedBefore) {
            }
        });

    }

    /**
     * Allows at most three mentions; callers prune stale entries first with collectAtFriends so
     * deleted names do not count.
     */
    protected boolean hasMaxAtFriends() {
        int maxAtSize = 3;
        if (atUsers.size() >= maxAtSize) {
            ToastUtil.show(getString(R.string.most_at_three_friends));
            return true;
        }
        return false;
    }

    /**
     * Drops every mention whose name no longer appears in the editor and collects the remaining
     * account ids as strings for the friend picker.
     */
    protected void collectAtFriends() {
        if (friendIds == null)
            friendIds = new ArrayList<String>();
        friendIds.clear();
        Iterator<Entry<Long, String>> entries = atUsers.entrySet().iterator();
        if (atUsers.size() > 0) {
            while (entries.hasNext()) {
                Entry entry = entries.next();
                if ((contentEditText.getText().toString().indexOf((String) entry.getValue())) == -1) {
                    entries.remove();
                    continue;
                }
                friendIds.add("" + entry.getKey());
            }
        }
    }

    //未解锁小微博对话框
    protected void showUnlockDialog() {
        if (isFinishing()) {
            return;
        }
        CommonTwoBtnTipsDialogFragment commonTwoBtnTipsDialogFragment = getTwoBtnDialog();
        if (TextUtils.isEmpty(alertDesc)) {
            alertDesc = String.format(getString(R.string.brocast_alter_tips), unlockLevel);
        }
        commonTwoBtnTipsDialogFragment.setMessage(alertDesc);
        commonTwoBtnTipsDialogFragment.setCancelText("暂不解锁");
        commonTwoBtnTipsDialogFragment.setConfirmText("去解锁");
        commonTwoBtnTipsDialogFragment.setListener(new DialogClickListener() {
            @Override
            public void onConfirmClick() {
                SchemeRouter.goToLevelUnlock(PublishBroadcastActivity.this);
                CommonUtils.onEvent("releaseRadioP_gotoUnlock_click");
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private CommonTwoBtnTipsDialogFragment getTwoBtnDialog() {
        return (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, CommonTwoBtnTipsDialogFragment.class);
    }

    private void reportEvent(String s) {
        CommonUtils.onEvent(s);
    }

    /**
     * Records the focused view's window token in InputUtils before asking CommonUtils to hide the
     * keyboard.
     */
    private void hideKeyboard() {

        Window win = getWindow();
        if (win != null
                && win.getCurrentFocus() != null) {
            InputUtils
                    .setWindowToken(win.getCurrentFocus()
                            .getApplicationWindowToken());
        }
        com.l99.bedutils.text.CommonUtils.hideKeyboard();
    }

    /**
     * Opens the keyboard only in text mode, so audio mode never brings it up.
     */
    private void showEditorKeyboard() {
        if (mode == 0) {
            com.l99.bedutils.text.CommonUtils.showKeyboard(contentEditText);
        }
    }

    /**
     * Wires the title bar: back goes through the voice-discard check, and the option text is the
     * publish button, whose view is kept as sendView for enabling and disabling.
     */
    @Override
    protected void setTitleTop(HeaderBackTopView baseTitleView) {
        baseTitleView.setVisibility(View.VISIBLE);
        baseTitleView.setTitle(getString(R.string.send_brodcast));
        baseTitleView.setBackVisible(true);
        baseTitleView.setBackListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackRequested();
            }
        });
        baseTitleView.setOptionText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When a recording is still running and has passed its minimum length, the record
                // button's finishIfLongEnough is called before sending.
                if (voiceRecorded && recordStatus >= 3 && mode == 1) {
                    audioRecordBtn.finishIfLongEnough();
                }
                NYXUser me = DoveboxApp.getInstance().getCurrentUser();
                // A current user whose avatar status is not ok gets the invalid-avatar dialog and
                // nothing is sent.
                if (me != null && !me.isAvatarStatusOk()) {
                    DialogHelper.showAvatarInvalidDialog(PublishBroadcastActivity.this);
                    return;
                }
                sendBroadcast();
            }
        });
        sendView = baseTitleView.getOptionTextView();
        // sendView only exists from here on, which is why updateSendEnabled checks it for null.
        updateSendEnabled();
    }

    /**
     * An unsent recording asks for confirmation before leaving, except while a publish is in
     * progress; otherwise the screen closes directly.
     */
    private void onBackRequested() {
        if (!TextUtils.isEmpty(voicePath) && progressBar.getVisibility() != View.VISIBLE) {
            confirmVoiceDiscard(false);
        } else {
            finishEditing();
        }
    }

    /**
     * Hides the keyboard first while the window still exists, then finishes once with a slide-out
     * animation.
     */
    private void finishEditing() {
        if (!isFinishing() && getWindow() != null) {
            hideKeyboard();
        }
        if (!isFinishing()) {
            finish();
            overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        }
    }

    /**
     * Checks run in this order: locked-level substitution, phone binding, empty text, repeated
     * tap, price; only then does the progress bar appear and the request start.
     */
    protected void sendBroadcast() {
        reportEvent("releaseRadioP_send_click");
        // Clearing the editor fires the text watcher, which resets content to empty, so content
        // must be set to the template after setText, not before.
        if (!levelUnlocked) {
            contentEditText.setText("");
            content = fresherContentView.getText().toString();
            atUsers.clear();
        }

        if (!BindPhoneChecker.check(mFragmentManager)) {
            return;
        }
        if (mode == 0 && TextUtils.isEmpty(content)) {
            ToastUtil.show("发布内容不能为空");
            return;
        }
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }
        if (!checkSendPrice()) {
            return;
        }
        // The visible progress bar doubles as the busy flag that switchMode and onBackRequested
        // check.
        progressBar.setVisibility(View.VISIBLE);
        if (mode == 0) {
            // Builds a comma list of mentioned ids. With one entry keys is just that id; with
            // several, keys starts null so the concatenation yields "null,5,7", and the prefix
            // strip below turns it into "5,7". In the multi-entry case a key of 0 is skipped; with
            // no mentions keys stays null.
            String keys = null;
            for (Entry<Long, String> entry : atUsers.entrySet()) {
                if (atUsers.size() > 1) {
                    if (entry.getKey() != 0) {
                        keys = keys + "," + entry.getKey();
                    }
                } else {
                    keys = "" + entry.getKey();
                }
            }
            if (!TextUtils.isEmpty(keys)) {
                if (keys.startsWith("null,")) {
                    keys = keys.substring(keys.indexOf("null,") + "null,".length());
                }
            }
            // Text goes out with line breaks removed and an empty extra.
            postBroadcast(keys, stripNewlines(content), "");
        } else {
            uploadVoice();
        }
    }

    /**
     * Blocks sending only when prices have loaded (free count not -1) and there is no free count
     * and no cost option; for example textFreeCount 0, textBedPoint 0 and textChuangbi 0 opens the
     * earn-coin dialog. Top broadcasts have no bed-point option, and unloaded prices let the
     * request reach the server.
     */
    private boolean checkSendPrice() {
        if (sendType == 2) {
            if (mode == 1) {
                if (audioFreeCount != -1 && audioFreeCount <= 0
                        && audioBedPoint == 0 && audioChuangbi == 0) {
                    showRechargeDialog();
                    return false;
                }
            } else if (textFreeCount != -1 && textFreeCount <= 0
                    && textBedPoint == 0 && textChuangbi == 0) {
                showEarnCoinDialog();
                return false;
            }
        } else if (sendType == 3) {
            if (mode == 1) {
                if (topAudioFreeCount != -1 && topAudioFreeCount <= 0 && topAudioChuangbi == 0) {
                    showRechargeDialog();
                    return false;
                }
            } else if (topTextFreeCount != -1 && topTextFreeCount <= 0 && topTextChuangbi == 0) {
                showRechargeDialog();
                return false;
            }
        }
        return true;
    }

    /**
     * Without a recorded clip it only clears the progress bar; otherwise the clip is uploaded and
     * the returned url is published.
     */
    private void uploadVoice() {
        if (TextUtils.isEmpty(voicePath)) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        ChatUploader.getInstance().upload(voicePath, new ChatUploader.ImageCheckCallback() {
            @Override
            public void success(String url) {
                // Builds the voice body from the upload url, then moves the clip to the player's
                // local path for that url so playback can reuse it, and points voicePath at the
                // copy.
                VoiceMessageBody voiceMessageBody = new VoiceMessageBody();
                voiceMessageBody.setDuration(voiceDuration);
                url = AudioPlayView.formatUrl(url);
                voiceMessageBody.setUrl(url);
                String localPath = AudioPlayView.getLocalPath(url);
                File file = new File(localPath);
                // Creates the parent folders only when the target file does not yet exist, then
                // creates the empty target file that the copy writes into.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File voiceFile = new File(voicePath);
                if (voiceFile.exists()) {
                    // Size is in whole kilobytes by integer division, so a 3000-byte clip records
                    // 2.
                    voiceMessageBody.setSize(voiceFile.length() / 1024);
                }
                // A result of 0 from the copy is treated as success; only then is the original
                // deleted and voicePath moved to the cached copy.
                if (FileCopier.copy(voicePath, localPath) == 0) {
                    FileCopier.deleteFile(voiceFile);
                    voicePath = localPath;
                }
                String extra = JsonUtils.toJson(voiceMessageBody);
                // Voice broadcasts send no mention ids and no text; the whole voice body travels
                // as JSON in the extra field.
                postBroadcast("", "", extra);
            }

            @Override
            public void deny(boolean isCopriright) {
                // Both failure paths hide the progress bar through runOnUiThread; the danger-user
                // path also shows the blacklist dialog with the server message.
                ToastUtil.show("失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failByDangerUser(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        CommonUtils.showDangerUserDialog(message, mFragmentManager); // 弹出黑名单提示框
                    }
                });
            }
        });
    }

    private void postBroadcast(String atIds, String text, String ext) {
        // Sends mention ids, text, sendType, the per-screen clientId and mode; a response without
        // a body just hides the progress bar with no message.
        ApiClient.getInstance().sendBroadcast(atIds, text, sendType, clientId, mode, ext)
                .enqueue(new BaseApiCallback<BroadcastInfoResponse>() {
                    @Override
                    public void onResponse(Call<BroadcastInfoResponse> call, Response<BroadcastInfoResponse> response) {
                        super.onResponse(call, response);
                        BroadcastInfoResponse mResults = response.body();
                        if (mResults == null) {
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        handlePublishResult(mResults);
                    }

                    @Override
                    public void onFailure(Call<BroadcastInfoResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        // A failure whose message contains "Unexpected code point" is shown as an
                        // illegal-character toast; every failure hides the progress bar.
                        if (t != null && t.getMessage() != null && t.getMessage().contains("Unexpected code point")) {
                            ToastUtil.show("发布失败,含有非法字符");
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    // 去掉字符串中的换行符
    public String stripNewlines(String str) {
        // Null input gives an empty string; each \n and \r is removed, so "a\r\nb" becomes "ab".
        String res = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\n|\r");
            Matcher m = p.matcher(str);
            res = m.replaceAll("");
        }
        return res;
    }

    /**
     * The dialog is kept in a field so the confirm callback can dismiss it before opening the
     * recharge screen; the current user's gender is logged as an event first.
     */
    private void showRechargeDialog() {
        DoveboxApp app = DoveboxApp.getInstance();
        hideKeyboard();
        CommonUtils.onGenderEvent("" + app.getCurrentUser().gender, "releaseRadioP_charge_choose");
        dialog = DialogHelper.createConfirmDialog(PublishBroadcastActivity.this,
                getString(R.string.remind),
                getString(R.string.whether_recharge),
                getString(R.string.recharge), new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        dialog.dismiss();
                        Intent intent = new Intent(PublishBroadcastActivity.this,
                                RechargeActivity.class);
                        startActivity(intent);
                    }
                }, null);
        dialog.show();
    }

    /**
     * 弹出对话框
     */
    private void showEarnCoinDialog() {
        // Offers a shortcut to the earn-coin page when a normal text broadcast has nothing left to
        // pay with; skipped if the activity is finishing.
        if (isFinishing()) {
            return;
        }
        CommonTwoBtnTipsDialogFragment commonTwoBtnTipsDialogFragment = getTwoBtnDialog();
        commonTwoBtnTipsDialogFragment.setConfirmText("赚银币");
        commonTwoBtnTipsDialogFragment.setMessage("oh no! 你的银币不足，是否去赚银币?");
        commonTwoBtnTipsDialogFragment.setListener(new DialogClickListener() {
            @Override
            public void onConfirmClick() {
                SchemeRouter.goToEarnCoins(PublishBroadcastActivity.this);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * reRecord true comes from onReRecord and offers to record again; false comes from leaving
     * with an unsent clip. Confirm deletes the cached file and then restarts recording or closes
     * the screen; cancel keeps the clip.
     */
    private void confirmVoiceDiscard(final boolean reRecord) {
        if (isFinishing()) return;
        CommonTwoBtnTipsDialogFragment commonTwoBtnTipsDialogFragment = getTwoBtnDialog();
        String message;
        if (reRecord) {
            message = "放弃已录制的语音，重新录制？";
            commonTwoBtnTipsDialogFragment.setConfirmText("重新录制");
        } else {
            message = "已录制的语音还未发布，确定退出？";
            commonTwoBtnTipsDialogFragment.setConfirmText("退出");
        }
        commonTwoBtnTipsDialogFragment.setMessage(message);
        commonTwoBtnTipsDialogFragment.setListener(new DialogClickListener() {
            @Override
            public void onConfirmClick() {
                deleteVoiceCache();
                if (reRecord) {
                    audioRecordBtn.startRecording();
                } else {
                    finishEditing();
                }
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Deletes the file at voicePath, printing but not rethrowing any error; voicePath itself keeps
     * its value.
     */
    private void deleteVoiceCache() {
        if (!TextUtils.isEmpty(voicePath)) {
            try {
                FileCopier.deletePath(voicePath);  // 删除本地文件
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success logs top broadcasts, shows a toast, clears the text draft in text mode, posts a
     * FlaggedCount event with sendType, and closes the screen. Otherwise a danger user gets the
     * blacklist dialog, codes 14002, 14006 and 14008 open the recharge tips, a server message gets
     * a one-button tip, and anything else a generic toast. The progress bar is hidden in every
     * case.
     */
    private void handlePublishResult(BroadcastInfoResponse mResults) {
        if (mResults.isSuccess()) {
            if (sendType == 3) {
                CommonUtils.onGenderEvent("" + DoveboxApp.getInstance().getCurrentUser().gender, "publish_top_broadcast");
            }
            ToastUtil.show("发布成功");
            if (mode == 0) {
                // Stops onDestroy from saving the sent text as a new draft; voice publishes leave
                // the text draft untouched.
                saveDraft = false;
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    SpHelper.putString(DoveboxApp.getInstance().getCurrentUser().long_no + "PublishBroadcast", "");
                    SpHelper.commit();
                }
            }
            EventBus.getDefault().post(new FlaggedCount(sendType, false));
            finishEditing();
        } else if (mResults.isDangerUser()) {
            CommonUtils.showDangerUserDialog(mResults.getMsg(), getFragmentManager()); // 弹出黑名单提示框
        } else {
            // Code 14006 opens the recharge tips with pay type 2; 14002 and 14008 open them with
            // pay type 1.
            if (mResults.getCode() == 14002 || mResults.getCode() == 14006 || mResults.getCode() == 14008) {
                RechargeTipsDialogFragment rechargeTipsDialogFragment;
                if (mResults.getCode() == 14006) {
                    rechargeTipsDialogFragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, RechargeTipsDialogFragment.class);
                    rechargeTipsDialogFragment.setPayType(2);
                } else {
                    rechargeTipsDialogFragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, RechargeTipsDialogFragment.class);
                    rechargeTipsDialogFragment.setPayType(1);
                }
            } else if (!TextUtils.isEmpty(mResults.getMsg())) {
                showOneBtnTips(0, mResults.getMsg());
            } else {
                ToastUtil.show("发布失败");
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the friend-picker launch in onClick. The picked "@name" is
        // inserted at the cursor, every mention is re-highlighted, and the limit grows with
        // atNames. For text "hi" with the cursor at 2 and the pick "Bo", the body becomes "hi@Bo",
        // atNames becomes "@Bo", the limit is 53 and the cursor moves to 5.
        if (requestCode == 1 && data != null) {
            try {
                String atName = data.getStringExtra("atName");
                Long accountId = data.getLongExtra("account_id", -1);
                atUsers.put(accountId, "@" + atName);
                atNames = TextUtils.isEmpty(atNames) ? "@" + atName : atNames + "@" + atName;
                String at = atUsers.get(accountId);
                if (at.startsWith("null")) {
                    at = at.substring("null".length());
                }
                if (TextUtils.isEmpty(content)) {
                    content = "";
                }
                String body = contentEditText.getText().toString();
                int index = contentEditText.getSelectionStart();
                body = body.substring(0, index) + at + body.substring(index, body.length());
                SpannableString spannableString = new SpannableString(body);
                for (Entry<Long, String> entry : atUsers.entrySet()) {
                    int i = body.indexOf(entry.getValue());
                    if (i != -1) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff994e")), i, i + entry.getValue().length(), 17);
                    }
                }
                contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(atNames.length() + 50)});
                contentEditText.setText(spannableString);
                // Keeps the cursor inside the new length limit when the insertion would place it
                // beyond the filter's maximum.
                if ((at.length() + index) >= atNames.length() + 50) {
                    contentEditText.setSelection(atNames.length() + 50);
                } else {
                    contentEditText.setSelection(at.length() + index);
                }
                refocusEditor();
            } catch (Exception e) {
                e.printStackTrace();
                contentLengthText.setText("0");
            }
        }
    }

    //重新获得焦点
    private void refocusEditor() {
        // Reopens the keyboard after picking a friend only when the emoji panel is closed.
        if (!expressionShown) {
            showEditorKeyboard();
        }
    }

    /*获得挂座费用信息*/
    private void loadPrices(final int priceType) {
        // Type 1 fills the audio prices and type 0 the text prices. Audio labels are refreshed
        // only while in audio mode; the text branch always refreshes and also carries the level
        // descriptions and unlock status. Only a code of 1000 with data is applied.
        ApiClient.getInstance().fetchShareRoom(priceType).enqueue(new BaseApiCallback<ShareRoomResponse>() {
            @Override
            public void onResponse(Call<ShareRoomResponse> call, Response<ShareRoomResponse> response) {
                super.onResponse(call, response);
                ShareRoomResponse mResults = response.body();
                if (mResults == null) {
                    return;
                }
                ShareRoomInfo mShareRoomInfo = mResults.data;
                if (mResults.code == 1000 && mShareRoomInfo != null) {
                    if (priceType == 1) {
                        BroadcastPrice topAudioPrice = mShareRoomInfo.getTop_price();
                        if (topAudioPrice != null) {
                            topAudioChuangbi = topAudioPrice.getChuang_bi();
                            topAudioFreeCount = topAudioPrice.getFree_count();
                        }
                        if (mode == 1) {
                            setTopPriceText();
                        }
                        BroadcastPrice commonAudioPrice = mShareRoomInfo.getCommon_price();
                        if (commonAudioPrice != null) {
                            audioBedPoint = commonAudioPrice.getBed_point();
                            audioChuangbi = commonAudioPrice.getChuang_bi();
                            audioFreeCount = commonAudioPrice.getFree_count();
                        }
                        if (mode == 1) {
                            refreshNormalPrice();
                        }
                    } else {
                        BroadcastPrice top_price = mShareRoomInfo.getTop_price();
                        if (top_price != null) {
                            topTextChuangbi = top_price.getChuang_bi();
                            topTextFreeCount = top_price.getFree_count();
                        }
                        setTopPriceText();
                        BroadcastPrice common_price = mShareRoomInfo.getCommon_price();
                        if (common_price != null) {
                            textBedPoint = common_price.getBed_point();
                            textChuangbi = common_price.getChuang_bi();
                            textFreeCount = common_price.getFree_count();
                        }
                        levelDesc = mShareRoomInfo.level_desc;
                        alertDesc = mShareRoomInfo.alert_desc;
                        // The server can only unlock, never relock; the new state is also stored
                        // in AppSessionState for the next visit.
                        if (mShareRoomInfo.level_up_status && !levelUnlocked) {
                            levelUnlocked = true;
                            AppSessionState.getInstance().setBroadcastUnlocked(levelUnlocked);
                        }
                        updateForLevel(levelUnlocked, levelDesc);
                        // updateForLevel re-enables the editor, so in audio mode the text widgets
                        // must be turned off again.
                        if (mode == 1 && levelUnlocked) {
                            disableEditorInput();
                        }
                        refreshNormalPrice();
                    }
                    priceRetried = false;
                }
            }

            @Override
            public void onFailure(Call<ShareRoomResponse> call, Throwable t) {
                super.onFailure(call, t);
                priceRetried = false;
            }
        });

    }

    /**
     * Acts only for normal broadcasts and resets the label colour first, because the bed-coin
     * branch of setNormalPriceText switches it to gold.
     */
    private void refreshNormalPrice() {
        if (sendType == 2) {
            topBedpointView.setTextColor(ActivityCompat.getColor(this, R.color.title_select));
            setNormalPriceText();
        }
    }

    /**
     * Picks the audio or text set by mode and shows, in priority order, free uses, a bed-point
     * cost, then a bed-coin cost. For free 0 and bed point 5 the label reads 5 plus the bed-point
     * unit. With no option, a free count of -1 means prices never arrived, so a failure text is
     * shown and one reload runs; otherwise an insufficient-balance text is shown.
     */
    private void setNormalPriceText() {
        int freeCount, bedPoint, chuangbi;
        if (mode == 1) {
            freeCount = audioFreeCount;
            bedPoint = audioBedPoint;
            chuangbi = audioChuangbi;
        } else {
            freeCount = textFreeCount;
            bedPoint = textBedPoint;
            chuangbi = textChuangbi;
        }
        if (freeCount > 0) {
            topBedpointView.setText(freeCount + getString(R.string.num_free));
        } else if (bedPoint != 0) {
            topBedpointView.setText(bedPoint + getString(R.string.chuangdian_way));
        } else if (chuangbi != 0) {
            // 设置床币支付
            topBedpointView.setTextColor(ActivityCompat.getColor(this, R.color.extra_bed_gold));
            topBedpointView.setText(chuangbi + getString(R.string.chuangbi_way));
        } else {
            if (freeCount == -1) {
                topBedpointView.setText("数据获取失败");
                if (!priceRetried) {
                    priceRetried = true;
                    loadAllPrices();
                }
            } else {
                // 余额不足
                if (mode == 1) {
                    topBedpointView.setTextColor(ActivityCompat.getColor(this, R.color.extra_bed_gold));
                    topBedpointView.setText(getString(R.string.balance_insufficient));
                } else {
                    topBedpointView.setText(getString(R.string.all_balance_insufficient));
                }
            }
        }
    }


    /**
     * Top broadcasts only offer free uses or bed coins and always use the gold colour; a free
     * count of -1 with no cost triggers the same single reload as the normal price.
     */
    private void setTopPriceText() {
        if (sendType == 3) {
            int freeCount;
            int chuangbi;
            if (mode == 1) {
                freeCount = topAudioFreeCount;
                chuangbi = topAudioChuangbi;
            } else {
                freeCount = topTextFreeCount;
                chuangbi = topTextChuangbi;
            }
            topBedpointView.setTextColor(ActivityCompat.getColor(this, R.color.extra_bed_gold));
            if (freeCount > 0) {
                topBedpointView.setText(freeCount + getString(R.string.num_free));
            } else if (chuangbi != 0) {
                topBedpointView.setText(chuangbi + getString(R.string.chuangbi_way));
            } else {
                if (freeCount == -1) {
                    topBedpointView.setText("数据获取失败");
                    if (!priceRetried) {
                        priceRetried = true;
                        loadAllPrices();
                    }
                } else {
                    topBedpointView.setText(getString(R.string.balance_insufficient));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for events only once, then requests both price sets.
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadAllPrices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The release-notes tip is shown once, and only to users who have already unlocked
        // broadcasting.
        if (AppSessionState.getInstance().isShowReleaseNotes() && levelUnlocked) {
            AppSessionState.getInstance().setShowReleaseNotes(false);
            showOneBtnTips(R.layout.release_notes, null);
        }
    }

    public static String mapToJson(Map<Long, String> map) {
        String string = "{";
        for (Object key : map.keySet()) {
            string += "\"" + key + "\":\"" + map.get(key) + "\",";
        }
        string = string.substring(0, string.length() - 1) + "}";
        return string;
    }

    public Map jsonToMap(String str) {
        str = str.substring(2, str.length() - 2);
        String[] strs = str.split("\\\",\\\"");
        Map map = new HashMap();
        for (int i = 0; i < strs.length; i++) {
            String key = strs[i].split("\\\":\\\"")[0];
            String value = strs[i].split("\\\":\\\"")[1];
            map.put(Long.parseLong(key), value);
        }
        return map;
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder and player before the draft is saved.
        audioRecordBtn.reset();
        audioPlayView.release();
        reportEvent("releaseBcastP_back_click");
        // Saves a non-empty draft with its mention map, or clears the stored map when there are no
        // mentions; an empty editor leaves the previous stored draft as it was.
        if (saveDraft) {
            String body = contentEditText.getText().toString();
            if (!TextUtils.isEmpty(body) && DoveboxApp.getInstance().getCurrentUser() != null) {
                SpHelper.putString(DoveboxApp.getInstance().getCurrentUser().long_no + "PublishBroadcast", body);
                if (atUsers != null && !atUsers.isEmpty()) {
                    String atUsersStr = mapToJson(atUsers);
                    SpHelper.putString(DoveboxApp.getInstance().getCurrentUser().long_no + "PublishBroadcastMap", atUsersStr);
                } else if (atUsers != null) {
                    SpHelper.putString(DoveboxApp.getInstance().getCurrentUser().long_no + "PublishBroadcastMap", "");
                }
                SpHelper.commit();
            }
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        atUsers.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleHolder holder) {
        loadAllPrices();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.at:
                reportEvent("releaseRadioP_@friend_click");
                Bundle bundle = new Bundle();
                collectAtFriends();
                // The limit is checked after pruning, so mentions removed from the text free their
                // slots.
                if (hasMaxAtFriends()) {
                    return;
                }
                // Clears editor focus when the emoji panel is open before the friend picker opens.
                clearEditorFocus();
                bundle.putStringArrayList("friendArr", friendIds);
                bundle.putString("type", "tag_follows");
                ActivityNav.startActivity(this, CSGoodFriendsAct.class, bundle, 1);
                break;
            case R.id.expression:
                reportEvent("releaseRadioP_expression_click");
                // Toggles between the emoji panel and the keyboard, keeping the icon and
                // expressionShown in step with the panel's visibility.
                if (!expressionShown) {
                    hideKeyboard();
                    panelLayout.setVisibility(View.VISIBLE);
                    expressionShown = true;
                    expressionButton.setImageResource(R.drawable.icon_release_face_p);
                } else {
                    showEditorKeyboard();
                    expressionButton.setImageResource(R.drawable.icon_brocast_release_face_n);
                    panelLayout.setVisibility(View.GONE);
                    expressionShown = false;
                }
                break;
            case R.id.fresherBroadcastContent:
                // Tapping the locked template reopens the unlock prompt.
                if (TextUtils.isEmpty(alertDesc)) {
                    alertDesc = String.format(getString(R.string.brocast_alter_tips), unlockLevel);
                }
                showUnlockDialog();
                break;
            case R.id.textTab:
                switchMode(0);
                break;
            case R.id.audioTab:
                switchMode(1);
                break;
            default:
                break;
        }
    }

    private void clearEditorFocus() {
        if (expressionShown) {
            contentEditText.clearFocus();
        }
    }

    @Override
    public void onVolumeChanged(int volume) { // 更新音量波形
        // Scales the recorder's level for the visualizer: level 1 becomes 20 and other levels are
        // multiplied by 40, so level 3 gives 120 against the max of 160.
        if (volume == 1) {
            visualizer.setVolume(volume * 20);
        } else {
            visualizer.setVolume(volume * 40);
        }
    }

    @Override
    public void onRecordComplete(int duration, String path) { // 录音生成成功后可以进行播放
        // Stores the finished clip, swaps the visualizer for the player and ends the recording
        // state so the send button depends on the clip.
        voicePath = path;
        voiceDuration = duration;
        audioPlayView.setAudio(voiceDuration, voicePath);
        visualizer.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        audioPlayView.setVisibility(View.VISIBLE);
        voiceRecorded = false;
        updateSendButton();
    }

    @Override
    public void onRecordStart() { // 录音过程中
        // A new recording discards the previous clip reference and resets the player, so the send
        // button stays off until the minimum length is reached.
        voiceRecorded = true;
        recordStatus = 0;
        visualizer.setGradientColors(R.color.bg_header, R.color.bg_header);
        visualizer.setColor(R.color.bg_header);
        visualizer.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        audioPlayView.reset();
        audioPlayView.setVisibility(View.GONE);
        voicePath = null;
        updateSendButton();
    }

    /**
     * Marks the recording as long enough to send, which enables the send button in audio mode.
     */
    @Override
    public void onMinDurationReached() {
        recordStatus = 3;
        updateSendButton();
    }

    @Override
    public void onReRecord() { // 重新录制反馈
        // Re-recording always asks first, because confirming deletes the existing clip.
        confirmVoiceDiscard(true);
    }

    /**
     * Keeps mentions atomic and enforces the length limit of 50 typed characters plus the lengths
     * of the mentioned names.
     */
    class AtTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // When a mention's full name is gone but its name minus the last character is still
            // present, a backspace hit the name, so the rest of it is deleted and the mention
            // dropped: "hi @Ann" becomes "hi @An" and then "hi ". With no mentions the limit falls
            // back to 50.
            Iterator<Entry<Long, String>> entries = atUsers.entrySet().iterator();
            if (atUsers.size() > 0) {
                while (entries.hasNext()) {
                    Entry entry = entries.next();
                    String body = contentEditText.getText().toString();
                    int startIndex = body.indexOf((String) entry.getValue());
                    int currentLength = body.indexOf(((String) entry.getValue()).substring(0, ((String) entry.getValue()).length() - 1));
                    if (startIndex == -1 && currentLength != -1) {
                        contentEditText.getEditableText().delete(currentLength, currentLength + ((String) entry.getValue()).length() - 1);
                        entries.remove();
                    }
                }
            } else {
                atNames = "";
                contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rebuilds atNames from the mentions still in the text, sets the limit to 50 plus
            // their length, trims any excess, and shows the remaining count.
            content = contentEditText.getText().toString();
            Iterator<Entry<Long, String>> entries = atUsers.entrySet().iterator();
            int maxLength = 50;
            atNames = "";
            if (atUsers.size() > 0) {
                while (entries.hasNext()) {
                    Entry entry = entries.next();
                    if ((contentEditText.getText().toString().indexOf((String) entry.getValue())) != -1) {
                        atNames = atNames + (String) entry.getValue();
                    }
                }
                maxLength += atNames.length();
                contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            if (!TextUtils.isEmpty(atNames)) {
                if (content.length() > maxLength) {
                    contentEditText.getEditableText().delete(maxLength, content.length());
                }
                // The label shows characters left, e.g. a limit of 54 with 10 characters gives
                // "44".
                contentLengthText.setText((maxLength - content.length()) + "");
            } else {
                if (content.length() > maxLength) {
                    contentEditText.getEditableText().delete(maxLength, content.length());
                }
                contentLengthText.setText((maxLength - content.length()) + "");
            }
            updateLengthColor();
            updateSendEnabled();
        }
    }

    /**
     * Acts only when the locked template is hidden, so a locked user's send button keeps its
     * state; it also waits until the title bar has provided sendView.
     */
    private void updateSendEnabled() {
        if (isFresherHidden()) {
            if (sendView != null) {
                sendView.setEnabled(!TextUtils.isEmpty(content));
            }
        }
    }

    private boolean isFresherHidden() {
        return fresherContentView != null && fresherContentView.getVisibility() != View.VISIBLE;
    }

    /**
     * 动态更新长度颜色
     */
    private void updateLengthColor() {
        // A remaining count of exactly 50, an empty editor with no mentions, uses the lighter
        // colour.
        final String s = contentLengthText.getText().toString();
        if (!TextUtils.isEmpty(s) && Integer.valueOf(s) == 50) {
            contentLengthText.setTextColor(ActivityCompat.getColor(this, R.color.c4c4c4));
        } else {
            contentLengthText.setTextColor(ActivityCompat.getColor(this, R.color.darkgray));
        }
    }

    private void loadAllPrices() {
        // Requests text prices (0) and audio prices (1); the two responses can arrive in either
        // order.
        loadPrices(0);
        loadPrices(1);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same unsent-voice check as the title back button.
        onBackRequested();
    }
}
