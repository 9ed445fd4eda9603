/*
 * Builds Retrofit services and OkHttp clients for the app's API, with the base URL coming from
 * debug mode, a system property override or the configured API host. Every client from
 * createHttpClient runs an application interceptor that rebuilds the shared static headers map
 * from the current user and, when caching is requested and the device is offline, forces a
 * cache-only read. A network interceptor then rewrites the Cache-Control of GET responses so that
 * one shared 10 MiB disk cache keeps them for at most an hour. getCommonParams supplies the
 * device, channel and location fields for requests.
 */
package com.l99.api;

import android.util.Base64;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.bedutils.client.ClientConfig;
import com.l99.crypto.AesCipher;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api请求客户端管理
 */
public class ApiClient2 {
    /**
     * Fixed at true, so the null check on the socket factory in createHttpClient never throws.
     */
    private static final boolean assertionsDisabled = true;

    private static String cryptKey = "ENCRYPTION_KEY_PLACEHOLDER";
    /**
     * Shared by every updateHeaders call to encrypt the password part of the authorization header.
     */
    private static AesCipher cipher = new AesCipher(cryptKey);
    /**
     * Created lazily by updateHeaders and read by the request interceptor; both touch it while
     * holding the ApiClient2 class lock, which the synchronized static methods also take.
     */
    static public HashMap<String, String> headers;
    /**
     * Created once by responseCache() and shared by every client built with a positive maxAge, so
     * they all use one cache directory.
     */
    private static okhttp3.Cache responseCache;

    /**
     * The setting that points the app at another backend, e.g. this machine's stand-in:
     * -Dl99.backend=http://127.0.0.1:8099/ . When set, it replaces every fixed host below and in
     * AppConfigManager.
     */
    public static final String BACKEND_SETTING = "l99.backend";

    /**
     * Both hosts are resolved once at class load, so setting the backend property later does not
     * change them.
     */
    public static String testUrl = backendOr("http://192.168.2.121/");
    public static String readHubUrl = backendOr("https://api.service.example/");

    /** The backend the setting names (keeping the named host's trailing "/" or not), else the named host. */
    public static String backendOr(String namedHost) {
        String backend = System.getProperty(BACKEND_SETTING);
        if (backend == null || backend.isEmpty()) {
            return namedHost;
        }
        backend = backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend;
        return namedHost.endsWith("/") ? backend + "/" : backend;
    }

    private ApiClient2() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ApiClient2 INSTANCE = new ApiClient2();
    }

    public static ApiClient2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Re-reads the current user on each call, so a login or logout shows up in the headers of the
     * next request.
     */
    synchronized public static void refreshHeaders() {
        updateHeaders(DoveboxApp.getInstance().getCurrentUser());
    }

    synchronized public static void updateHeaders(NYXUser user) {
        // The fixed headers are filled only on first use; later calls change only authorization.
        if (headers == null) {
            headers = new HashMap<String, String>();
            headers.put("User-Agent", DoveboxApp.getInstance().userAgent);
            headers.put("api-version", "9");
            headers.put("app-version", DoveboxApp.getInstance().getVersionName());
        }

        if (user != null) {
            // The value is Base64 of long_no, a colon, and the encryption of password plus day of
            // month, so it changes daily: user 123 with password p on the 5th gives Base64 of
            // "123:" plus the encryption of "p:5".
            String auth = Base64.encodeToString(
                    String.format("%s:%s", String.valueOf(user.long_no),
                            cipher.encryptString(String.format("%s:%s", user.password,
                                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))).getBytes(), Base64.NO_WRAP);
            headers.put("authorization", "Basic " + auth);
        } else {
            // With no user the authorization header is dropped, so a logged-out session sends
            // none.
            headers.remove("authorization");
        }
    }

    public L99ApiService getService() {
        return getService(0);
    }

    public L99ApiService getService(String url) {
        return createService(url, 0);
    }

    /**
     * maxAge is seconds of caching; 0 means no disk cache and no offline fallback.
     */
    public L99ApiService getService(final int maxAge) {
        final boolean isDebug = DoveboxApp.getInstance().isDebugMode();
        String apiUrl = isDebug ? testUrl : AppConfigManager.getApiUrl();
        return createService(apiUrl, maxAge);
    }

    public L99ApiService getReadHubService(final int maxAge) {
        return createService(readHubUrl, maxAge);
    }

    private L99ApiService createService(String baseUrl, int maxAge) {
        // Retrofit needs a base URL ending in '/', so one is appended when missing; an empty
        // string throws here from charAt.
        if (baseUrl.charAt(baseUrl.length() - 1) != '/')
            baseUrl += "/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient(maxAge))
                // Answers reach the callbacks on the main thread, as Retrofit does on a device.
                .callbackExecutor(new java.util.concurrent.Executor() {
                    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(L99ApiService.class);
    }

    public OkHttpClient getHttpClient() {
        return createHttpClient(0);
    }

    public OkHttpClient createHttpClient(final int maxAge) {
        SSLSocketFactory socketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // null trust managers: use the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // If the context cannot be built, the error is printed and socketFactory stays null.
            e.printStackTrace();
        }

        if (!assertionsDisabled) {
            if (socketFactory == null)
                throw new AssertionError();
        }


        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        // Holding the class lock keeps updateHeaders from changing the map while
                        // it is being iterated.
                        synchronized (ApiClient2.class) {
                            ApiClient2.refreshHeaders();
                            for (Map.Entry<String, String> entry : ApiClient2.headers.entrySet()) {
                                if (entry.getValue() != null) {
                                    requestBuilder.header(entry.getKey(), entry.getValue());
                                }
                            }
                        }

                        // offline: allow serving cached responses up to a year old
                        if (maxAge > 0 && !NetworkUtils.isNetworkConnected()) {
                            requestBuilder.cacheControl(new CacheControl.Builder()
                                    .onlyIfCached()
                                    .maxStale(365, TimeUnit.DAYS)
                                    .build());
                        }
                        return chain.proceed(requestBuilder.build());
                    }
                })
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        okhttp3.Response originalResponse = chain.proceed(request);
                        // Only GET responses are rewritten; other methods keep the server's
                        // headers.
                        if (!request.method().equals("GET"))
                            return originalResponse;

                        // Clamps maxAge to 0..3600 seconds: 86400 becomes 3600 and -5 becomes 0.
                        int maxStale = maxAge;
                        if (maxStale < 0)
                            maxStale = 0;
                        else if (maxStale > 60 * 60)
                            maxStale = 60 * 60;

                        return originalResponse.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .header("Cache-Control", "public, max-age=" + maxStale)
                                .build();
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(socketFactory);

        // Only clients that ask for caching get the shared cache; with maxAge 0 the headers are
        // still rewritten but nothing is stored.
        if (maxAge > 0) {
            builder.cache(responseCache());
        }

        return builder.build();
    }

    private static synchronized okhttp3.Cache responseCache() {
        if (responseCache == null) {
            // Lives in "responses" under the app cache directory, which the system may clear.
            File cacheDir = new File(DoveboxApp.getInstance().getCacheDir(), "responses");
            responseCache = new okhttp3.Cache(cacheDir, 10 * 1024 * 1024); // 10 MiB
        }
        return responseCache;
    }

    public Map<String, String> getCommonParams() {
        // A fresh ordered map on each call, so location values reflect the current session state.
        Map<String, String> commonParams = new LinkedHashMap<>();
        // machine_code is left out when the device identifier is null.
        if (DoveboxApp.getDeviceIdentifier() != null)
            commonParams.put("machine_code", DoveboxApp.getDeviceIdentifier());
        commonParams.put("client", ClientConfig.clientType);
        commonParams.put("market", CommonUtils.getChannelName(
                DoveboxApp.getInstance(), DoveboxApp.getInstance().getString(R.string.key_channel)));
        commonParams.put("version", "1.0");
        commonParams.put("format", "json");
        commonParams.put("is_same_sign", String.valueOf(DoveboxApp.isMainProcess));
        commonParams.put("is_emulator", String.valueOf(DoveboxApp.isEmulator));
        commonParams.put("lat", AppSessionState.getInstance().getCachedLatitude());
        commonParams.put("lng", AppSessionState.getInstance().getCachedLongitude());
        commonParams.put("local_name", AppSessionState.getInstance().getCachedCity());
        return commonParams;
    }
}
