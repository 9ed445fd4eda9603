/*
 * Response body that extends BaseResponse with a nested CSUserListData payload, a first-login flag
 * and an update time string. The nested class carries the user list, BedUserObj-wrapped nyx_lives
 * entries, and assorted time, status and count fields.
 */
package com.l99.api.nyx.httpclient;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.BedUser;

import java.util.List;

public class CSUserResponse extends BaseResponse {

    public CSUserListData data;
    public boolean first_login;
    public String update_time;

    public class CSUserListData {
        public List<BedUser> users;
        /**
         * Each entry wraps one BedUser in a BedUserObj, while users holds BedUser objects
         * directly.
         */
        public List<BedUserObj> nyx_lives;
        public String start_time;
        public String end_time;
        public String status;
        public long caId;
        public int dis;
        public int now_num;
        public int page_num;
        public String update_time;

    }

}
