/*
 * Holds the red packet response: top-level code, msg and message, with data describing the packet
 * (amounts, money_type, grab and open flags, sender name and avatar) and item listing each claim.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;
import java.util.List;

public class RedPacketRespone implements Serializable {
    public int code;
    public String msg;
    public String message;
    public RedPacketData data;

    /**
     * An inner class, so each instance carries a reference to its enclosing RedPacketRespone; the
     * static RedPacketItem does not.
     */
    public class RedPacketData implements Serializable {
        public long startId;    // 上次请求剩余页数个id，
        public long endId;      //  endId        最后一页的loaded的id。
        public long give_id;
        public double money;
        public int money_type;
        public double chuang_bi;
        public double bed_point;
        public String comment;
        public boolean grap_flag;  // 是否显示抢红包的页面。
        public boolean open_flag;  // 是否显示拆红包的页面。
        public String desc;
        public String name;      // 红包页面 发红包人的 姓名
        public String avatar;    //  头像
        public List<RedPacketItem> item;
    }

    public static class RedPacketItem implements Serializable {
        public long give_id;
        public String avatar;           // 抢到红包的人的链接
        public String name;             // 抢到红包的人姓名
        /**
         * Kept as a String, whereas RedPacketData.money is a double, so comparing the two needs a
         * conversion.
         */
        public String money_count;      //  领取的金额
        public String money_desc;       // 领取的橙币金额的描述
        public String create_time;        // 时间
        public String packet_desc;       // 领红包的 文字描述
    }
}
