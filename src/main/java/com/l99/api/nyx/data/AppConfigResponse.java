/*
 * Reply holding app configuration at data.configData: server address lists grouped by purpose, a
 * spam configuration URL and a Functions block of feature switches and settings. Every level is a
 * public field, so callers must check each one for null before reaching deeper, as in
 * data.configData.functions.
 */
package com.l99.api.nyx.data;

import java.util.List;

/**
 * 公共接口
 */
public class AppConfigResponse extends BaseResponse {
    public Data data;

    public class Data {
        public ConfigData configData;
    }

    public class ConfigData {
        public ServerIps server_ips;
        public String spam_config_url;
        public Functions functions;
    }

    /**
     * Six lists of strings, one per kind of server; any of them is null when not set.
     */
    public class ServerIps {
        public List<String> static_servers;
        public List<String> cs_apis;
        public List<String> photo_servers;
        public List<String> avatar_servers;
        public List<String> config_apis;
        public List<String> pointshop_url_pre;
    }

    public class Functions {
        public String specified_charm_level;
        public boolean save_btn_visible;
        public String release_broadcast_limit_level;        // 例子 2-4表示 2、3、4豆豆可以发全服广播
        public String broadcast_model_text;//广播栏提示模式 1-1个V币/2-1M币
        public String liveshow_visible;
        public String which_channel;
        public String specified_wealth_level;

        public boolean old_guide_read_frag;
        public int recommend_limit_num;
        public boolean chat_check_dir_pic;
        /**
         * Boxed Boolean unlike the other flags, so it can be null, and unboxing it in a condition
         * then throws NullPointerException.
         */
        public Boolean gift_anim_clear;
        public String official_ids;
        public boolean liveshow_btn_gone;
        public boolean video_chat_entrance_gone; // 首页视频入口隐藏
        public boolean yingyongbao_mall_gone;
        public boolean oppo_chat_limit_gone;    //oppo关闭聊天限制功能
        public String logback;
        public String nearby_pages; //附近页面展示模式(appid_icon(暗恋模式), qiandao, nearby_poi)
        public String regexpwd;
        public String regexMessage;
        public String youzan_url;
        public String latest_app_version;
    }
}
