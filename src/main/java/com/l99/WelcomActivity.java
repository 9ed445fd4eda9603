/*
 * Runs the launch splash screen: it routes push, notification and WeChat launches straight to
 * their target screens, and otherwise shows an ad image and goes on to login or home.
 * getContainerView first lets handleLaunchIntent decide whether the splash is needed, then
 * schedules the move forward after three seconds and loads the ad. The ad comes from cached
 * preferences first and is then refreshed from the splash API. Click state (adClicked, clickLink)
 * and the Baidu launch extras decide whether the timed move to home is skipped.
 */
package com.l99;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.SplashResponse;
import com.l99.base.BaseAct;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.click.ClickUtils;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.login.Login;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class WelcomActivity extends BaseAct {

    private SimpleDraweeView adView;
    private Bitmap bitmap;
    private boolean fromBaidu = false;
    private String jpushDashboardId;
    private long dashboardId = 0;
    private boolean adClicked = false;
    private boolean skipped = false;
    private String clickLink;
    private boolean splashLoaded = false;

    private String cachedImage;
    private String cachedLink;
    private String emptyValue = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the home tabs screen is already active, this launch adds nothing and closes at
        // once.
        if(HomePageTabsActivity.isActive){
            finish();
            return;
        }
        CommonUtils.startLocationService(this);
    }

    @Override
    protected View getContainerView() {
        // A false result means the intent was already handled elsewhere, so no splash view is
        // built and the activity closes.
        if (!handleLaunchIntent()) {
            finish();
            return null;
        }

        // The flag lives on the application instance rather than on this activity, so a value set
        // by an earlier launch in the process also closes this one.
        if(DoveboxApp.getInstance().launchHandled){
            finish();
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View mContainerView = inflater.inflate(com.l99.bedchat.R.layout.layout_welcom, null);
        adView = (SimpleDraweeView) mContainerView.findViewById(com.l99.bedchat.R.id.iv_ad_pic);
        NetworkUtils.checkNetwork();
        AppSessionState.getInstance().setFirstRun(false);
        // After three seconds the screen moves on, unless skipped is set.
        mContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (skipped) {
                    return;
                }
                goNext();
            }

        }, 3000);
        loadSplash();
        return mContainerView;
    }

    private void goNext() {
        // For Baidu launches the timer does nothing, and onNewIntent opens home with the dashboard
        // id instead.
        if (fromBaidu) {
            return;
        }
        openLoginOrHome(0);
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Frees the bitmap only when one is held and not yet recycled, then drops the reference.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    private void loadSplash() {
        cachedImage = SpHelper.getString(PrefKeys.cachedBitmapUrl, emptyValue);
        cachedLink = SpHelper.getString(PrefKeys.cachedLink, emptyValue);
        // A cached link makes the ad clickable at once, before the network reply arrives.
        if (cachedLink != null && !TextUtils.isEmpty(cachedLink)) {
            setupAdClick(cachedLink);
        }

        ApiClient.getInstance().fetchSplash().enqueue(new BaseApiCallback<SplashResponse>() {
            @Override
            public void onResponse(Call<SplashResponse> call, Response<SplashResponse> response) {
                // The body can be null on a failed response; showSplash ignores null and
                // unsuccessful replies.
                showSplash(response.body());
            }
        });
    }

    private void setupAdClick(final String link) {
        if (adView == null) return;
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a user is logged in, and repeated quick taps are
                // dropped.
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    return;
                }
                if (ClickUtils.isRepeatTapOne()) {
                    return;
                }
                // These two fields stop openLoginOrHome from also opening home when the timer
                // fires after the ad was opened.
                adClicked = true;
                clickLink = link;
                SpHelper.putString(PrefKeys.whereToWebview, "from_welcome");
                SpHelper.commit();
                SchemeRouter.routeUrl(WelcomActivity.this, link);

                // The splash closes only when there was a link to follow; an empty link leaves it
                // open for the timer.
                if (!TextUtils.isEmpty(link)) {
                    finish();
                }
            }
        });
    }

    private void showSplash(SplashResponse splashResponse) {

        if (splashResponse == null || !splashResponse.isSuccess()) {
            return;
        }
        // Only the first splash entry is used; a null or empty list clears the cached image and
        // link.
        if (splashResponse.data.splashs != null && splashResponse.data.splashs.size() > 0) {

            final String imageUrl = splashResponse.data.splashs.get(0).image;
            final String linkUrl = splashResponse.data.splashs.get(0).link;

            // Skips reloading when the entry matches the cache and splashLoaded is set.
            if (TextUtils.equals(imageUrl, cachedImage) && TextUtils.equals(linkUrl, cachedLink)
                    && splashLoaded) {
                return;
            }

            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    SpHelper.putString(PrefKeys.cachedLink, linkUrl);
                    SpHelper.putString(PrefKeys.cachedBitmapUrl, imageUrl);
                    SpHelper.commit();
                    setupAdClick(linkUrl);
                }
            };

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setOldController(adView.getController())
                    .setUri(Uri.parse(ImageUrls.getBiggerUrl(imageUrl))).build();

            adView.setController(controller);

        } else {
            SpHelper.remove(PrefKeys.cachedLink);
            SpHelper.remove(PrefKeys.cachedBitmapUrl);
            SpHelper.commit();
        }
    }

    private void openLoginOrHome(final long dashboardId) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            openLogin();
        } else {
            // A logged-in user goes home unless an ad with a link was clicked, because that click
            // already routed away and closed this screen.
            if (!adClicked || TextUtils.isEmpty(clickLink)) {
                openHome(dashboardId);
            }
        }
    }

    private void openLogin() {
        ActivityNav.startActivity(this, Login.class, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents are merged into the current state; a Baidu launch then opens home
        // directly.
        readIntentExtras(intent);
        if (fromBaidu) {
            openHome(dashboardId);
        }
    }

    private void readIntentExtras(Intent data) {
        // Both values stay once set: fromBaidu stays true after it is first seen, and dashboardId
        // is read only while it is still 0.
        if (!fromBaidu) {
            fromBaidu = data.getBooleanExtra("baidu", false);
        }
        if (dashboardId == 0) {
            dashboardId = data.getLongExtra("dashboard_id", 0);
        }
    }

    private boolean handleLaunchIntent() {
        Intent intent = getIntent();
        // Notification launches switch on a type that defaults to 90: 91 and 92 open the main
        // screen with that notify_type, 94 only marks the launch as handled, and 90 or any other
        // value goes on to the splash.
        if ("notification".equals(intent.getStringExtra("from"))) {
            Bundle bundle = new Bundle();
            int type = intent.getIntExtra("type", 90);
            switch (type) {
                // Breaks out of the switch to the return false below, so the activity closes
                // without opening anything.
                case 94:
                    DoveboxApp.getInstance().launchHandled = true;
                    break;
                case 92:
                    bundle.putInt("notify_type", 92);
                    ActivityNav.startActivity(this, DoveboxApp.getMainActivityClass(), bundle);
                    return  false;
                case 91:
                    bundle.putInt("notify_type", 91);
                    int follow_count = intent.getIntExtra("follow", 0);
                    // Type 91 also passes the follower count from the "follow" extra, or 0 when it
                    // is missing.
                    bundle.putInt("follower_num", follow_count);
                    ActivityNav.startActivity(this, DoveboxApp.getMainActivityClass(), bundle);
                    return  false;
                case 90:
                default:
                    return true;
            }
            return false;
        } else if ("weixin".equals(intent.getStringExtra("weixin"))) {
            String weixinDashboardId = emptyValue;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                weixinDashboardId = extras.getString("dashboardId");
            }
            if (weixinDashboardId != null && !weixinDashboardId.equals(emptyValue)) {
                Bundle bundle = new Bundle();
                bundle.putInt("wexin_type", 93);
                // The id string is turned into a Long, so it must be numeric.
                bundle.putSerializable("dashboard_id", Long.valueOf(weixinDashboardId));
                ActivityNav.startActivity(this, DoveboxApp.getMainActivityClass(), bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
            return false;
        } else if (intent.getExtras() != null && intent.getExtras().getBoolean("jpush")) {
            // A push launch with no payload counts as a normal launch and shows the splash.
            if (TextUtils.isEmpty(intent.getExtras().getString("cn.jpush.android.EXTRA")))
                return true;
            Bundle bundle = new Bundle();
            String jsonString = intent.getExtras().getString("cn.jpush.android.EXTRA");
            try {
                // If the JSON cannot be parsed, jpushDashboardId keeps its previous value, which
                // is null on a first launch, and the toast branch below runs.
                jpushDashboardId = new JSONObject(jsonString).getString("dashboardid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(jpushDashboardId)) {
                bundle.putLong("dashboard_id", Long.valueOf(jpushDashboardId));
                bundle.putBoolean("jpush", true);
                // Without a logged-in user the push target is handed to the login screen instead
                // of the main screen.
                Class className = DoveboxApp.getInstance().getCurrentUser() == null ? Login.class : DoveboxApp.getMainActivityClass();
                ActivityNav.startActivity(this, className, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                DoveboxApp.getInstance().launchHandled = true;
                return false;
            } else {
                ToastUtil.showToast("打开消息失败！");
                return false;
            }
        }

        return true;
    }

    private void openHome(long dashboardId) {
        Bundle bundle = new Bundle();
        // A nonzero id is passed on together with the baidu flag; 0 opens home with no extras.
        if (dashboardId != 0) {
            bundle.putLong("dashboard_id", dashboardId);
            bundle.putBoolean("baidu", true);
        }
        ActivityNav.startActivity(this, DoveboxApp.getMainActivityClass(), bundle);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from launch routing, plays the slide-left transition.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home presses, so the user cannot leave the splash with them.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
