/*
 * Hosts a mall page and a point shop page as embedded activities in one screen through
 * ActivityGroup and its LocalActivityManager, switched by two radio buttons. switchTab builds the
 * launch intent, adds the current user's profile for the mall, and puts the started activity's
 * decor view into the container. The top bar's function button posts a TabEvent for the current
 * tab on EventBus. The top option either opens a private chat with a service account read from
 * preferences (mall) or shows a menu that asks the point shop page to evaluate URLs.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.dovebox.common.contant.MallUrls;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.prefs.SpHelper;
import com.l99.ui.mall.YouZanMallActivity;
import com.l99.ui.personal.CSPointShopAct;

import org.greenrobot.eventbus.EventBus;

public class CSMallActivityGroup extends ActivityGroup implements View.OnClickListener {
    private Class<?> previousClass;
    private Class<?> currentClass;
    private RelativeLayout container;
    private RelativeLayout topOption;
    private View leftOption;
    private View leftClose;
    private View leftFunction;
    private TextView title;
    private String currentTab;
    /**
     * Boxed, so it stays null when the intent has no extras and is forwarded to the mall that way.
     */
    public Boolean fromAd;
    /**
     * Set in onCreate and cleared in onDestroy, so it only refers to a live group.
     */
    public static Activity instance;
    private NYXUser user;
    /**
     * These service account values are filled by loadUserInfo from preferences.
     */
    private long accountId;
    private String userName;
    private String avatarPath;
    private Dialog dialog;
    private RadioButton spicyMallButton;
    private RadioButton pointMallButton;
    /**
     * Forwarded to whichever page is started.
     */
    private boolean fromIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        StatusBarUtil.setStatusBarColor(this, ActivityCompat.getColor(this, R.color.transparent));
        setContentView(R.layout.act_group_mall_layout);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fromAd = extras.getBoolean("from_ad", false);
                fromIndex = extras.getBoolean("from_index", false);
            }
        }
        // Comes after the extras are read because initViews calls switchTab, which forwards fromAd
        // and fromIndex.
        initViews();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.showNewActivityDialog(this);
    }

    private void initViews() {
        container = (RelativeLayout) findViewById(R.id.rl_container);
        topOption = (RelativeLayout) findViewById(R.id.rl_top_option);
        leftOption = findViewById(R.id.rl_left_option);
        leftFunction = findViewById(R.id.tv_left_function);
        title = (TextView) findViewById(R.id.tv_function);
        leftClose = findViewById(R.id.tv_left_close);

        spicyMallButton = (RadioButton) findViewById(R.id.spicy_mall);
        pointMallButton = (RadioButton) findViewById(R.id.point_mall);
        switchTab("mall");
        leftFunction.setOnClickListener(this);
        leftClose.setOnClickListener(this);
        topOption.setOnClickListener(this);
        leftOption.setOnClickListener(this);

        spicyMallButton.setOnClickListener(this);
        pointMallButton.setOnClickListener(this);
    }

    /**
     * An empty flag means the mall without changing the title background, "mall" shows the service
     * icon, and "point_shop" shows the menu icon. The tab name is the LocalActivityManager id.
     * With FLAG_ACTIVITY_SINGLE_TOP, an activity already started under that id is reused and gets
     * the new intent.
     */
    public void switchTab(String flag) {
        currentTab = flag;
        if (TextUtils.isEmpty(currentTab)) {
            currentTab = "mall";
            currentClass = YouZanMallActivity.class;
        } else if (currentTab.equals("mall")) {
            title.setBackgroundResource(R.drawable.icon_bed_service);
            currentClass = YouZanMallActivity.class;
        } else if (currentTab.equals("point_shop")) {
            title.setBackgroundResource(R.drawable.more_selector);
            currentClass = CSPointShopAct.class;
        }
        container.removeAllViews();
        Intent intent = new Intent(this, currentClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_index", fromIndex);
        if (currentTab.equals("mall")) {
            intent.putExtra("from_ad", fromAd);
            NYXUser user = DoveboxApp.getInstance().getCurrentUser();
            intent.putExtra("userId", user.account_id + "");
            intent.putExtra("userName", "a" + user.long_no);
            intent.putExtra("nickName", user.name);
            intent.putExtra("telephone", user.mobile_phone);
            // Only 1 passes through; any other value, e.g. 0, is sent as 2.
            intent.putExtra("gender", user.gender == 1 ? user.gender : 2);
            // A path already containing "http:" is sent as-is; any other path is turned into the
            // small avatar URL.
            intent.putExtra("avatar", user.photo_path.contains("http:") ? user.photo_path : AvatarUrlBuilder.getSmallUrl(user.photo_path));
        }
        // Tells the page it was chosen again, e.g. tapping the mall tab while the mall is showing.
        if (previousClass != null && previousClass == currentClass) {
            intent.putExtra("same_page", true);
        }
        previousClass = currentClass;

        LocalActivityManager manager = getLocalActivityManager();
        if (manager == null) {
            return;
        }
        // After removeAllViews above, the embedded activity's window content becomes the
        // container's only child.
        View view = manager.startActivity(currentTab, intent).getDecorView();
        container.addView(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spicy_mall:
                switchTab("mall");
                trackEvent("sexShopP_tab_choose");
                break;

            case R.id.point_mall:
                switchTab("point_shop");
                break;

            case R.id.tv_left_function:
                EventBus.getDefault().post(new TabEvent(currentTab));
                break;

            case R.id.tv_left_close:
                // The back event is chosen by whichever radio button is checked before leaving.
                if (null != spicyMallButton && spicyMallButton.isChecked()) {
                    trackEvent("sexShopP_back_click");
                } else if (null != pointMallButton && pointMallButton.isChecked()) {
                    trackEvent("pointshopP_back_click");
                }
                onBackPressed();
                break;

            case R.id.rl_top_option:
                if (TextUtils.isEmpty(currentTab)) {
                    currentTab = "mall";
                }
                if (currentTab.equals("mall")) {
                    trackEvent("sexShopP_service_click");
                    // The service user is built once and reused for later taps.
                    if (user == null) {
                        loadUserInfo();
                    }
                    Navigator.openPrivateChat(this, user);
                } else if (currentTab.equals("point_shop")) {
                    showDialog();
                }
                break;
            default:
                break;
        }
    }

    private void trackEvent(String event) {
        CommonUtils.trackEvent(event);
    }

    private void showDialog() {
        dialog = DialogHelper.showMallItemMenu((Context) this, dialogClickListener);
        dialog.show();
    }

    /**
     * Each menu item acts only when the embedded activity is the point shop, and the dialog is
     * dismissed either way.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delivery_address:
                    if (getCurrentActivity() instanceof CSPointShopAct)
                        ((CSPointShopAct) getCurrentActivity()).evaluateJs(MallUrls.saveAddressUrl);
                    dialog.dismiss();
                    break;
                case R.id.exchange_record:
                    if (getCurrentActivity() instanceof CSPointShopAct)
                        ((CSPointShopAct) getCurrentActivity()).evaluateJs(MallUrls.exchangeRecordUrl);
                    dialog.dismiss();
                    break;
                case R.id.withdraw_cash:
                    if (getCurrentActivity() instanceof CSPointShopAct)
                        ((CSPointShopAct) getCurrentActivity()).evaluateJs(MallUrls.cashRecordUrl);
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Fills a placeholder user from the stored service name, photo path and account id, falling
     * back to the mall name string and the PrefKeys defaults.
     */
    private void loadUserInfo() {
        if (user == null) {
            user = new NYXUser();
        }
        userName = SpHelper.getString(PrefKeys.serviceName, getString(R.string.bed_mall));
        avatarPath = SpHelper.getString(PrefKeys.servicePhotoPath, PrefKeys.defaultPhotoPath);
        accountId = SpHelper.getLong(PrefKeys.serviceAccountId, PrefKeys.systemAccountId);
        user.name = userName;
        user.photo_path = avatarPath;
        user.account_id = accountId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    /**
     * Immutable carrier for the tab name; as an inner class it needs an instance of the group to
     * be created.
     */
    public class TabEvent {
        private final String tab;

        public TabEvent(String currentTab) {
            tab = currentTab;
        }

        public String getTab() {
            return tab;
        }
    }
}
