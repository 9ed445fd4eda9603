/*
 * Models a comment list response: code holds the status, and data holds an array of Comment
 * entries, each with its author Account. isSuccess compares code against
 * ResponseCode.NYX_CODE_SUCCESS.
 */
package com.l99.api.javabean;

public class NewReadComment {
    /**
     * CommentData, Comment and Account are inner classes, so each instance needs an enclosing
     * NewReadComment.
     */
    public class CommentData {
        public Comment[] comments;
    }

    public class Comment {
        public Account account;
        public String content;
        public String time;
        public int floor;
        public long comment_id;
    }

    public class Account {
        public int account_id;
        public String name;
        public int gender;
        public int level;
        public String photo_path;
        public int vip_flag;
        public int vip_type;
        public int age;
        public int certif;
        public int long_no;
        public String vip_level;
        public String wealth_level;
        public String active_time;
        public String local_name;
        public int daily_charm_rank;
        public int daily_wealth_rank;
        public String charm_level;
        public String level_desc;
        public boolean block_flag;
    }

    public int code;
    public CommentData data;

    /**
     * True only when code is exactly 1000; the default code of 0 counts as failure.
     */
    public boolean isSuccess() {
        return code == ResponseCode.NYX_CODE_SUCCESS;
    }
}
