/*
 * Application class whose onCreate must run before the rest of the app. It works out screen and
 * bar sizes into static fields, sets up preferences, Fresco, the download engine and the IM SDK,
 * registers for connectivity changes, and applies the bundled config. It also restores the saved
 * user, and when one exists it signs in to IM. Other code gets this object through getInstance and
 * uses it to set or clear the signed-in user, which is persisted as JSON and mirrored into the API
 * headers. It also starts small background fetches whose results are used on the main thread.
 */
package com.l99;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.calmeto.mqttsdk.core.MQTTAgent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.l99.api.ApiClient2;
import com.l99.api.nyx.data.AppConfigResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseApplication;
import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.dovebox.common.contant.PublishDump;
import com.l99.im_mqtt.MqImConn;
import com.l99.prefs.IntentFactory;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.ui.index.HomePageTabsActivity;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: holds the signed-in user and the process-wide flags, and starts the shared
 * parts (prefs, Fresco, the IM SDK, the network receiver, the app config) in onCreate.
 */
public class DoveboxApp extends BaseApplication {

    /**
     * Both fields are set to the same object in onCreate and are null before it runs.
     */
    public static DoveboxApp instance;
    public static DoveboxApp sInstance;
    public static Context appContext;

    public static int screenWidthPx;
    public static int screenWidthDp;
    public static int statusBarHeight;
    public static int navigationBarHeight;
    public static int itemSpace;
    public static int listMaxWidth;
    /**
     * Holds UNKOWN until onCreate reads the real network type.
     */
    public static IntentFactory.NetworkType networkType = IntentFactory.NetworkType.UNKOWN;

    public static boolean isEmulator;
    public static boolean isMainProcess = true;
    public static boolean isPaying;
    public static boolean liveFlag;
    public static boolean messageFlag;

    public static final String debugModeKey = "debug_mode";
    public static final String KEY_INTRANET_MODE = "intranet_mode";
    public static final String KEY_INTRANET_HOST = "intranet_host";
    /** Where the IM server is; unset means this machine. */
    public static final String KEY_MQTT_HOST = "mqtt_host";
    public static final String KEY_MQTT_PORT = "mqtt_port";
    /**
     * The signed-in user as Gson JSON, written by setCurrentUser and read at start by
     * restoreCurrentUser.
     */
    private static final String KEY_CURRENT_USER = "current_user";

    private static RefWatcher refWatcher;

    public NYXUser currentUser;
    public boolean launchHandled;
    public boolean sessionActive;
    public boolean needsRelogin;
    public PublishDump publishDump;
    public String userAgent;

    /**
     * Mutable map handed out as it is by getUserCache, so changes made by callers show up here.
     */
    private HashMap<Long, NYXUser> userCache = new HashMap<Long, NYXUser>();
    private String[][] configArrays;
    /**
     * Doubles because Gson turns JSON numbers into Double when parsing into a raw List.
     */
    private List<Double> onlineUserIds;
    private NetworkChangeReceiver networkChangeReceiver;

    public static DoveboxApp getInstance() {
        return instance;
    }

    public static Class<?> getMainActivityClass() {
        return HomePageTabsActivity.class;
    }

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /** The telephony device id read by loadDeviceId (null until read). */
    public static String getDeviceIdentifier() {
        return deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sInstance = this;
        appContext = getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;
        // Pixels divided by density gives dp, for example 1080 px at density 3 gives 360 dp.
        screenWidthDp = (int) (metrics.widthPixels / metrics.density);
        // Looks up the platform dimension by name; an id of 0 means none was found, and the
        // fallback is 24 dp.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : dpToPx(24);
        id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        itemSpace = dpToPx(8);
        listMaxWidth = screenWidth - dpToPx(100);
        networkType = IntentFactory.getNetworkType(this);
        userAgent = "l99/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + ")";

        // Must come first: isDebugMode, restoreCurrentUser and the IM host and port settings below
        // all read through SpHelper.
        SpHelper.init(this);
        if (isDebugMode()) {
            refWatcher = LeakCanary.install(this);
        }
        // Fresco's Java decoders only: the native ones are not needed for the app's images.
        ImagePipelineConfig frescoConfig = ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build();
        try {
            Fresco.initialize(this, frescoConfig);
        } catch (RuntimeException e) {
            // No native library folder here (SoLoader fails on it): keep SoLoader out and
            // initialise again on Fresco's Java paths.
            SoLoader.setInTestMode();
            Fresco.initialize(this, frescoConfig);
        }
        initDirs();
        com.liulishuo.filedownloader.FileDownloader.setup(this); // the sticker and file downloads' engine
        // Restored before the IM login check at the end of onCreate, which depends on currentUser.
        restoreCurrentUser();

        // Host defaults to localhost. The port comes from the saved preference, then from the
        // system property l99.im.port, and then 1883, the standard MQTT port.
        MQTTAgent.getInstance().init(this).settings()
                .initServiceHost(SpHelper.getString(KEY_MQTT_HOST, "localhost"))
                .initServicePort(SpHelper.getInt(KEY_MQTT_PORT, Integer.getInteger("l99.im.port", 1883)));
        // No MessageParser: chat notifications come from MqEventDispatch (ShowNotifyTask), which
        // skips them while the app is in the foreground; the SDK's own would duplicate them.

        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Since API 24 the connectivity broadcast reaches only receivers registered at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // With RECEIVER_NOT_EXPORTED, broadcasts from other apps cannot reach the receiver,
            // while system broadcasts such as connectivity changes still arrive.
            registerReceiver(networkChangeReceiver, networkFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkChangeReceiver, networkFilter);
        }

        // The bundled config is applied at every start, so settings exist before any fetched
        // config arrives; the server URLs are set up only after that.
        AppConfigManager.applyConfig(AppConfigManager.loadLocalConfig(this), true);
        AppConfigManager.initServerUrls();

        // Only a user restored from preferences starts an IM login here; otherwise sessionActive
        // stays false.
        if (currentUser != null) {
            MqImConn.loginIm(this);
            sessionActive = true;
        }
    }

    private void restoreCurrentUser() {
        String json = SpHelper.getString(KEY_CURRENT_USER, null);
        if (json != null) {
            // Stays null if no JSON was saved.
            currentUser = new Gson().fromJson(json, NYXUser.class);
        }
    }

    public NYXUser getCurrentUser() {
        return currentUser;
    }

    public NYXUser getAccount() {
        return currentUser;
    }

    /** Keeps the user and saves it, so the next start signs in with it. */
    public void setCurrentUser(NYXUser user) {
        // A null user removes the saved JSON and a user overwrites it. Both paths commit, and both
        // update the API headers, so later requests carry the new user or none.
        currentUser = user;
        if (user == null) {
            SpHelper.remove(KEY_CURRENT_USER);
        } else {
            SpHelper.putString(KEY_CURRENT_USER, new Gson().toJson(user));
        }
        SpHelper.commit();
        ApiClient2.updateHeaders(user);
    }

    public void setUser(NYXUser user) {
        setCurrentUser(user);
    }

    public void clearCurrentUser() {
        setCurrentUser(null);
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public void updatePhotoPath(String path) {
        if (currentUser != null) {
            // Changes the kept object and saves it again through setCurrentUser, which also
            // refreshes the headers. Does nothing when no one is signed in.
            currentUser.setPhotoPath(path);
            setCurrentUser(currentUser);
        }
    }

    public HashMap<Long, NYXUser> getUserCache() {
        return userCache;
    }

    public void setUserCache(HashMap<Long, NYXUser> cache) {
        userCache = cache;
    }

    /** Called last by LogoutHelper, once the user is cleared: drops what this session kept. */
    public void logout() {
        // Leaves currentUser alone and resets only the session-level fields and caches.
        userCache.clear();
        onlineUserIds = null;
        publishDump = null;
        launchHandled = false;
        AppSessionState.getInstance().clearInstance(); // its counts (@, 粉丝 +N, visitors) were this user's
    }

    public Map<String, String> getHeaders() {
        // The headers are built on first use.
        if (ApiClient2.headers == null) {
            ApiClient2.refreshHeaders();
        }
        return ApiClient2.headers;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isDebugMode() {
        return SpHelper.getBoolean(debugModeKey, false);
    }

    public boolean isDevMode() {
        return SpHelper.getBoolean(KEY_INTRANET_MODE, false);
    }

    public String[][] getConfigArrays() {
        return configArrays;
    }

    public void setConfigArrays(String[][] arrays) {
        configArrays = arrays;
    }

    /** Loads the app config from the config server and hands it to AppConfigManager. */
    public void fetchAppConfig() {
        // The reply is parsed and applied on the main thread by getJson. On a network failure or a
        // non-success status, nothing is called and the current config stays.
        getJson(AppConfigManager.getConfigPushUrl(), new JsonResult() {
            @Override
            public void onJson(String json) {
                AppConfigManager.applyConfig(new Gson().fromJson(json, AppConfigResponse.class), false);
            }
        });
    }

    /** Puts the bundled config back, as on a first start. */
    public void saveDefaultCache() {
        // Drops the stored arrays before the bundled config is applied again.
        configArrays = null;
        AppConfigManager.applyConfig(AppConfigManager.loadLocalConfig(this), false);
    }

    public List<Double> getOnlineUserIds() {
        return onlineUserIds;
    }

    /** Fetches the ids of the users online now, a JSON array on the static server. */
    @SuppressWarnings("unchecked")
    public void loadOnlineUsers() {
        // Until the reply arrives, and after any failure, getOnlineUserIds returns the previous
        // list or null.
        getJson(AppConfigManager.getStaticUrl() + "/online_users.json", new JsonResult() {
            @Override
            public void onJson(String json) {
                onlineUserIds = new Gson().fromJson(json, List.class);
            }
        });
    }

    private interface JsonResult {
        void onJson(String json);
    }

    /**
     * Shared GET helper. A URL that Request.Builder rejects returns at once. Failures and
     * non-success replies are dropped without calling result. A successful body is read on
     * OkHttp's thread, then passed to result on the main thread.
     */
    private static void getJson(String url, final JsonResult result) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        // A new OkHttpClient is made for every call.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    // Closing the response frees its connection when the body is not read.
                    response.close();
                    return;
                }
                // string() reads the whole body and closes it, so it must run here, off the main
                // thread.
                final String json = response.body().string();
                // The result is used on the main thread, as the app's other network answers are.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            result.onJson(json);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public boolean isHeadsetOn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // getSystemService can return null, which counts as no headset.
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    public String getBaseDirPath() {
        // Everything lives under the app's internal files folder in l99/, and every path ends with
        // a separator so that names can be appended.
        return new File(getFilesDir(), "l99").getAbsolutePath() + File.separator;
    }

    public String getImageDirPath() {
        return getBaseDirPath() + "image" + File.separator;
    }

    public String getPhotoDirPath() {
        return getBaseDirPath() + "photo" + File.separator;
    }

    public String getImageSaveDir() {
        return getBaseDirPath() + "save" + File.separator;
    }

    public void initDirs() {
        // mkdirs also creates the l99 parent; its false result for a folder that already exists is
        // ignored.
        new File(getImageDirPath()).mkdirs();
        new File(getPhotoDirPath()).mkdirs();
        new File(getImageSaveDir()).mkdirs();
    }

    /** Before the process is killed: stop listening and write out pending prefs. */
    public void prepareExit() {
        // Cleared after unregistering, so a second call skips unregisterReceiver, which throws for
        // a receiver that is not registered.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        SpHelper.commit();
    }

    public void cleanUp() {
        ChatNotifier.cancelAll();
        // Clears only the in-memory image caches; the disk cache is kept.
        Fresco.getImagePipeline().clearMemoryCaches();
        userCache.clear();
    }
}
