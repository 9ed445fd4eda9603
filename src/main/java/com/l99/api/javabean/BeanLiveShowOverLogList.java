/*
 * Models a page of finished live-show records. DataEntity holds paging values (limit, startId,
 * number) and the list of OverLogsEntity entries, one per ended show. The entries are Serializable
 * and carry plain fields with no logic.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class BeanLiveShowOverLogList extends BaseResponse {

    public DataEntity data;

    public static class DataEntity {

        public int limit;
        public int startId;
        public int number;
        public List<OverLogsEntity> over_logs;


        public static class OverLogsEntity implements Serializable {
            public long id;
            public long user_id;
            public long lock_id;
            public String create_time;
            public long duration;
            public int live_type;
            public String end_time;
            public boolean hide_flag;
            public int screen_type;
            public String live_title;
            public String live_url;
            public String live_image;
            /**
             * Stored as a double, so amounts can carry fractions and exact equality checks on it
             * are unreliable.
             */
            public double longbi;
            public long watch_num;
        }
    }
}
