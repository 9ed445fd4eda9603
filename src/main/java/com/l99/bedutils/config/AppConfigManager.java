/*
 * Manages the app's server configuration. applyConfig validates a config response, persists its
 * feature settings through SpHelper, starts an asynchronous download of sensitive-word lists and
 * installs six backup server groups. The groups are held in the static serverUrlGroups and copied
 * to the app object. When a network is known, a ping chain walks them group by group, requesting
 * each address's /ping.txt in order, and the handler stores the first address that answers under
 * that group's preference key. The getters read those stored values or fall back to built-in
 * defaults.
 */
package com.l99.bedutils.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.ApiClient2;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.AntiSpamResponse;
import com.l99.api.nyx.data.AppConfigResponse;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.bedutils.text.SensitiveWordMatcher;
import com.l99.image2.ByteEncoder;
import com.l99.image2.CommonUtils;
import com.l99.prefs.IntentFactory;
import com.l99.prefs.SpHelper;

import okhttp3.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Api服务器应用配置数据管理类
 */
public class AppConfigManager {

    // 线上环境Url
    public static String h52Url = ApiClient2.backendOr("https://h52.appservice.example");
    // 测试环境
    public static String h5DevUrl = ApiClient2.backendOr("https://h5dev2.appservice.example");

    /**
     * Base used in place of appConfigUrl by getConfigPushUrl when the app reports debug mode.
     */
    public static String devServerUrl = ApiClient2.backendOr("http://192.168.2.117:8080");

    /** 线上环境，正常启动走这个 */
    public static String appConfigUrl = ApiClient2.backendOr("https://appconfig2.appservice.example");

    // Api服务器地址备用组
    private static String[] configApis;
    private static String[] csApis;
    private static String[] avatarServers;
    private static String[] photoServers;
    private static String[] staticServers;
    private static String[] pointshopUrlPre;
    /**
     * Indexed in the same order as serverUrlGroups, so a group index from a ping message picks the
     * preference key to store its working address under.
     */
    private static String configKeys[] = { PrefKeys.configApis, PrefKeys.csApis, PrefKeys.avatarServers,
            PrefKeys.photoServers, PrefKeys.staticServers, "pointshop_url_pre" };
    /**
     * Six groups: 0 config, 1 cs, 2 avatar, 3 photo, 4 static, 5 pointshop. Filled by
     * applyServerIps or taken from the app object, then read by the ping chain and the handler.
     */
    private static String[][] serverUrlGroups;

    // 处理ping结果
    private static Handler configHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // ping成功
                case 10000:
                    String ip = (String) msg.obj;
                    int svrI = msg.arg1;
                    String url = ip.startsWith("http") ? ip : "http://" + ip;
                    // Group 1 (cs_apis) is saved under PrefKeys.csApis, which is what getApiUrl
                    // later returns; once a group succeeds, its remaining addresses are not
                    // pinged.
                    SpHelper.putString(configKeys[svrI], url);
                    SpHelper.commit();
                    // 记住可用地址，继续检测下一组
                    tryNextServerGroup(svrI);
                    break;
                // ping失败
                case 10001:
                    svrI = msg.arg1;
                    int ipI = msg.arg2;
                    // 还有机会，重试同一组的下一个
                    if (ipI < serverUrlGroups[svrI].length - 1) {
                        ipI += 1;
                        pingServer(svrI, ipI);
                        // 放弃尝试整组
                    } else {
                        tryNextServerGroup(svrI);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 跳过空组，继续尝试下一组（如果有的话）
    private static void tryNextServerGroup(int svrI) {
        // Recurses past empty groups; called with the last index (5), it does nothing, which ends
        // the chain.
        if (svrI < serverUrlGroups.length - 1) {
            svrI += 1;
            if (serverUrlGroups[svrI].length != 0) {
                pingServer(svrI, 0);
            } else {
                tryNextServerGroup(svrI);
            }
        }
    }

    /*
     * serverArrayIndex config-0 csApis-1 avatar-2 photo-3 static-4
     * pointshop_url_pre-5
     */
    // ping服务器
    public static synchronized void pingServer(final int serverArrayIndex, final int svrIdx) {
        // The URL is the trimmed address plus /ping.txt. The result arrives in the callback, which
        // only posts a message, so advancing the chain and saving addresses happen in the handler.
        String url = serverUrlGroups[serverArrayIndex][svrIdx].trim() + "/ping.txt";
        ApiClient.getInstance().enqueueGet(url, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                sendPingFailure(serverArrayIndex, svrIdx);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Any non-successful HTTP status counts as a failure; the response is closed in
                // finally whichever branch runs.
                try {
                    if (response.isSuccessful()) {
                        sendPingSuccess(serverArrayIndex, svrIdx);
                    } else {
                        sendPingFailure(serverArrayIndex, svrIdx);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    // ping成功
    private static void sendPingSuccess(int svrI, int ipI) {
        Message message = Message.obtain();
        message.what = 10000;
        // Only the success message carries the address itself, which the handler turns into the
        // stored URL.
        message.obj = serverUrlGroups[svrI][ipI];
        message.arg1 = svrI;
        message.arg2 = ipI;
        configHandler.sendMessage(message);
    }

    // ping失败
    private static void sendPingFailure(int svrI, int ipI) {
        Message message = Message.obtain();
        message.what = 10001;
        message.arg1 = svrI;
        message.arg2 = ipI;
        configHandler.sendMessage(message);
    }

    /**
     * 加载本地的应用配置
     */
    public static AppConfigResponse loadLocalConfig(Context context) {
        // Reads the bundled asset config_data.json and parses it with Gson. Returns null when
        // opening or reading throws IOException or available() reports 0, and closes the stream in
        // every case.
        InputStream is = null;
        AppConfigResponse response = null;
        try {
            is = context.getResources().getAssets().open("config_data.json");
            if (is != null && is.available() > 0) {
                String body = CommonUtils.readStream(is);
                response = new Gson().fromJson(body, AppConfigResponse.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response;
    }


    /**
     * Rejects a response that is null, unsuccessful, or lacks data or spam_config_url. If a spam
     * URL is already stored and this response came from the local asset, only the server groups
     * are refreshed, so the bundled file does not overwrite saved settings. Otherwise every
     * function setting is written and committed, and then the server groups are applied.
     */
    public static void applyConfig(AppConfigResponse response, boolean isFromLocale) {
        // 校验
        if (response == null || !response.isSuccess() || response.data == null || response.data.configData.spam_config_url == null) {
            return;
        }
        // 已有配置且本次来自本地时，只更新服务器地址
        if (SpHelper.getString(PrefKeys.spamConfigUrl, null) != null) {
            if (isFromLocale == true) {
                applyServerIps(response);
                return;
            }
        }

        AppConfigResponse.ConfigData configData = response.data.configData;
        AppConfigResponse.Functions functions = configData.functions;
        // 敏感词列表url
        fetchSpamConfig(configData.spam_config_url);
        // Records whether the settings now stored came from the local asset, which the check above
        // relies on through the stored spam URL.
        SpHelper.putBoolean(PrefKeys.isFromLocale, isFromLocale);
        SpHelper.putString(PrefKeys.spamConfigUrl, configData.spam_config_url);
        SpHelper.putString(PrefKeys.nearbyPages, functions.nearby_pages);
        SpHelper.putString(PrefKeys.officialIds, functions.official_ids);
        SpHelper.putString(PrefKeys.youzanUrl, functions.youzan_url);
        SpHelper.putString(PrefKeys.regexPwd, functions.regexpwd);
        SpHelper.putString(PrefKeys.regexMessage, functions.regexMessage);
        SpHelper.putString(PrefKeys.specifiedCharmLevel, functions.specified_charm_level);
        SpHelper.putString(PrefKeys.specifiedWealthLevel, functions.specified_wealth_level);
        SpHelper.putString(PrefKeys.releaseBroadcastLimitLevel, functions.release_broadcast_limit_level);
        SpHelper.putString(PrefKeys.logback, functions.logback);
        SpHelper.putString("broadcast_model_text", functions.broadcast_model_text);
        SpHelper.putString("latest_app_version", functions.latest_app_version);
        SpHelper.putBoolean("liveshow_btn_gone", functions.liveshow_btn_gone);
        SpHelper.putString("which_channel", functions.which_channel);
        SpHelper.putBoolean("save_btn_visible", functions.save_btn_visible);
        //oppo渠道直播间聊天限制
        SpHelper.putBoolean("oppo_chat_limit_gone", functions.oppo_chat_limit_gone);
        SpHelper.putBoolean("old_guide_read_frag", functions.old_guide_read_frag);
        //礼物动画，未配置时默认true
        SpHelper.putBoolean("gift_anim_clear", functions.gift_anim_clear != null ? functions.gift_anim_clear : true);
        //推荐数量上限，未配置时默认5
        SpHelper.putInt("recommend_limit_num", functions.recommend_limit_num != 0 ? functions.recommend_limit_num : 5);
        SpHelper.putBoolean("video_chat_entrance_gone", functions.video_chat_entrance_gone);
        SpHelper.putBoolean("chat_check_dir_pic", functions.chat_check_dir_pic);
        SpHelper.commit();
        applyServerIps(response);

    }

    private static void applyServerIps(AppConfigResponse response) {
        // 如果配置文件没有服务器ip数据则不做处理
        if (response == null || response.data.configData.server_ips == null) {
            return;
        }

        // api服务器地址备用组
        AppConfigResponse.ServerIps serverIps = response.data.configData.server_ips;
        // toStringArray turns missing lists into empty arrays, so the ping chain can skip a group
        // by its length alone.
        csApis = toStringArray(serverIps.cs_apis);
        photoServers = toStringArray(serverIps.photo_servers);
        staticServers = toStringArray(serverIps.static_servers);
        configApis = toStringArray(serverIps.config_apis);
        avatarServers = toStringArray(serverIps.avatar_servers);
        pointshopUrlPre = toStringArray(serverIps.pointshop_url_pre);
        // The array order must match configKeys and the indexes used in ping messages.
        serverUrlGroups = new String[][] { configApis, csApis, avatarServers, photoServers, staticServers, pointshopUrlPre };
        // Storing the groups on the app object lets initServerUrls and updateServerUrls find them
        // when this class's static field has not been filled.
        DoveboxApp.getInstance().setConfigArrays(serverUrlGroups);
        updateServerUrls();
    }

    // 有网络时检测并更新服务器地址
    private static void updateServerUrls() {
        // Falls back to the app's copy when the static field is still null.
        if (serverUrlGroups == null) {
            serverUrlGroups = DoveboxApp.getInstance().getConfigArrays();
        }
        // Skips the checks when no groups are known or the network type is reported as UNKOWN.
        if (serverUrlGroups == null || (IntentFactory.getNetworkType(DoveboxApp.getInstance()) == IntentFactory.NetworkType.UNKOWN)) {
            return;
        }
        // 检测Api服务器的地址是否可用
        startPingChecks();
    }

    // 初始化Url地址代码
    public static void initServerUrls() {
        DoveboxApp app = DoveboxApp.getInstance();
        String[][] configUrls = app.getConfigArrays();
        // With groups already on the app, the checks are scheduled on the task executor with a
        // delay argument of 1; otherwise the app is asked to fetch the config instead.
        if (configUrls != null) {
            TaskExecutor.getInstance().schedule(new Runnable() {

                @Override
                public void run() {
                    updateServerUrls();
                }
            }, 1);
        } else {
            app.fetchAppConfig();
        }
    }

    private static String[] toStringArray(List<String> items) {
        // Never returns null, so callers only need length checks.
        if (items == null) {
            return new String[0];
        }

        return items.toArray(new String[items.size()]);
    }

    private static void fetchSpamConfig(String spamUrl) {
        ApiClient.getInstance().fetchAntiSpam(spamUrl).enqueue(new BaseApiCallback<AntiSpamResponse>() {
            @Override
            public void onResponse(Call<AntiSpamResponse> call, Response<AntiSpamResponse> response) {
                if (response == null) {
                    return;
                }
                AntiSpamResponse result = response.body();
                if (result == null || !result.isSuccess() || result.data == null) {
                    return;
                }

                // Each keyword category is stored only when present, so missing categories keep
                // their old values. The register entry joins severity and ordinary with a comma:
                // severity "x" and ordinary "y" are stored as "x,y".
                AntiSpamResponse.KeywordsList keywordslist = result.data.keywordslist;
                if (keywordslist != null && keywordslist.register != null) {
                    SpHelper.putString(PrefKeys.spamRegisterSeverity, keywordslist.register.severity + "," + keywordslist.register.ordinary);
                }
                if (keywordslist != null && keywordslist.content != null) {
                    SpHelper.putString(PrefKeys.spamContentSeverity, keywordslist.content.severity);
                }
                if (keywordslist != null && keywordslist.comment != null) {
                    SpHelper.putString(PrefKeys.spamCommentSeverity, keywordslist.comment.severity);
                }
                if (keywordslist != null && keywordslist.live != null) {
                    SpHelper.putString(PrefKeys.spamLiveSeverity, keywordslist.live.severity);
                }
                SpHelper.commit();
            }
        });
    }

    // Ping检测
    private synchronized static void startPingChecks() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Starts the chain at group 0 on the executor, or skips ahead when that group is
                // empty; later steps continue from ping callbacks through the handler.
                if (serverUrlGroups[0].length != 0) {
                    pingServer(0, 0);
                } else {
                    tryNextServerGroup(0);
                }
            }
        });
    }

    /**
     * 获取密码正则匹配
     */
    public static String getPasswordRegex() {
        // Without a stored pattern a built-in default is returned. A stored pattern is converted
        // to bytes by ByteEncoder and decoded with the platform charset, then &amp; and &apos; are
        // unescaped and the result is trimmed.
        String regex = SpHelper.getString(PrefKeys.regexPwd, null);
        if (regex == null) {
            return "(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9~!@#$%&*_+-]{6,32}$";
        } else {
            byte[] bytes = ByteEncoder.toBytes(regex);
            return unescapeHtml(new String(bytes));
        }
    }

    /**
     * @return 返回密码格式提示
     */
    public static String getPasswordHint() {
        String hint = SpHelper.getString(PrefKeys.regexMessage, null);
        // Falls back to a built-in hint text when none is stored.
        return hint == null ? "密码由至少6位数字或字母组成" : hint;
    }

    public static String getConfigPushUrl() {
        // Debug mode chooses the dev base. The path /configpush/get is appended only when the base
        // does not already end with it, so "base" becomes "base/configpush/get" and
        // "base/configpush/get" stays unchanged.
        StringBuilder builder = new StringBuilder();
        builder.append(DoveboxApp.getInstance().isDebugMode() ? devServerUrl : appConfigUrl);
        if (!builder.toString().endsWith("/configpush/get")) {
            builder.append("/configpush/get");
        }
        return builder.toString();
    }


    public static String getApiUrl() {// api url
        // Returns the cs_apis address saved by the ping chain, else the default resolved through
        // ApiClient2.backendOr.
        return SpHelper.getString(PrefKeys.csApis, ApiClient2.backendOr("https://apinyx2.appservice.example"));
    }

    public static String getPhotoUrl() {
        // In debug mode the photo dev URL takes precedence over any stored photo server.
        if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
            return getPhotoDevUrl();
        }
        return SpHelper.getString(PrefKeys.photoServers, ApiClient2.backendOr("http://photo6.appservice.example"));
    }

    public static String getPhotoDevUrl() {
        return ApiClient2.backendOr("http://photo6dev.appservice.example");
    }

    public static String getStaticUrl() {
        return SpHelper.getString(PrefKeys.staticServers, ApiClient2.backendOr("http://static6.appservice.example"));
    }

    public static String getAvatarUrl() {
        return SpHelper.getString(PrefKeys.avatarServers, ApiClient2.backendOr("http://avatar6.appservice.example"));
    }

    // 积分商城URL
    public static String getPointshopUrl() {
        // Reads the pointshop group's saved address under the same literal key that configKeys
        // uses, else h52Url.
        return SpHelper.getString("pointshop_url_pre", h52Url);
    }

    public static String joinSet(Set<String> set) {
        // Items appear in the set's iteration order, each followed by a space, and the leading
        // space is trimmed: {a, b} gives "[a b ]" and an empty set gives "[]".
        StringBuilder sb = new StringBuilder();
        sb.append(" [");
        for (String string : set) {
            sb.append(string + " ");
        }
        sb.append("]");
        return sb.toString().trim();
    }

    public static Set<String> splitString(String content, String specials) {
        // Builds a SensitiveWordMatcher from specials and returns what its findWords reports for
        // content with the argument 1.
        SensitiveWordMatcher wordMatcher = new SensitiveWordMatcher(specials);
        return wordMatcher.findWords(content, 1);
    }

    /**
     * 判定是否为官方id
     */
    public static boolean isOfficialId(long id) {
        String officialIds = SpHelper.getString(PrefKeys.officialIds, null);
        // A null or empty stored list falls back to the built-in ids. Entries must be plain
        // numbers without spaces, since Long.parseLong throws NumberFormatException on anything
        // else.
        if (TextUtils.isEmpty(officialIds)) {
            officialIds = "1153579,775644,7804229";
        }
        String[] splits = officialIds.split(",");
        for (String str : splits) {
            if (id == Long.parseLong(str)) {
                return true;
            }
        }
        return false;
    }

    private static String unescapeHtml(String txt) {
        // Null or blank input gives "". &amp; is replaced before &apos;, so "&amp;apos;" becomes
        // "&apos;" and then "'".
        if (txt == null || txt.trim().equals("")) {
            return "";
        } else {
            String result = txt.replace("&amp;", "&");
            result = result.replace("&apos;", "'");
            return result.trim();
        }
    }

    /*
    * 获取指定财富等级
    * */
    public static int getWealthLevelLimit() {
        // The stored text must parse as an integer, or Integer.valueOf throws
        // NumberFormatException; the default is 3.
        return Integer.valueOf(SpHelper.getString(PrefKeys.specifiedWealthLevel, "3"));
    }
    /*
    * 获取指定魅力等级
    * */
    public static int getCharmLevelLimit() {
        // Same parsing rule and default of 3 as getWealthLevelLimit, using the charm level key.
        return Integer.valueOf(SpHelper.getString(PrefKeys.specifiedCharmLevel, "3"));
    }

}
