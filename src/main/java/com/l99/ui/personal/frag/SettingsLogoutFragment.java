/*
 * Builds a settings screen of tappable rows and two live-stream switches, and sends each tap to a
 * sub-fragment, an activity, a share call, cache clearing or logout. getContainerView inflates the
 * layout, then binds the views, wires the listeners and shows the cache size, in that order,
 * because each later step uses fields the earlier one set. Cache clearing deletes files on a
 * TaskExecutor thread, then messages a main-thread Handler that closes the progress dialog and
 * refreshes the size label. Logout posts a LogoutEvent on the default EventBus and finishes the
 * host activity; the fragment joins that bus in onCreate and leaves it in onDestroy.
 */
package com.l99.ui.personal.frag;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.base.BaseAct;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.bedutils.file.FileCopier;
import com.l99.bedutils.share.ShareUtils;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.CacheType;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.notify.AppEvent;
import com.l99.notify.LogoutEvent;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.CSSettingThemeStyleAct;
import com.l99.ui.personal.CSHelpAct;
import com.l99.ui.personal.PrivacySettingAct;
import com.l99.ui.userinfo.activity.fragment.AboutBedFragment;
import com.l99.ui.userinfo.activity.fragment.SettingsMessageFragment;
import com.l99.ui.userinfo.activity.fragment.SettingsPasswordFragment;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.switchbutton.SwitchButton;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing View.OnClickListener lets one onClick handle every row, telling them apart by view
 * id.
 */
public class SettingsLogoutFragment extends BaseFrag implements View.OnClickListener {

    private RelativeLayout changePasswdLayout;
    private RelativeLayout anonyInfoLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout blackListLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout aboutBedLayout;
    private RelativeLayout exitLayout;
    private RelativeLayout skinLayout;
    /**
     * Null until the first cache clear; set in clearCache and cancelled by the completion handler
     * in onClick.
     */
    private Dialog progressDialog;
    /**
     * Kept so updateCacheSize can find the size label later, which means updateCacheSize must only
     * run after getContainerView has set this field.
     */
    private View rootView;
    private View testShareView;
    /**
     * Each switch saves its state in SpHelper under its own key, "live_float_toggle" or
     * "live_mute_toggle".
     */
    private SwitchButton liveFloatToggle,liveMuteToggle;

    @Override
    protected void setHeaderTop(HeaderBackTopView header_back_top) {
        header_back_top.setBackVisible(true);
        header_back_top.setTitle(getString(R.string.settings_logout_bnt));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration of the same instance, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus no longer holds this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected View getContainerView(LayoutInflater container, ViewGroup arg1, Bundle bundle) {
        rootView = container.inflate(R.layout.layout_frag_setting_logout, null);
        initViews(rootView);
        setClickListeners();
        initData();
        return rootView;
    }

    private void initViews(View rootView) {
        changePasswdLayout = (RelativeLayout) rootView.findViewById(R.id.id_settings_change_passwd);
        anonyInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_anony_info);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.layout_feedback);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_message);
        helpLayout = (RelativeLayout) rootView.findViewById(R.id.layout_help);
        blackListLayout = (RelativeLayout) rootView.findViewById(R.id.id_settings_black_list);
        clearCacheLayout = (RelativeLayout) rootView.findViewById(R.id.id_settings_clear_cache);
        aboutBedLayout = (RelativeLayout) rootView.findViewById(R.id.id_settings_about_bed);
        exitLayout = (RelativeLayout) rootView.findViewById(R.id.id_settings_exit);
        skinLayout = (RelativeLayout) rootView.findViewById(R.id.layout_skin);
        testShareView = rootView.findViewById(R.id.test_share);

        liveFloatToggle = (SwitchButton) rootView.findViewById(R.id.live_float_toggle);
        liveMuteToggle = (SwitchButton) rootView.findViewById(R.id.live_mute_toggle);
        // The listeners are attached before the saved values are applied below, so if setChecked
        // notifies listeners, restoring a value simply writes the same value back.
        liveFloatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Committed at once so the choice is kept even if the screen is closed right away.
                SpHelper.putBoolean("live_float_toggle", isChecked);
                SpHelper.commit();
            }
        });
        liveMuteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpHelper.putBoolean("live_mute_toggle", isChecked);
                SpHelper.commit();
            }
        });
        // Defaults when nothing has been saved: the float switch starts on and the mute switch
        // starts off.
        if (SpHelper.getBoolean("live_float_toggle", true)) {
            liveFloatToggle.setChecked(true);
        } else {
            liveFloatToggle.setChecked(false);
        }
        if (SpHelper.getBoolean("live_mute_toggle", false)) {
            liveMuteToggle.setChecked(true);
        } else {
            liveMuteToggle.setChecked(false);
        }
    }

    private void setClickListeners() {
        changePasswdLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        anonyInfoLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutBedLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        skinLayout.setOnClickListener(this);
        testShareView.setOnClickListener(this);
    }

    private void initData() {
        // false means the first display never shows the success toast, even when the cache is
        // already empty.
        updateCacheSize(false);
    }

    @Override
    public void onClick(View v) {
        // Every branch except the black list and the test share first records a tracking event
        // with the row's label, then acts.
        switch (v.getId()) {
            case R.id.id_settings_change_passwd:
                CommonUtils.trackEventWithParam("修改密码", "settingsP_item_click");
                replaceFragment(R.id.layout_base_act, new SettingsPasswordFragment());
                break;
            case R.id.id_settings_clear_cache:
                CommonUtils.trackEventWithParam("清除缓存", "settingsP_item_click");
                // This Handler is built in onClick on the main thread, so handleMessage runs there
                // even though clearCache sends to it from a worker thread.
                clearCache(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Only what == 1 is handled, and that is the one message clearCache
                            // sends.
                            case 1:
                                //清除缓存完成后的处理
                                if (null != progressDialog && !mActivity.isFinishing()){
                                    progressDialog.cancel();
                                }
                                // true asks for the success toast, which appears only if the new
                                // size truncates to 0.
                                updateCacheSize(true);
                                break;
                        }
                    }
                });
                break;
            case R.id.layout_message:
                CommonUtils.trackEventWithParam("消息设置", "settingsP_item_click");
                replaceFragment(R.id.layout_base_act, new SettingsMessageFragment());
                break;
            case R.id.id_settings_about_bed:
                CommonUtils.trackEventWithParam("关于青葱期", "settingsP_item_click");
                replaceFragment(R.id.layout_base_act, new AboutBedFragment());
                break;
            case R.id.id_settings_exit:
                CommonUtils.trackEventWithParam("退出账号", "settingsP_item_click");
                // Nothing happens on cancel; a confirm goes to LogoutConfirmListener.
                DialogHelper.showTitledConfirmDialog(mActivity, null, getString(R.string.mess_alert_logout), new LogoutConfirmListener());
                break;
            case R.id.id_settings_black_list:
                replaceFragment(R.id.layout_base_act,new BlackListFragment());
                break;
            case R.id.layout_anony_info:
                CommonUtils.trackEventWithParam("隐私设置", "settingsP_item_click");
                ActivityNav.startActivity(mActivity, PrivacySettingAct.class, com.l99.R.anim.slide_in_from_right,
                        com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.layout_feedback:
                CommonUtils.trackEventWithParam("意见反馈", "settingsP_item_click");
                SchemeRouter.openFeedback(mActivity);
                break;
            case R.id.layout_help:
                CommonUtils.trackEventWithParam("帮助", "settingsP_item_click");
                ActivityNav.startActivity(getActivity(), CSHelpAct.class, com.l99.R.anim.slide_in_from_right,
                        com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.layout_skin:
                CommonUtils.trackEventWithParam("皮肤设置", "settingsP_item_click");
                ActivityNav.startActivity(mActivity, CSSettingThemeStyleAct.class, com.l99.R.anim.slide_in_from_right,
                        com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.test_share:
                // Fills a Dashboard with fixed title and text and no picture, and hands it to
                // ShareUtils with type 2; an InterruptedException from share is only printed.
                Dashboard entity = new Dashboard();
                entity.dashboard_title = "推荐一个私密的情趣交友App";
                entity.text_content = "#青葱#拯救孤独的灵魂，给你不一样的情趣体验。同城在线交友，火热直播，更有秘密的情趣道具体验....";

                entity.dashboardFirstPicBitmap = null;
                try {
                    ShareUtils.getInstance().share(getActivity(), 2, entity);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void clearCache(final Handler handler) {
        // The dialog is shown before the background work starts, and the handler in onClick
        // cancels it.
        progressDialog = DialogHelper.showTitleContentDialog(mActivity, getString(R.string.clear_message), (String) null);
        progressDialog.show();
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // All steps below run off the main thread, in order: clear the CacheType caches,
                // then clear the app base directory and the image, video and voice directories.
                CacheType.clearAll(mActivity);
                DoveboxApp instance = DoveboxApp.getInstance();
                FileCopier.deleteRecursively(instance.getBaseDirPath());
                // The directory was deleted just above, so it is created again at once, letting
                // later writes find it.
                instance.initDirs();

                FileCopier.deleteRecursively(PathUtil.getInstance().getImagePath()
                        .getAbsolutePath());
                FileCopier.deleteRecursively(PathUtil.getInstance().getVideoPath()
                        .getAbsolutePath());
                FileCopier.deleteRecursively(PathUtil.getInstance().getVoicePath()
                        .getAbsolutePath());
                // Recreates the image, video and voice directories that were just deleted.
                PathUtil.getInstance().initDirs(
                        "im_demo", "record",
                        instance);
                // The one-second delay keeps the progress dialog on screen a little longer after
                // deletion ends, then what = 1 triggers the main-thread cleanup.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /**
     * 执行完清除缓存后，更新缓存显示大小
     * @param isSuccessToastShow 缓存清空后，显示清除缓存成功提示框
     */
    public void updateCacheSize(boolean isSuccessToastShow) {
        TextView view = (TextView) rootView.findViewById(R.id.cache_size);

            float size = 0;
            try {
                // trimToSize returns a byte count, which is divided twice by 1024 to get
                // megabytes.
                long sizeLong = CacheType.trimToSize(rootView.getContext());
                size = ((float) sizeLong * 1.0f) / 1024 / 1024; //byte to M
                BigDecimal bigDecimal = new BigDecimal(size);
                // Truncated, not rounded, to one decimal: 2,000,000 bytes is about 1.907 MB and
                // shows as 1.9, and 50,000 bytes is about 0.047 MB and shows as 0.0.
                size = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).floatValue();

            } catch (Exception e) {
                // On an exception the label shows whatever size was computed so far, which is 0 if
                // trimToSize itself threw.
                e.printStackTrace();
            }


            view.setText(getFormattedString(mActivity, R.string.cachesize, String.valueOf(size)));
        // The float comparison is exact, so only sizes that truncate to 0.0 count as empty.
        if (isSuccessToastShow && size == 0) {
            ToastUtil.show(R.string.clearcache_success);
        }
    }

    private String getFormattedString(Activity context, int id, Object s) {
        // Gives an empty label instead of failing when the fragment has no activity.
        if (context != null) {
            return context.getString(id, s);
        }
        return "";
    }

    /**
     * 添加fragment
     */
    private void replaceFragment(int container_id, BaseFrag newFragment) {
        Activity activity = getActivity();
        // Silently does nothing when there is no live BaseAct host, so a tap during teardown is
        // ignored.
        if (null == activity || activity.isFinishing() || !(activity instanceof BaseAct)) {
            return;
        }
        BaseAct baseAct = (BaseAct) activity;
        // The class name is used as the fragment tag, so each kind of sub-screen gets one fixed
        // tag.
        baseAct.replaceNewFragmentHideActivityTop(container_id, newFragment, newFragment.getClass().getName());
    }

    private class LogoutConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Runs when the confirm button of the logout dialog is pressed.
            CommonUtils.trackEventWithParam("确定", "settingsP_logOut_click");
            dialogInterface.dismiss();
            // The dialog is dismissed first, then logout is announced on the bus, and the activity
            // is finished last.
            EventBus.getDefault().post(new LogoutEvent());
            if (null!= mActivity && !mActivity.isFinishing())
                mActivity.finish();
        }

    }

    // Empty handler keeps this fragment a valid bus subscriber.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AppEvent event) {

    }
}
