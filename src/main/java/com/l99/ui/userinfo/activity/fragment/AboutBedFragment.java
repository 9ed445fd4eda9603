/*
 * Shows the about screen with the app name and version, opens a QQ chat from either contact row,
 * and checks for an app update. The three static update methods each enqueue the same update
 * request. On a successful response with a non-empty comment, each shows a dialog whose confirm
 * path hands a download task to PermissionHelper.runWithPermission. That task opens the download
 * dialog directly on Wi-Fi and otherwise asks first through confirmDownloadOverMobile. The context
 * given to checkUpdate and promptUpdate is cast to Activity, so callers must pass an Activity.
 */
package com.l99.ui.userinfo.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanAppUpdate;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.ui.personal.SettingsLogoutAct;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 关于床约Fragment
 */
public class AboutBedFragment extends BaseFrag implements View.OnClickListener {

    private TextView versionText;
    //隐藏debug模式
    private int clickCount = 1;
    private View testView;

    private View contactView;

    private RelativeLayout checkUpdateLayout;

    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {
        headerTop.setTitle(getString(R.string.about_bed));
        headerTop.setBackVisible(true);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_about_bed, null);
        versionText = (TextView) rootView.findViewById(R.id.version);
        contactView = rootView.findViewById(R.id.contact);
        View qqView = rootView.findViewById(R.id.contact_qq);
        checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update);
        checkUpdateLayout.setOnClickListener(this);

        contactView.setOnClickListener(this);
        qqView.setOnClickListener(this);

        // The label is the app name and the version name joined by a single space.
        String bedAppName = this.getString(com.l99.R.string.app_name);
        String bedVersionName = CommonUtils.getVersionName(DoveboxApp.getInstance());
        String appNameAndVersion = bedAppName + " " + bedVersionName;
        versionText.setText(appNameAndVersion);

        testView = rootView.findViewById(R.id.testView);
        testView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post-increment compares the old value. Starting from 1, taps one to ten see
                // 1 to 10 and fail the test, and the eleventh sees 11 > 10 and opens the test
                // dialog. The count then restarts at 1, so every later opening needs another
                // eleven taps.
                if (clickCount++ > 10) {
                    clickCount = 1;
                    DialogHelper.showTestDialog(mActivity, mFragmentManager);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both contact rows fall through to the same branch, so they behave identically.
        switch (view.getId()) {
            case R.id.contact:
            case R.id.contact_qq:
                CommonUtils.openQqChat(mActivity);
                CommonUtils.trackEvent("aboutP_contactQQ_click");
                break;
            case R.id.check_update:
                CommonUtils.trackEventWithParam("check_update", "aboutUsP_checkUpdate_click");
                // Passes false, so the flag given to the dialog helper is false whatever the
                // server's isForced says.
                checkUpdate(this.mActivity, false);
                break;
        }
    }

    /**
     * Returns at once; all work happens in the callback. A null body or a non-success code is
     * dropped silently. An empty comment means no newer version. Only this method reports that
     * case, through showToastInSettings.
     */
    public static void checkUpdate(final Context context, final boolean forceUpdate) {
        ApiClient.getInstance().checkAppUpdate().enqueue(new BaseApiCallback<BeanAppUpdate>() {
            @Override
            public void onResponse(Call<BeanAppUpdate> call, Response<BeanAppUpdate> response) {
                super.onResponse(call, response);
                final BeanAppUpdate update = response.body();
                if (update == null) {
                    return;
                }

                if (update.getCode() != ResponseCode.NYX_CODE_SUCCESS) {
                    return;
                }

                // A null or empty comment is read as "already up to date", so the server's comment
                // doubles as the update flag.
                if (TextUtils.isEmpty(update.getComment())) {
                    showToastInSettings("已经是最新版本!", context);
                    return;
                }
                // The boolean argument is true only when the caller asked for forcing and the
                // server marks the update as forced. Only the positive button starts any work; any
                // other button value matches no case.
                Dialog dialog = DialogHelper.showCancelableTwoButtonDialog(context, "有新的版本可以更新:" + update.getComment(), "更新", "取消", forceUpdate && update.isForced(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The download is wrapped in a Runnable and handed to
                                // PermissionHelper.runWithPermission instead of being run
                                // directly.
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The network type is compared to "WIFI" ignoring case.
                                        // Any other value, mobile included, goes through the extra
                                        // confirmation.
                                        if (NetworkUtils.getNetworkType().equalsIgnoreCase("WIFI")) {
                                            DialogHelper.showDownloadAppDialog((Activity) context, update.getUrl());
                                        } else {
                                            confirmDownloadOverMobile(update.getUrl(), context);
                                        }
                                    }
                                };
                                PermissionHelper.runWithPermission((Activity) context, task);
                                break;
                        }
                    }
                });
                // The response can arrive after the screen has closed, so the dialog is shown only
                // while the Activity is not finishing. The isShowing check avoids showing it twice
                // if the helper already displayed it.
                if (context != null && !((Activity) context).isFinishing()) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }


    /**
     * Makes the same request with the same checks as checkUpdate, but stays silent when there is
     * no update. The dialog text is the caller's promptText, and forceUpdate is passed through
     * without the server's isForced.
     */
    public static void promptUpdate(final Context context, final boolean forceUpdate, final String promptText) {
        ApiClient.getInstance().checkAppUpdate().enqueue(new BaseApiCallback<BeanAppUpdate>() {
            @Override
            public void onResponse(Call<BeanAppUpdate> call, Response<BeanAppUpdate> response) {
                super.onResponse(call, response);
                final BeanAppUpdate update = response.body();
                if (update == null) {
                    return;
                }

                if (update.getCode() != ResponseCode.NYX_CODE_SUCCESS) {
                    return;
                }

                if (TextUtils.isEmpty(update.getComment())) {
                    return;
                }
                // Here the server comment only decides whether the dialog appears; its text comes
                // from promptText.
                Dialog dialog = DialogHelper.showCancelableTwoButtonDialog(context, promptText, "马上升级", "再看看", forceUpdate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NetworkUtils.getNetworkType().equalsIgnoreCase("WIFI")) {
                                            DialogHelper.showDownloadAppDialog((Activity) context, update.getUrl());
                                        } else {
                                            confirmDownloadOverMobile(update.getUrl(), context);
                                        }
                                    }
                                };
                                PermissionHelper.runWithPermission((Activity) context, task);
                                break;
                        }
                    }
                });
                if (context != null && !((Activity) context).isFinishing()) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * A variant that takes an Activity directly, so no cast is needed. It supplies only a
     * ConfirmListener2, whose confirmListener runs the same Wi-Fi or mobile download path.
     */
    public static void showUpdateDialog(final Activity activity, final String promptText) {
        ApiClient.getInstance().checkAppUpdate().enqueue(new BaseApiCallback<BeanAppUpdate>() {
            @Override
            public void onResponse(Call<BeanAppUpdate> call, Response<BeanAppUpdate> response) {
                super.onResponse(call, response);
                final BeanAppUpdate update = response.body();
                if (update == null) {
                    return;
                }

                if (update.getCode() != ResponseCode.NYX_CODE_SUCCESS) {
                    return;
                }

                if (TextUtils.isEmpty(update.getComment())) {
                    return;
                }
                // The button label comes from R.string.soft_update_update and the message from
                // promptText.
                Dialog dialog = DialogHelper.showNonCancelableOneButtonDialog(activity, 0, R.string.soft_update_update, promptText, new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                if (NetworkUtils.getNetworkType().equalsIgnoreCase("WIFI")) {
                                    DialogHelper.showDownloadAppDialog(activity, update.getUrl());
                                } else {
                                    confirmDownloadOverMobile(update.getUrl(), activity);
                                }
                            }
                        };
                        PermissionHelper.runWithPermission(activity, task);
                    }
                });
                if (activity != null && !activity.isFinishing()) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Only the positive button opens the download dialog, and the context is cast to Activity
     * there. Any other choice ends the update without downloading.
     */
    private static void confirmDownloadOverMobile(final String downloadUrl, final Context context) {
        DialogHelper.showTitledConfirmDialog(context, "温馨提示", "当前不是wifi网络,将持续消耗流量,是否继续更新?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DialogHelper.showDownloadAppDialog((Activity) context, downloadUrl);
                        break;
                }
            }
        });
    }

    /**
     * Only SettingsLogoutAct gets the toast, so from any other screen the "already up to date"
     * result is silent.
     */
    private static void showToastInSettings(String info, Context context) {
        if (context instanceof SettingsLogoutAct) {
            ToastUtil.show(info);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logging at destroy records the event whichever way the fragment is left.
        CommonUtils.trackEvent("aboutUsP_back_click");
    }


}
