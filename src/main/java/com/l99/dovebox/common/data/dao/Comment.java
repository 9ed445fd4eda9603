package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * A comment on a post (JSON bean): its id, author, text, time, floor, the name replied to, the
 * VIP/normal line flag (0 none, 1 VIP, 2-3 other), and its replies (num of them in comments).
 */
public class Comment implements Serializable {
    public long comment_id;
    public UserFull account;
    public String content;
    public String time;
    public long floor;
    public String target_name;
    public int flag;
    public int num;
    public SecondComments comments;
}
