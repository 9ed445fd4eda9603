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

import d.aa;
import d.ac;
import d.u;
import d.x;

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
    private static final boolean $assertionsOff = true;

    private static String cryptKey = "ENCRYPTION_KEY_PLACEHOLDER";
    private static AesCipher cipher = new AesCipher(cryptKey);
    static public HashMap<String, String> headers;

    public static String testUrl = "http://192.168.2.121/";
    public static String readHubUrl = "https://api.service.example/";

    private ApiClient2() {
    }

    private static class SingletonHolder {
        private static final ApiClient2 INSTANCE = new ApiClient2();
    }

    public static ApiClient2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    synchronized public static void refreshHeaders() {
        updateHeaders(DoveboxApp.getInstance().getCurrentUser());
    }

    synchronized public static void updateHeaders(NYXUser user) {
        if (headers == null) {
            headers = new HashMap<String, String>();
            headers.put("User-Agent", DoveboxApp.getInstance().userAgent);
            headers.put("api-version", "9");
            headers.put("app-version", DoveboxApp.getInstance().getVersionName());
        }

        if (user != null) {
            String auth = Base64.encodeToString(
                    String.format("%s:%s", String.valueOf(user.long_no),
                            cipher.encryptString(String.format("%s:%s", user.password,
                                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))).getBytes(), Base64.NO_WRAP);
            headers.put("authorization", "Basic " + auth);
        }
    }

    public L99ApiService getService() {
        return getService(0);
    }

    public L99ApiService getService(String url) {
        return createService(url, 0);
    }

    public L99ApiService getService(final int maxAge) {
        final boolean isDebug = DoveboxApp.getInstance().isDebugMode();
        String apiUrl = isDebug ? testUrl : AppConfigManager.getApiUrl();
        return createService(apiUrl, maxAge);
    }

    public L99ApiService getReadHubService(final int maxAge) {
        return createService(readHubUrl, maxAge);
    }

    private L99ApiService createService(String baseUrl, int maxAge) {
        if (baseUrl.charAt(baseUrl.length() - 1) != '/')
            baseUrl += "/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient(maxAge))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(L99ApiService.class);
    }

    public x getHttpClient() {
        return createHttpClient(0);
    }

    public x createHttpClient(final int maxAge) {
        SSLSocketFactory socketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // null trust managers: use the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        if (!$assertionsOff) {
            if (socketFactory == null)
                throw new AssertionError();
        }


        x.a_2 builder = new x.a_2()
                .a(new u() {
                    @Override
                    public ac intercept(u.a_2 chain) throws IOException {
                        aa.a_2 requestBuilder = chain.a().f();
                        ApiClient2.refreshHeaders();
                        for (Map.Entry<String, String> entry : ApiClient2.headers.entrySet()) {
                            if (entry.getValue() != null) {
                                requestBuilder.b(entry.getKey(), entry.getValue());
                            }
                        }

                        // offline: allow serving cached responses up to a year old
                        if (maxAge > 0 && !NetworkUtils.isNetworkConnected()) {
                            requestBuilder.a(new d.d_2.a_2()
                                    .b()
                                    .a(365, TimeUnit.DAYS)
                                    .c());
                        }
                        return chain.a(requestBuilder.b());
                    }
                })
                .b(new u() {
                    @Override
                    public ac intercept(u.a_2 chain) throws IOException {
                        aa request = chain.a();
                        ac originalResponse = chain.a(request);
                        if (!request.b().equals("GET"))
                            return originalResponse;

                        int maxStale = maxAge;
                        if (maxStale < 0)
                            maxStale = 0;
                        else if (maxStale > 60 * 60)
                            maxStale = 60 * 60;

                        return originalResponse.i()
                                .b("Pragma")
                                .b("Cache-Control")
                                .a("Cache-Control", "public, max-age=" + maxStale)
                                .a();
                    }
                })
                .a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS)
                .a(socketFactory);

        if (maxAge > 0) {
            File cacheDir = new File(DoveboxApp.getInstance().getCacheDir(), "responses");
            d.c_2 cache = new d.c_2(cacheDir, 10 * 1024 * 1024); // 10 MiB
            builder.a(cache);
        }

        return builder.b();
    }

    public Map<String, String> getCommonParams() {
        Map<String, String> commonParams = new LinkedHashMap<>();
        if (DoveboxApp.getDeviceId() != null)
            commonParams.put("machine_code", DoveboxApp.getDeviceId());
        commonParams.put("client", ClientConfig.clientType);
        commonParams.put("market", CommonUtils.getChannelName(
                DoveboxApp.getInstance(), DoveboxApp.getInstance().getString(R.string.key_channel)));
        commonParams.put("version", "1.0");
        commonParams.put("format", "json");
        commonParams.put("is_same_sign", String.valueOf(DoveboxApp.isMainProcess));
        commonParams.put("is_emulator", String.valueOf(DoveboxApp.debugFlag));
        commonParams.put("lat", AppSessionState.getInstance().getCachedLatitude());
        commonParams.put("lng", AppSessionState.getInstance().getCachedLongitude());
        commonParams.put("local_name", AppSessionState.getInstance().getCachedCity());
        return commonParams;
    }
}
