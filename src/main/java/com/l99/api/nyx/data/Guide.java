/*
 * Holds one guide post as a plain data object: its identity, author, text, media and counters.
 * Most fields are public and can be read and written directly. The constructor fills only the
 * basic identity and text fields; the author, likes, images and dashboard fields start empty until
 * assigned.
 */
package com.l99.api.nyx.data;

import com.l99.dovebox.common.data.dao.Dashboard;

import java.util.ArrayList;
import java.util.List;

public class Guide {
    public long account_id;
    /**
     * Nothing in this class writes this field, so a Guide built with the constructor reports 0
     * from getContentGuideType until it is assigned from outside.
     */
    private int content_guide_type;
    public int id;
    public int type_id;
    public long guide_id;
    public String name;
    public String head;
    public String title;
    public String desc;
    public String image;
    public String time;
    public Account account;
    public long dashboard_id;
    public boolean is_choice;
    public String local_name;
    public int top_time;

    public boolean best_flag;
    public boolean top_flag;
    public String type_name;
    public int notes;
    public int view_num;

    public boolean like_flag;
    public int commentNum;

    public int getContentGuideType() {
        return content_guide_type;
    }

    /**
     * Element type of the images list; it is separate from the String field also named image.
     */
    public static class image {
        public String path;
        public float w;
        public float h;
        public String video_url;
    }
    /**
     * 喜欢的Class
     */
    public class Like{
        public long account_id;
        public String photo_path;
        public long long_no;
    }

    public Like getEmptyLike(){
        return new Like();
    }

    /**
     * Returns a fresh empty list on each call; it is not stored in likes.
     */
    public List<Like> getEmptyLikeList(){
        return new ArrayList<Like>();
    }

    /**
     * Also an inner class, so each Account is tied to the Guide that created it.
     */
    public class Account {
        public String name;
        public String photo_path;
        private String pendant_path;
        public int level;
        public int age;
        public int gender;
        public String level_desc;
        public String local_name;

        public int vip_flag;	// 是否是VIP
        public int vip_type;	// VIP类型【1：准玩家，2：玩家，3：资深玩家，4：骑士，5：男爵，6：子爵，7：伯爵，8：公爵，9：国王】
        public int vip_level;
        private int certif;
        public boolean block_flag;
        public long long_no;
        private String remark_name;
        public long account_id;


        public String getRemarkName(){
            return remark_name;
        }
        public String getPendantPath(){
            return pendant_path;
        }

        public int getCertif() {
            return certif;
        }

        public void setCertif(int certif) {
            this.certif = certif;
        }
    }

    public int likeNum;
    public List<Like> likes;
    public String post_address;
    public List<image> images;

    /**
     * Leaves account, likes, images, dashboard, user_video and all counters and flags at null, 0
     * or false.
     */
    public Guide(int id, int type_id, long guide_id, long account_id, String name, String head, String title, String desc, String image, String time, long dashboard_id, boolean is_choice, String local_name, int top_time) {
        super();
        this.account_id = account_id;
        this.name = name;
        this.id = id;
        this.type_id = type_id;
        this.guide_id = guide_id;
        this.head = head;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.time = time;
        this.dashboard_id = dashboard_id;
        this.is_choice = is_choice;
        this.local_name = local_name;
        this.top_time = top_time;
    }

    public Dashboard dashboard;
    public Dashboard.UserVideo user_video;
}
