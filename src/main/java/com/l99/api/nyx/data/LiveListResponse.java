/*
 * Response for a page of lives. Each entry pairs a Live with its user, alongside paging and limit
 * values.
 */
package com.l99.api.nyx.data;

import com.l99.dovebox.common.data.dao.User;

import java.util.List;

public class LiveListResponse extends BaseResponse {
    public Data data;

    public class Data {
        public List<NYXLive> nyx_lives;
        public long number;
        public long startId;
        public float watcher_today_money;
        public boolean open_live;
        public int limit;
    }


    /**
     * Reuses the static LiveInfoResponse.Live, so entries need no LiveInfoResponse instance.
     */
    public class NYXLive {
        public LiveInfoResponse.Live live;
        public User user;
    }

}
