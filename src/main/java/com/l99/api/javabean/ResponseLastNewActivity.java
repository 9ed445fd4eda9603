/*
 * Holds the latest activity response. DataEntity has an activity id, a link and a small picture
 * path, each with a getter and a setter. data is null until set, so callers must check getData
 * before reading from it.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class ResponseLastNewActivity extends BaseResponse {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without a response object.
     */
    public static class DataEntity {
        private int activ_id;
        private String link;
        private String small_picture;

        public int getActiv_id() {
            return activ_id;
        }

        public void setActiv_id(int activ_id) {
            this.activ_id = activ_id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getSmall_picture() {
            return small_picture;
        }

        public void setSmall_picture(String small_picture) {
            this.small_picture = small_picture;
        }
    }
}
