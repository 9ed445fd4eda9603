/*
 * Builds a compose screen where the user writes a post with an optional title, text with smileys
 * or emoji, and attached photos or a video. It then hands the assembled request parameters to a
 * shared upload manager and closes. Launch extras decide which rows show (topic, title, location,
 * pin-to-top) and which hint the text field gets, and a topic picker result can change the same
 * settings later. Unsent work is saved as JSON in shared preferences in onDestroy and restored
 * when the view is built, with missing files dropped. Publishing never sends the request here: it
 * stores a PublishDump on the application object, calls startUpload and finishes after a short
 * delay.
 */
package com.l99.ui.post.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.params.ParamPair;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.text.ExpressionPanel;
import com.l99.dialog_frag.CommonOneBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.diyview.ViewPublishFileContent;
import com.l99.dovebox.common.contant.PublishDump;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.httpclient.uploader.UploadManager2;
import com.l99.image2.Uuid;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.notify.number.DoubleValue;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.userdomain.activity.CSMoodListAct;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.switchbutton.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class Publish extends BaseAct implements OnClickListener {
    private TextView publishButton;
    private EditText contentEdit;
    private EditText titleEdit;
    private ImageView expressionButton;

    /**
     * Sent as permission_type with every publish; a restored draft replaces it only when the saved
     * value is nonzero.
     */
    private int permissionType = 40;
    private final List<PinMediaType> mediaTypes = new ArrayList<>();

    /**
     * True while the face panel is open; the expression button toggles it, and touching either
     * edit field resets it to false.
     */
    private boolean expressionShown = false;

    private SwitchButton cityCheckbox;
    private SwitchButton anonymousCheckbox;
    private SwitchButton goTopSwitch;
    private ViewPublishFileContent fileContent;
    private LinearLayout expressionLayout;
    private LinearLayout dotsLayout;
    /**
     * One dot per expression page, indexed by page position; only created by addDots, so it stays
     * null when the panel reports zero pages.
     */
    private ImageView[] dotViews;
    private ViewPager moodPager;
    /**
     * Index of the selected pager page; it decides which dot is highlighted and which of the two
     * radios is checked.
     */
    private int currentPage = 0;
    private int pageCount = 0;

    private TextView topicView;
    private RelativeLayout locationContainer;
    private RelativeLayout goTopLayout;
    private RelativeLayout moodFaceContainer;
    /**
     * Filled only from the part after "#" when a restored draft holds a single joined file entry.
     */
    private String topicTag = "";

    private InputMethodManager inputManager;// 通过软键盘管理器

    /**
     * -1 means no type; only a positive value shows the title field and adds a type_id parameter.
     */
    private int typeId = -1;
    /**
     * Set only from a restored draft; when it equals 7, onDestroy neither saves nor clears the
     * draft.
     */
    private long postType;
    /**
     * Kept so onDestroy can cancel the balance request.
     */
    private Call<NYXResponse> bedMoneyCall;
    private double bedMoney;
    /**
     * True only for launches through startPublish; it switches the title text and makes a
     * successful publish return RESULT_OK instead of opening the mood list.
     */
    private boolean fromUserInfo = false;
    private HandlerThread backgroundThread;

    /**
     * Generated once per screen instance and sent as conn_id, so every publish attempt from this
     * instance carries the same id.
     */
    private final String connId = new Uuid().toString();
    public static String localPhotoKey = "local_photo";

    /**
     * Refuses to open while a video chat is running and shows a toast instead; otherwise it flags
     * the launch as coming from the user info page.
     */
    public static void startPublish(Activity activity) {
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showText(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromUserInfo", true);
        ActivityNav.startActivity(activity, Publish.class, bundle, com.l99.R.anim.slide_in_from_right,
                com.l99.R.anim.slide_out_to_left);
    }

    /**
     * Same video chat guard; it also passes the type and the featured topic name, which makes
     * handleIntentExtras show the topic row with the picker enabled.
     */
    public static void startPublishWithType(Activity activity, int typeId) {
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showText(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", typeId);
        // from the featured reading pages: their type layouts and the topic picker apply
        bundle.putBoolean("from_jingxuan", true);
        bundle.putString("topic_name", "精选");
        ActivityNav.startActivity(activity, Publish.class, bundle, com.l99.R.anim.slide_in_from_right,
                com.l99.R.anim.slide_out_to_left);
    }

    /**
     * Called by the base class to get the content view. It reads the launch flag, shows first-run
     * tips once, and starts a HandlerThread that onDestroy quits. It then runs initViews, which
     * restores the draft and applies extras, so both are in place before the view is returned. The
     * balance request starts last.
     */
    @Override
    protected View getContainerView() {
        View mRoot = LayoutInflater.from(this).inflate(R.layout.layout_publish_replace, null);
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromUserInfo = getIntent().getExtras().getBoolean("isFromUserInfo", false);
            if (fromUserInfo) {
                TextView title = (TextView) mRoot.findViewById(R.id.textView1);
                title.setText("发布心情");
            }
        }
        if (SpHelper.getBoolean("isFirstLoadPublish", true)) {
            showFirstLoadTips();
        }

        backgroundThread = new HandlerThread("abcThread");
        backgroundThread.start();

        initViews(mRoot);
        requestBedMoney();
        return mRoot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The isRegistered check keeps a second registration from throwing in EventBus.
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Hides the shared header; the inflated layout carries its own close and publish controls.
     */
    @Override
    protected void setTitleTop(HeaderBackTopView backTopView) {
        backTopView.setVisibility(View.GONE);
    }

    /**
     * Finds the views, builds the expression pager and its dots, and wires every listener. It
     * checks the smiley radio and turns location sharing on, and only after that restores the
     * draft and applies launch extras, because both write into the views found here.
     */
    private void initViews(View root) {
        fileContent = (ViewPublishFileContent) root.findViewById(R.id.show_upload_file);
        contentEdit = (EditText) root.findViewById(R.id.post_content);
        titleEdit = (EditText) root.findViewById(R.id.p_title);
        cityCheckbox = (SwitchButton) root.findViewById(R.id.city_checkbox);
        anonymousCheckbox = (SwitchButton) root.findViewById(R.id.noname_checkbox);
        goTopSwitch = (SwitchButton) root.findViewById(R.id.go_top);
        locationContainer = (RelativeLayout) root.findViewById(R.id.relativeLayout1);
        goTopLayout = (RelativeLayout) root.findViewById(R.id.go_top_rl);
        topicView = (TextView) root.findViewById(R.id.select_topic);
        topicView.setOnClickListener(this);
        topicView.setVisibility(View.GONE);
        expressionLayout = (LinearLayout) root.findViewById(R.id.expression_layout);
        expressionButton = (ImageView) root.findViewById(R.id.expression);
        final View supportLine = root.findViewById(R.id.sp_line);
        moodPager = (ViewPager) root.findViewById(R.id.mood_view_pager);
        moodFaceContainer = (RelativeLayout) root.findViewById(R.id.mood_face_container);
        smileRadio = (RadioButton) root.findViewById(R.id.select_smile);
        emojiRadio = (RadioButton) root.findViewById(R.id.select_emoji);
        inputManager = (InputMethodManager) Publish.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The panel fills the pager with expression pages and inserts a picked expression into its
        // current target field, starting with the content field.
        final ExpressionPanel panel = new ExpressionPanel(this, moodPager, contentEdit);
        panel.setupPages();
        pageCount = panel.getPageCount();
        expressionButton.setOnClickListener(this);
        dotsLayout = (LinearLayout) root.findViewById(R.id.dots_l1);
        // Must come after getPageCount, since the dot array is sized from pageCount.
        addDots();

        // pages 0-2 hold smileys, pages 3-5 hold emoji; only the dots of the current group are shown
        moodPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Dots 0 to 5 are addressed directly, so at least six pages are needed. Example:
            // moving from page 2 to 3 unhighlights dot 2, highlights dot 3, checks the emoji radio
            // and swaps the visible dot group.
            @Override
            public void onPageSelected(int position) {
                dotViews[currentPage].setImageResource(R.drawable.point_n);
                currentPage = position;
                dotViews[currentPage].setImageResource(R.drawable.point_p);

                if (currentPage <= 2) {
                    smileRadio.setChecked(true);
                    dotViews[0].setVisibility(View.VISIBLE);
                    dotViews[1].setVisibility(View.VISIBLE);
                    dotViews[2].setVisibility(View.VISIBLE);
                    dotViews[3].setVisibility(View.GONE);
                    dotViews[4].setVisibility(View.GONE);
                    dotViews[5].setVisibility(View.GONE);
                } else {
                    emojiRadio.setChecked(true);
                    dotViews[0].setVisibility(View.GONE);
                    dotViews[1].setVisibility(View.GONE);
                    dotViews[2].setVisibility(View.GONE);
                    dotViews[3].setVisibility(View.VISIBLE);
                    dotViews[4].setVisibility(View.VISIBLE);
                    dotViews[5].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Each radio moves the pager only when the current page lies in the other group. Because
        // onPageSelected checks the radios itself, this condition keeps that check from bouncing
        // the pager back to page 0 or 3.
        smileRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && currentPage >= 3) {
                    moodPager.setCurrentItem(0);
                }
            }
        });

        emojiRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && currentPage <= 2) {
                    moodPager.setCurrentItem(3);
                }
            }
        });

        // currentPage is 0 here, so the listener above leaves the pager where it is.
        smileRadio.setChecked(true);

        // The focused field becomes the panel's target, so expressions go into whichever of title
        // or content the user is editing.
        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    panel.setInputEditText(contentEdit);
                }

            }
        });
        titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    panel.setInputEditText(titleEdit);
                }
            }
        });

        publishButton = (TextView) root.findViewById(R.id.publish);

        // Location name is shared by default; addLocationParams reads this switch.
        cityCheckbox.setChecked(true);

        // Must follow panel and switch setup because restoring the draft and applying extras write
        // into them.
        initState();
        bindClickListeners(root);
        // Touching either field closes the face panel and restores the face icon. Returning false
        // lets the EditText still handle the touch for focus, cursor and keyboard.
        contentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                supportLine.setVisibility(View.VISIBLE);
                expressionLayout.setVisibility(View.VISIBLE);
                expressionButton.setVisibility(View.VISIBLE);
                expressionButton.setImageResource(R.drawable.icon_face_nomal);
                moodFaceContainer.setVisibility(View.GONE);
                expressionShown = false;
                return false;
            }
        });
        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                supportLine.setVisibility(View.VISIBLE);
                expressionLayout.setVisibility(View.VISIBLE);
                expressionButton.setVisibility(View.VISIBLE);
                expressionButton.setImageResource(R.drawable.icon_face_nomal);
                moodFaceContainer.setVisibility(View.GONE);
                expressionShown = false;
                return false;
            }
        });
        // Only turning city sharing off is reported.
        cityCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    reportEvent("releaseMoodP_hideCity_click");
                }
            }
        });
    }

    /**
     * Creates one dot per page, highlighting the one at currentPage (0 at start), with a 10 px
     * left gap between dots. Dots from index 3 on start hidden; with 6 pages, dots 0 to 2 show and
     * 3 to 5 are gone until an emoji page is selected.
     */
    private void addDots() {
        if (pageCount == 0)
            return;
        dotViews = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(i == currentPage ? R.drawable.point_p : R.drawable.point_n);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.setMargins(10, 0, 0, 0);
            }
            dotViews[i] = dot;
            if (i >= 3) {
                dotViews[i].setVisibility(View.GONE);
            }
            dotsLayout.addView(dot, params);
        }
    }

    private RadioButton smileRadio;
    private RadioButton emojiRadio;

    /**
     * Switches the window to adjust-pan, then hides the soft keyboard for the focused view unless
     * the soft input mode reads as state-hidden.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            return;
        if (getCurrentFocus() != null) {
            // 隐藏软键盘
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the keyboard, so this is called only when the face panel was open and
     * the keyboard is meant to come back. It does nothing without a focused view.
     */
    private void showKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                && getCurrentFocus() != null) {
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    private void bindClickListeners(View root) {
        root.findViewById(R.id.close).setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    /**
     * The draft is restored first, then launch extras set visibility and anonymity on top of it.
     */
    private void initState() {
        restoreDraft();
        handleIntentExtras();
    }

    /**
     * A positive type shows the title field. For featured launches the topic row appears: if the
     * topic name is the featured one that startPublishWithType passes, the row stays clickable to
     * open the picker; any other name is shown fixed as "#name#" with clicks removed. Anonymity is
     * then reset, type 7 turns it on and hides location, and type 9 hides the title again, shows
     * pin-to-top and hides location. Example: type 9 first shows the title, then hides it.
     */
    private void handleIntentExtras() {
        typeId = getIntent().getExtras().getInt("type_id", -1);

        if (typeId > 0) {
            titleEdit.setVisibility(View.VISIBLE);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("from_jingxuan")) {
                topicView.setVisibility(View.VISIBLE); // the topic row shows for featured posts only
                if (getIntent().getExtras().getString("topic_name", "").equals("精选")) {
                    topicView.setOnClickListener(this);
                } else {
                    topicView.setText("#" + getIntent().getExtras().getString("topic_name") + "#");
                    topicView.setOnClickListener(null);
                }
                anonymousCheckbox.setChecked(false);
                if (typeId == 7) {
                    anonymousCheckbox.setChecked(true);
                    locationContainer.setVisibility(View.GONE);
                } else if (typeId == 9) {
                    titleEdit.setVisibility(View.GONE);
                    goTopLayout.setVisibility(View.VISIBLE);
                    locationContainer.setVisibility(View.GONE);
                } else {
                    locationContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs for every launch, so the hint always matches the final typeId, including -1.
        updateHint();
    }

    /**
     * Maps a few type ids to fixed hints, and every other id, including -1, to a string resource.
     * The emptiness check only matters if that resource is empty.
     */
    private void updateHint() {
        String hint = "";
        switch (typeId) {
            case 4:
                hint = "有料、有笑、有内涵！";
                break;
            case 3:
                hint = "我有颜有故事，你有赞有板凳吗？";
                break;
            case 33:
                hint = "动图 high 到爆，欢乐享不停！";
                break;
            case 7:
                hint = getResources().getString(R.string.post_edit_hint4);
                break;
            case 19:
                hint = "湿乎乎的话题由此开始！";
                break;
            default:
                hint = getResources().getString(R.string.post_edit_hint2);
                break;
        }

        if (!TextUtils.isEmpty(hint))
            contentEdit.setHint(hint);
    }

    /**
     * Reads the saved JSON. An empty value or a null parse leaves an empty form with the add
     * button showing. Text is passed through SmileUtils.getSmiledText so saved smiley codes come
     * back as spans.
     */
    private void restoreDraft() {
        String jsonData = SpHelper.getString(PUBLISH_DUMP, null);
        if (TextUtils.isEmpty(jsonData)) {
            fileContent.showAddButton();
            return;
        }

        final PublishDraft draft = new Gson().fromJson(jsonData, PublishDraft.class);
        if (draft == null) {
            fileContent.showAddButton();
            return;
        }
        if (!TextUtils.isEmpty(draft.title))
            titleEdit.setText(draft.title);
        if (!TextUtils.isEmpty(draft.content)) {
            Spannable span = SmileUtils.getSmiledText(this, draft.content);
            contentEdit.setText(span, TextView.BufferType.SPANNABLE);
        }

        if (draft.files != null) {
            // File restore is posted 100 ms later on the view named top rather than run inline.
            top.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFiles(draft.files);
                    ArrayList<String> addMovie = fileContent.getFiles();
                    // a single entry may hold two parts joined by "#"
                    if (addMovie.size() == 1 && addMovie.get(0).contains("#")) {
                        String[] values = addMovie.get(0).split("#");
                        topicTag = values[1];
                        addMovie.add(values[0]);
                        topicName = draft.topicName;
                    }
                    if (!addMovie.isEmpty()) {
                        Iterator<String> iter = addMovie.iterator();
                        while (iter.hasNext()) {
                            String movieName = iter.next();
                            if (!new File(movieName).exists()) {
                                iter.remove();
                            }
                        }
                        // The remaining count decides whether the add button stays visible.
                        refreshFiles(addMovie.size());
                    } else {
                        fileContent.showAddButton();
                    }

                }
            }, 100);
        }
        // A saved permission type of 0 keeps the default, and a postType of 0 or less keeps the
        // field unset.
        if (draft.permissionType != 0)
            permissionType = draft.permissionType;
        if (draft.postType > 0)
            postType = draft.postType;
    }

    /**
     * Drafts of this post type are left untouched by onDestroy.
     */
    private boolean isSpecialPostType() {
        return postType == 7L;
    }

    /**
     * Back only finishes; draft saving is left to onDestroy, so back and close both keep unsent
     * work.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Every exit through finish gets the reverse slide animation, matching the slide-in used by
     * both launchers.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }


    /**
     * Shared-preferences key holding the draft JSON.
     */
    static final String PUBLISH_DUMP = "com.l99.dovebox.app.PublisDump";

    /**
     * Cancels the balance request first so its callback does not run against a destroyed screen.
     * Unless the post type is special, it saves a draft when there is text or a file and removes
     * the key otherwise. A title alone counts as no content, so a title-only draft is dropped.
     */
    @Override
    protected void onDestroy() {
        bedMoneyCall.cancel();
        if (!isSpecialPostType()) {
            String title = titleEdit.getText().toString();

            String content = contentEdit.getText().toString();

            if (hasContent()) {
                PublishDraft draft = new PublishDraft(title, content, fileContent.getFiles(), null, mediaTypes, permissionType,
                        postType, topicName);
                SpHelper.putString(PUBLISH_DUMP, new Gson().toJson(draft));
                SpHelper.commit();
            } else {
                SpHelper.remove(PUBLISH_DUMP);
                SpHelper.commit();
            }
        }
        super.onDestroy();

        if (goTopSwitch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            goTopSwitch.getViewTreeObserver().removeOnGlobalLayoutListener(null);
        } else if (goTopSwitch != null) {
            goTopSwitch.getViewTreeObserver().removeGlobalOnLayoutListener(null);
        }

        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        if (backgroundThread != null) {
            backgroundThread.quit();
        }
    }

    /**
     * Uses untrimmed text, so whitespace-only content keeps a draft here even though the publish
     * button rejects it after trimming.
     */
    private boolean hasContent() {
        return !TextUtils.isEmpty(contentEdit.getText().toString()) || fileContent.getFilesCount() > 0;
    }

    /**
     * The file view sees every result first, whatever the request code. Only the default branch
     * reaches the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fileContent.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Topic picker result. It repeats the type rules of handleIntentExtras with
            // differences: type 9 here also turns anonymity off, other types hide pin-to-top and
            // uncheck it, and title visibility is left unchanged.
            case 78:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    typeId = data.getIntExtra("type_id", -1);


                    if (typeId == 7) {
                        anonymousCheckbox.setChecked(true);
                        locationContainer.setVisibility(View.GONE);
                    } else if (typeId == 9) {
                        goTopLayout.setVisibility(View.VISIBLE);
                        anonymousCheckbox.setChecked(false);
                        locationContainer.setVisibility(View.GONE);
                    } else {
                        goTopLayout.setVisibility(View.GONE);
                        goTopLayout.setVisibility(View.GONE);
                        goTopSwitch.setChecked(false);

                        locationContainer.setVisibility(View.VISIBLE);
                    }
                    updateHint();
                    topicView.setText("#" + data.getStringExtra("topic_name") + "#");
                }
                break;
            case ViewPublishFileContent.REQUEST_PICK_PHOTOS: // the picked photos go through the editor (filters, rotation, stickers)
                if (resultCode == Activity.RESULT_OK && fileContent.getFilesCount() > 0 && !fileContent.isVideo()) {
                    com.l99.stickers.activity.StickerEditorActivity.start(this, fileContent.getFiles().toArray(new String[0]));
                }
                break;
            case 997: // the editor's result replaces the photos; giving up keeps them
                if (com.l99.stickers.activity.StickerEditorActivity.isRequestResult(requestCode, resultCode)) {
                    fileContent.getFiles().clear();
                    addFiles(com.l99.stickers.activity.StickerEditorActivity.getImageUrls(data));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Null or empty lists are ignored so the file view is never handed an empty batch.
     */
    private void addFiles(ArrayList<String> files) {
        if (files == null)
            return;
        if (files.isEmpty())
            return;
        fileContent.addFiles(files);
    }

    /**
     * Serialized with Gson into the draft key; the field names are the JSON keys, so renaming one
     * stops older saved drafts from restoring that value. onDestroy always passes null users.
     */
    public final class PublishDraft {

        final String title;
        final String content;
        public final ArrayList<String> files;
        final List<NYXUser> users;
        final List<PinMediaType> mediaTypes;
        final int permissionType;
        final long postType;
        final String topicName;

        public PublishDraft(String title, String content, ArrayList<String> files, List<NYXUser> users, List<PinMediaType> mediaTypes,
                            int permissionType, long postType, String topicName) {
            this.title = title;
            this.content = content;
            this.files = files;
            this.users = users;
            this.mediaTypes = mediaTypes;
            this.permissionType = permissionType;
            this.postType = postType;
            this.topicName = topicName;
        }
    }

    /**
     * Close sets result code 1 with an un_publish flag before finishing. Publish checks the input,
     * then disables the button and submits. Select topic opens the picker under request code 78,
     * handled in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                reportEvent("releaseMoodP_cancel_click");
                Intent intent = new Intent();
                intent.putExtra("un_publish", true);
                setResult(1, intent);
                finish();
                break;

            case R.id.expression:
                if (!expressionShown) {
                    hideKeyboard();
                    moodFaceContainer.setVisibility(View.VISIBLE);
                    expressionShown = true;
                    expressionButton.setImageResource(R.drawable.icon_release_face_p);
                } else {
                    showKeyboard();
                    expressionButton.setImageResource(R.drawable.icon_face_nomal);
                    moodFaceContainer.setVisibility(View.GONE);
                    expressionShown = false;
                }
                break;

            case R.id.publish:
                // Rejected only when the trimmed text is empty and there are no files; either one
                // alone is enough to publish.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && fileContent.getFilesCount() == 0) {
                    publishButton.setClickable(true);
                    ToastUtil.showTextRes(R.string.alert_content_img_empty);
                    return;
                }
                NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
                // Users flagged by the server get the bind-phone dialog instead of publishing.
                if (currentUser != null && currentUser.isDangerFlag()) {
                    CommonUtils.showBindPhoneDialog(currentUser.getDangerDesc(), getFragmentManager());
                    return;
                }
                reportEvent("releaseMoodP_release_click");
                // Disabling before submitting keeps a second tap from queueing another upload
                // during the 50 ms delay in publish.
                publishButton.setEnabled(false);
                submitPost();
                break;
            case R.id.select_topic:
                ActivityNav.startActivity(this, CSSelectTopicalAct.class, 78,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            default:
                break;
        }

    }

    /**
     * Set only from a restored draft and written back into the next draft.
     */
    private String topicName;

    /**
     * At exactly nine files the add button hides; any other count shows it. Example: 9 hides it, 8
     * shows it.
     */
    private void refreshFiles(int count) {
        if (count == 9) {
            fileContent.setAddButtonVisible(false);
        } else {
            fileContent.showAddButton();
        }
    }

    /**
     * The trimmed text becomes both text_content and, for photos, photo_desc.
     */
    private void submitPost() {
        publishButton.setClickable(false);
        publish(contentEdit.getText().toString().trim());
    }

    /**
     * Shows the release notes dialog and clears the first-load flag at once, so later launches
     * skip it even if the dialog is dismissed early.
     */
    private void showFirstLoadTips() {
        CommonOneBtnTipsDialogFragment dialog = (CommonOneBtnTipsDialogFragment) DialogFragmentHelper.showFragment(
                mFragmentManager, CommonOneBtnTipsDialogFragment.class);
        dialog.setLayoutRes(R.layout.release_notes);
        SpHelper.putBoolean("isFirstLoadPublish", false);
        SpHelper.commit();
    }

    /**
     * Builds the shared parameter list in a fixed order: permission and conn_id, anonymity,
     * location, type, title and text. Both branches work on the main thread through a Handler and
     * finish 50 ms later, after storing a PublishDump and starting UploadManager2.
     */
    private void publish(final String text) {
        final ArrayList<ParamPair<?>> params = new ArrayList<>();
        addPermissionParams(params);
        addAnonymousParam(params);
        addLocationParams(params);
        addTypeParam(params);
        params.add(new ParamPair<>("text_title", titleEdit.getText().toString().trim()));
        params.add(new ParamPair<>("text_content", text));
        // Text-only post: the dump has no photo parameters and no files, and only user-info
        // launches return RESULT_OK.
        if (fileContent.getFilesCount() == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    DoveboxApp.getInstance().publishDump = new PublishDump(null, params, null);
                    UploadManager2.getInstance(getApplicationContext()).startUpload();
                    if (fromUserInfo)
                        setResult(Activity.RESULT_OK);
                    finish();

                }
            }, 50);

            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Photos get a separate parameter list with location and a watermark flag, and
                // photo_desc is added to the main list. A video only adds video_flag to the main
                // list.
                if (!fileContent.isVideo()) {
                    ArrayList<ParamPair<?>> photoParams = new ArrayList<ParamPair<?>>();
                    addLocationParams(photoParams);
                    photoParams.add(new ParamPair<>("photo_water", Boolean.valueOf(true)));
                    params.add(new ParamPair<>("photo_desc", text));

                    DoveboxApp.getInstance().publishDump = new PublishDump(photoParams, params, fileContent.getFiles());
                } else {
                    params.add(new ParamPair("video_flag", Boolean.valueOf(true)));
                    DoveboxApp.getInstance().publishDump = new PublishDump(null, params, fileContent.getFiles());
                }
                UploadManager2.getInstance(getApplicationContext()).startUpload();
                // Launches not from user info open the current user's own mood list; user-info
                // launches just return RESULT_OK.
                if (!fromUserInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("accountId", DoveboxApp.getInstance().getCurrentUser().account_id);
                    bundle.putBoolean("ismyselfspace", true);
                    ActivityNav.startActivity(Publish.this, CSMoodListAct.class, bundle,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        }, 50);
    }

    /**
     * anony_flag always follows the switch, but the tracked label counts as anonymous only when
     * the location row is visible. Example: type 7 hides location and turns anonymity on, yet the
     * event is tracked with the not-anonymous label.
     */
    private void addAnonymousParam(List<ParamPair<?>> params) {
        params.add(new ParamPair<>("anony_flag", Boolean.valueOf(anonymousCheckbox.isChecked())));
        String anonymous;
        if (locationContainer.getVisibility() == View.VISIBLE && anonymousCheckbox.isChecked()) {
            anonymous = "匿名";
        } else {
            anonymous = "不匿名";
        }
        CommonUtils.trackEventWithParam(anonymous, "releaseP_anonymous_choose");
    }

    /**
     * Non-positive types send no type_id at all.
     */
    private void addTypeParam(List<ParamPair<?>> params) {
        if (typeId > 0) {
            params.add(new ParamPair<>("type_id", typeId));
        }
    }

    private void reportEvent(String event) {
        CommonUtils.trackEvent(event);
    }

    /**
     * permission_type is sent as a string, and conn_id ties every publish from this screen
     * instance to one id.
     */
    private void addPermissionParams(List<ParamPair<?>> params) {
        params.add(new ParamPair("permission_type", String.valueOf(permissionType)));
        params.add(new ParamPair("conn_id", connId));
    }

    /**
     * Cached coordinates are always sent; turning off the city switch only blanks local_name.
     */
    private void addLocationParams(List<ParamPair<?>> params) {
        params.add(new ParamPair<>("lat", AppSessionState.getInstance().getCachedLatitude()));
        params.add(new ParamPair<>("lng", AppSessionState.getInstance().getCachedLongitude()));
        params.add(!cityCheckbox.isChecked() ? new ParamPair<>("local_name", "")
                : new ParamPair<>("local_name", AppSessionState.getInstance().getCachedCity()));
    }


    /**
     * Fetches account info asynchronously; a response without a body is ignored.
     */
    private void requestBedMoney() {
        bedMoneyCall = ApiClient.getInstance().fetchAccountInfo();
        bedMoneyCall.enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                super.onResponse(call, response);
                NYXResponse result = response.body();
                if(result == null) return;
                handleBedMoney(result);
            }
        });
    }

    /**
     * Keeps the previous balance when the response has no data.
     */
    private void handleBedMoney(NYXResponse result) {
        if(result != null && result.data != null) {
            bedMoney = result.data.bed_money;
        }
    }

    /**
     * A first, non-repeated back press hides the keyboard when a view has focus, and the event
     * still goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    && getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Balance updates arrive on the main thread; only positive values replace the stored balance,
     * so zero or negative values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleValue value) {
        if (value.getValue() > 0) {
            this.bedMoney = value.getValue();
        }
    }
}
