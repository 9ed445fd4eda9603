/*
 * Holds the ad response: code, msg and message at the top level, and data carrying the question,
 * tip, choice list, player list and luckyGuy. Every nested class is Serializable so the whole tree
 * serializes with its outer object.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告：挂了图片和头像，综合业务，还有包含 answer/submit  answer/result
 */
public class AdRespone implements Serializable {

    //------------------ 广告数据
    public int code;
    public String msg;
    public String message;   // 正确答案发送的。
    public AdData data;

    /**
     * An inner (non-static) class, so each instance holds a hidden reference to its enclosing
     * AdRespone, which is serialized along with it.
     */
    public class AdData implements Serializable {

        public long startId;
        public String question;   // 题目
        public String tip;
        public int number;
        public boolean op_flag; // 广告开关 是否关闭
        public List<Question> questions;  // 选择题
        public List<Player> players;
        public Player luckyGuy;
    }

    public class Question implements Serializable {
        public String question;
    }


    // 头像列表 滚动广播 需要最外部的 startId 的
    public static class Player implements Serializable {
        public long account_id;
        public String name;          // 送礼物的名字 +广播的用户名字。
        public String photo_path;    // 头像
        public String charm_level;
        public String wealth_level;
        public String vip_level;

    }


}
