/*
 * Response listing online singers for one viewer. DataEntity holds the nickname, openId and
 * singers. Each SingersEntity has its id, alias, viewer count, cover, link and privilege labels.
 */
package com.l99.api.nyx.data;

import java.util.List;

/**
 * 头条彩色编码的返回数据--- 全网 线上秀
 */
public class OnlineShowResponse extends BaseResponse {

    public DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Inner class; openId and singers have accessors, while nickname is read directly.
     */
    public class DataEntity {
        public String nickname;
        public String openId;
        public List<SingersEntity> singers;

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setSingers(List<SingersEntity> singers) {
            this.singers = singers;
        }

        public String getOpenId() {
            return openId;
        }

        public List<SingersEntity> getSingers() {
            return singers;
        }
    }

    /**
     * Inner and not static, so creating one in code needs an OnlineShowResponse instance, as in
     * response.new SingersEntity().
     */
    public class SingersEntity {
        public String perfectId;
        public String alias;
        public int viewersCount;
        public String cover;
        public String link;
        //特权类型
        public List<Label> labels;

        /**
         * Leaves every field null or 0.
         */
        public  SingersEntity() {

        }

        /**
         * Leaves link and labels null.
         */
        public SingersEntity(String perfectId, String alias, int viewersCount, String cover) {
            this.perfectId = perfectId;
            this.alias = alias;
            this.viewersCount = viewersCount;
            this.cover = cover;
        }

        public void setPerfectId(String perfectId) {
            this.perfectId = perfectId;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setViewersCount(int viewersCount) {
            this.viewersCount = viewersCount;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getPerfectId() {
            return perfectId;
        }

        public String getAlias() {
            return alias;
        }

        public int getViewersCount() {
            return viewersCount;
        }

        public String getCover() {
            return cover;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Has only the three-argument constructor; no no-argument constructor is declared.
     */
    public class Label {
        public int type;
        public String desc;
        public String link;   // （跳转的链接，可以webView打开）

        public Label(int type, String desc, String link) {
            this.type = type;
            this.desc = desc;
            this.link = link;
        }
    }
}
