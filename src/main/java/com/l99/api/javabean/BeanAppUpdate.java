package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

/**
 * The newer version offered by the channel: code 1000 when there is one, with its notes, download
 * URL and whether it is forced.
 */
public class BeanAppUpdate extends BaseResponse {
    public Data data;

    public static class Data {
        public String comment;
        public String url;
        public boolean forced;
    }

    public String getComment() {
        return data == null ? null : data.comment;
    }

    public String getUrl() {
        return data == null ? null : data.url;
    }

    public boolean isForced() {
        return data != null && data.forced;
    }
}
