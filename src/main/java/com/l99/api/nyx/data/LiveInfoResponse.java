/*
 * Response for one live session. LiveInfo wraps the live, its user and permission flags. Live
 * holds the stream, timing and earnings data. It links to Sign for the streamer's verification
 * record and to IMUser for the chat account.
 */
package com.l99.api.nyx.data;

import com.l99.dovebox.common.data.dao.User;

import java.io.Serializable;

public class LiveInfoResponse extends BaseResponse {
    public LiveInfo data;

    /**
     * Inner class, so each instance belongs to a LiveInfoResponse.
     */
    public class LiveInfo {
        public boolean block_flag;
        public Live live;
        public int notice_interval;
        public User user;
        public String wealth_level;
        private boolean super_permission;

        /**
         * super_permission is private and reachable only through this getter and the matching
         * setter.
         */
        public boolean isSuperPermission() {
            return super_permission;
        }

        public void setSuperPermission(boolean super_permission) {
            this.super_permission = super_permission;
        }
    }

    /**
     * Sign is static and implements Serializable, so a Live can be Java-serialized with its
     * sign. Live is static, so it needs no enclosing response.
     */
    public static class Live implements Serializable {
        public boolean concern;
        public boolean concernTemp;
        public String image;
        public String create_time;
        public long duration;
        public String end_time;
        public long id;
        public String im_id;
        /**
         * IMUser is an inner class of LiveInfoResponse, so each instance needs an enclosing
         * response.
         */
        public IMUser im_user;
        public String live_stream;
        public int live_type;
        public long point;
        public long money;
        public int online_status;
        public int online_users;
        public String start_time;
        public Sign sign;
        public int status;
        public String stream_id;
        public String title;
        public long user_id;
        public int category_id;
        public long watch_me_num;

        public String rtmpLiveUrl;//云播的放地址
        public int screen_type;  //2:旋转+原图 1:原图 3:方向 6：旋转+方向 7:旋转+直立 8:直立 9:直立+原图
    }

    public static class Sign implements Serializable {
        public String create_time;
        public String id_card;
        public long phone;
        public String real_name;
        public String real_photo;
        public String reson;
        public int status;
        public long use_id;
    }

    /**
     * Inner and not static, unlike Live and Sign, so creating one needs a LiveInfoResponse
     * instance.
     */
    public class IMUser implements Serializable {
        public boolean activated;
        public long created;
        public long modified;
        public String nickname;
        public String password;
        public String type;
        public String username;
        public String uuid;
    }

}
