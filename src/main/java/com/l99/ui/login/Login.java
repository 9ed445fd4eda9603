/*
 * Shows the entry screen, which has an auto-scrolling image carousel and buttons for account
 * login, registration and QQ or WeChat login, and sends the user on to the next screen. On create,
 * if a current user already exists, it goes straight to the main activity and finishes.
 * Third-party login is started through ThirdPartyLogin with three callbacks built here: a start
 * listener that shows a shared loading dialog, an error listener, and an API callback whose result
 * goes to handleThirdLoginResponse. One response code there triggers a second server call, whose
 * result goes to handleRegisterResponse. The loginType field is set on each third-party click and
 * read by all of these callbacks, and results from launched activities return through
 * onActivityResult, keyed by request code.
 */
package com.l99.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.ApiClient2;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXThirdResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.EmulatorDetector;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.login.thirdparty.QqLogin;
import com.l99.ui.login.thirdparty.ThirdPartyLogin;
import com.l99.widget.DotsLinearLayout;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.looperviewpagerall.CSBaseLooperViewPagerAdapter;
import com.l99.widget.looperviewpagerall.CSLooperViewPager;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

public class Login extends BaseAct implements View.OnClickListener {
    /**
     * Carousel page images. The length sets both the adapter's real count and the number of dots,
     * so adding a drawable adds a page and a dot; with one entry there is one page and one dot.
     */
    private final int[] leadImages = new int[]{R.drawable.lead_001};
    /**
     * Created the first time showLoadingDialog runs, then reused for every later show and dismiss.
     */
    private Dialog loadingDialog;
    /**
     * Current QQ session. A new QQ login logs this one out before replacing it, and
     * onActivityResult passes Tencent results to it.
     */
    private QqLogin thirdPartySession;
    private Dialog alertDialog;
    /**
     * Posts WeChat errors onto the thread that created it. It is set to null in onDestroy, so
     * errors that arrive later are dropped.
     */
    private Handler handler = new Handler();
    /**
     * Set to "qq" or "wx" in onClick before the login starts, and read later by the async
     * callbacks for analytics and for the registration route. It stays null until a third-party
     * button is clicked.
     */
    private String loginType;
    private DotsLinearLayout dotsIndicator;
    private CSLooperViewPager viewPager;

    @Override
    protected View getContainerView() {
        View container = getLayoutInflater().inflate(R.layout.guide_act, null);
        initViews(container);

        // The emulator check and the device id load are handed to PermissionHelper, and then to
        // TaskExecutor, instead of running inline while the view is built.
        PermissionHelper.runWithPermission(this, new Runnable() {
            @Override
            public void run() {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The static emulator flag is written before loadDeviceId runs.
                        DoveboxApp.isEmulator = EmulatorDetector.isEmulator(DoveboxApp.instance);
                        DoveboxApp.getInstance().loadDeviceId();
                    }
                });
            }
        });
        return container;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView view) {
        view.setVisibility(View.GONE);
    }
    /**
     * Binds the buttons and the carousel. The dots are created only after the adapter and the page
     * listener are in place.
     */
    private void initViews(View container) {

        dotsIndicator = (DotsLinearLayout) container.findViewById(R.id.ll);
        Button lead_btn = (Button) container.findViewById(R.id.lead_btn);
        Button register_btn = (Button) container.findViewById(R.id.register__btn);
        ImageView qq_login = (ImageView) container.findViewById(R.id.qq_login);
        ImageView wx_login = (ImageView) container.findViewById(R.id.wx_login);
        qq_login.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        viewPager = (CSLooperViewPager) container.findViewById(R.id.viewpaper);



        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("initP_register_click");
                // Registration is opened through SchemeRouter, not by a request code, so
                // onActivityResult receives no result for it here.
                SchemeRouter.openRegister(Login.this);
            }
        });

        lead_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("initP_login_click");
                // Opens LoginSecond under request code 63, and onActivityResult handles the
                // result.
                goToLogin();
            }
        });

        LoginPagerAdapter pagerAdapter = new LoginPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                logEvent("registerP_lobbyPage_slide");
                // Moves the highlighted dot to the selected position and logs a slide event on
                // every selection.
                dotsIndicator.setCurrentPositionDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dotsIndicator.createDots(leadImages.length);
    }

    /**
     * Looping adapter whose real page count equals leadImages.length. The position must fall
     * within 0 to getRealCount()-1, or the array lookup throws.
     */
    private class LoginPagerAdapter extends CSBaseLooperViewPagerAdapter {

        @Override
        public int getRealCount() {
            return leadImages.length;
        }

        @Override
        public Object instantItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(Login.this).inflate(R.layout.item_login_viewpager, null);

            ImageView leadPicBg = (ImageView) view.findViewById(R.id.leadPic);
            leadPicBg.setImageResource(leadImages[position]);

            // The page is attached to the container here and returned so the base adapter can
            // track it.
            container.addView(view);

            return view;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logEvent("loginP_toLogin_visit");

        // Clears the whereToWebview preference to an empty string and commits it at once.
        SpHelper.putString(PrefKeys.whereToWebview, "");
        SpHelper.commit();

        DoveboxApp app = DoveboxApp.getInstance();
        // checkLoginState is reached only when a user is present, so from here it enters the main
        // activity and finishes this screen.
        if (app.getCurrentUser() != null) {
            checkLoginState();
        }

    }

    private void logEvent(String eventId) {
        CommonUtils.trackEvent(eventId);
    }

    @Override
    public void onClick(View v) {
        DoveboxApp.getInstance().getCurrentUser();
        // Ids other than the two third-party buttons do nothing. loginType is assigned before the
        // login starts so that the callbacks see the right value.
        switch (v.getId()) {
            case R.id.qq_login:
                loginType = "qq";
                logThirdLogin("qq_login");
                startQqLogin();
                break;
            case R.id.wx_login:
                loginType = "wx";
                logThirdLogin("wx_login");
                startWxLogin();
                break;
        }
    }

    private void logThirdLogin(String eventId) {
        // The button key is the event id, and every call sends the same fixed parameter.
        CommonUtils.trackEventWithParam(eventId, "initP_3rdlogin_choose");
    }

    private void checkLoginState() {
        DoveboxApp app = DoveboxApp.getInstance();
        if (app.getCurrentUser() == null) {
            goToLogin();
        } else {
            enterMain();
        }
    }

    private void goToLogin() {
        // Request code 63 ties the LoginSecond result to the matching branch in onActivityResult.
        ActivityNav.startActivity(this, LoginSecond.class, 63, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    private void enterMain() {
        ActivityNav.startActivity(Login.this, DoveboxApp.getMainActivityClass());
        // Finishing means Back from the main activity does not return to this screen.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes every pending post, including queued WeChat error runnables. The field is
            // then set to null, which the WeChat error path checks before posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void startQqLogin() {
        // The previous QQ session is logged out before a new one replaces it.
        if (thirdPartySession != null) {
            thirdPartySession.logout();
        }
        thirdPartySession = ThirdPartyLogin.loginQq(this, new ThirdPartyLogin.LoginErrorListener() {
            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                // A null exception shows the cancel text. A non-null exception shows the generic
                // failure text and has its stack trace printed.
                String message = (e == null) ? getString(R.string.third_login_cancel) : getString(R.string.third_login_failed);
                if (e != null) {
                    e.printStackTrace();
                }

                ToastUtil.show(message);
            }

            @Override
            public void onCancel() {
                showLoadingDialog();
            }
        }, createLoginCallback(), createLoadingCallback());
    }

    private void dismissLoadingDialog() {
        // Posted to the UI thread so that callbacks from other threads can call it. It cancels
        // only when a dialog exists and is showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }
        });
    }

    private void startWxLogin() {
        // No session object is kept for WeChat, so onActivityResult forwards nothing for it.
        ThirdPartyLogin.loginWeixin(this, new ThirdPartyLogin.LoginErrorListener() {
            @Override
            public void onError(final Exception e) {
                // Reads the field once into a local, so the null check and the post use the same
                // reference. After onDestroy the error is silently dropped.
                final Handler handler = Login.this.handler;
                if (handler != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // A non-null exception shows its own message, and an empty or null message
                        // shows no toast at all.
                        String message = (e == null) ? getString(R.string.third_login_cancel) : e.getMessage();
                        if (TextUtils.isEmpty(message)) return;
                        ToastUtil.show(message);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        }, createLoginCallback(), createLoadingCallback());
    }

    @NonNull
    private ThirdPartyLogin.ApiLoginCallback createLoginCallback() {
        // QQ and WeChat share this factory. onCancel logs a failed user-info fetch and shows the
        // network error dialog.
        return new ThirdPartyLogin.ApiLoginCallback() {
            @Override
            public void onSuccess(NYXThirdResponse response) {
                handleThirdLoginResponse(response);
            }

            @Override
            public void onCancel() {
                logRegisterResult(loginType, false);
                showNetworkError();
            }
        };
    }

    private void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once with the third_login_title text. Later calls only re-show it, and
                // never while the activity is finishing.
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.showLoadingDialog(Login.this, getString(R.string.third_login_title));
                }

                if (!loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    private void logRegisterResult(String loginType, boolean isApiSuccess) {
        // loginType is used as the event id, and the success flag chooses between the two fixed
        // parameter strings.
        CommonUtils.trackEventWithParam(loginType, isApiSuccess ? "register_thirdParty_getUserInfo_success" : "register_thirdParty_getUserInfo_fail");
    }

    @NonNull
    private ThirdPartyLogin.LoginStartListener createLoadingCallback() {
        return new ThirdPartyLogin.LoginStartListener() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }
        };
    }

    private void handleThirdLoginResponse(NYXThirdResponse response) {
        // Skips all work once the activity is finishing. Otherwise it logs success and dismisses
        // the dialog before it looks at the response.
        if (isFinishing()) {
            return;
        }

        logRegisterResult(loginType, true);
        dismissLoadingDialog();
        if (response == null) return;

        // Code 11020 with a non-null message sends the same response to ApiClient.thirdPartyLogin.
        // A null body is ignored, and a transport failure shows the network error.
        if (response.getCode() == 11020) {
            if (response.getMsg() != null) {
                ApiClient.getInstance().thirdPartyLogin(response).enqueue(new BaseApiCallback<NYXThirdResponse>() {

                    @Override
                    public void onResponse(Call<NYXThirdResponse> call, Response<NYXThirdResponse> response) {
                        super.onResponse(call, response);
                        NYXThirdResponse registerResponse = response.body();
                        if (registerResponse == null) return;
                        handleRegisterResponse(registerResponse);
                    }

                    @Override
                    public void onFailure(Call<NYXThirdResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        showNetworkError();
                    }
                });
            }
        } else if (response.isSuccess()) {
            // On success, headers, analytics and the stored user are updated only when data and
            // user are both present.
            if (response.data == null || response.data.user == null) return;
            ApiClient2.updateHeaders(response.data.user);
            reportProfileSignIn(response);
            saveUser(response);

            // Profile check. For example, gender 1 with a name and photo set, but an empty
            // birthday and age 0, goes to registration; the same user with age 25 enters the main
            // activity.
            if (response.data.user.gender == -1
                    || (TextUtils.isEmpty(response.data.user.name) || TextUtils.isEmpty(response.data.user.photo_path))
                    || (TextUtils.isEmpty(response.data.user.birthday) && response.data.user.age == 0)) {
                CommonUtils.startRegisterWithLoginWay(this, loginType);
            } else {
                enterMain();
            }
        } else {
            if (TextUtils.isEmpty(response.getMsg())) return;
            // Kept in a field so that its own confirm listener can cancel it.
            alertDialog = DialogHelper.showOneButtonDialog(this, getString(R.string.clew), response.getMsg(), 0, new ConfirmListener2() {
                @Override
                public void confirmListener() {
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    private void reportProfileSignIn(NYXThirdResponse response) {
        // Reads data.user without a null check, so callers must ensure it exists; both callers
        // check it first.
        MobclickAgent.onProfileSignIn(loginType, String.valueOf(response.data.user.account_id));
    }

    private void handleRegisterResponse(NYXThirdResponse response) {
        if (isFinishing()) {
            return;
        }

        // Failure path. Code 11029 shows a one-button dialog with the server message and returns,
        // and any other failure shows the message as a toast.
        if (response.data == null || !response.isSuccess()) {
            CommonUtils.trackEvent("register_thirdParty_createUser_fail");

            if (response.getCode() == 11029) {
                DialogHelper.showResourceOneButtonDialog(this, 0, 0, R.string.known, response.getMsg()).show();
                return;
            }

            ToastUtil.show(response.getMsg());
            return;
        }

        CommonUtils.trackEvent("register_thirdParty_createUser_success");

        // The user is stored, headers are updated and the first-run flag is set only when a user
        // is returned. The registration flow starts either way.
        if (response.data.user != null) {
            reportProfileSignIn(response);
            DoveboxApp.getInstance().setCurrentUser(response.data.user);
            ApiClient2.updateHeaders(response.data.user);
            AppSessionState.getInstance().setFirstRun(true);
        }
        CommonUtils.startRegisterWithLoginWay(this, loginType);
    }

    private void showNetworkError() {
        // The loading dialog is dismissed even when the activity is finishing, but the alert
        // itself is shown only when it is not.
        dismissLoadingDialog();
        if (isFinishing()) {
            return;
        }

        Dialog networkError = DialogHelper.showResourceOneButtonDialog(this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok,
                getString(R.string.network_unavailable));
        networkError.show();
    }

    private void saveUser(NYXThirdResponse response) {
        // A null data or user leaves the current user unchanged.
        if (response.data == null) {
            return;
        }

        if (response.data.user != null) {
            DoveboxApp.getInstance().setCurrentUser(response.data.user);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Tencent result is forwarded only for request code 11101 and only with a live QQ
        // session. The switch below still runs after it.
        if (requestCode == 11101 && thirdPartySession != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, thirdPartySession);
        }

        switch (requestCode) {
            // A successful return from LoginSecond clears the two password-related preferences,
            // commits them and enters the main activity.
            case 63:
                if (resultCode == RESULT_OK) {
                    SpHelper.putString("find_psw_mobile_phone", "");
                    SpHelper.putString("change_psw", "");
                    SpHelper.commit();
                    enterMain();
                }
                break;
            // RESULT_OK marks the first run and enters the main activity. Result 1024 reopens
            // LoginSecond with the returned extras under request code 63.
            case 64:
                if (resultCode == RESULT_OK) {
                    AppSessionState.getInstance().setFirstRun(true);
                    enterMain();
                } else if (resultCode == 1024) {
                    ActivityNav.startActivity(this, LoginSecond.class, data.getExtras(), 63, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
                break;
            case 75:
                if (resultCode == RESULT_OK) {
                    // Restarts the registration flow with the stored loginType.
                    CommonUtils.startRegisterWithLoginWay(this, loginType);
                }
                break;
            case 80:
                if (resultCode == RESULT_OK) {
                    // Push registration happens before the main activity opens.
                    CommonUtils.registerXgPush();
                    enterMain();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-scroll is paused while the screen is stopped and restarted in onResume. The null
        // checks cover calls made before initViews has set viewPager.
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }
}
