/*
 * A serializable post record whose public fields are filled in by callers, with nested holders for
 * adverts, a user video, a video with its cover image, and per-image sizes. Identity rests on
 * dashboard_id alone: equals compares ids and hashCode derives from the same id, so posts sharing
 * one id collapse into one entry in hash sets and maps. A post whose id is still 0 is equal to
 * nothing, itself included.
 */
package com.l99.dovebox.common.data.dao;

import android.graphics.Bitmap;

import com.l99.api.nyx.data.NYXUser;
import com.l99.model.Photo;

import java.io.Serializable;
import java.util.List;

public class Dashboard implements Serializable {
    private static final long serialVersionUID = 5813855887678776340L;

    public long account_id;
    public String array_content;
    public String big_path;
    public int comment_num;
    public int dashboard_type;
    /** The post's state from the server; 1 = published (only such posts can be shared). */
    public int status;
    public long dashboard_id;
    public String dashboard_title;
    public String dashboard_desc;
    public String dashboard_content;
    public String dashboard_time;
    public long dashboard_data;
    public String dashboard_image;
    public String text_content;
    public String text_title;
    public String local_name;
    public List<String> text_images;
    public String video_name;
    public String video_desc;
    public boolean rebolg_flag;
    public boolean like_flag;
    public int like_num;
    public int height;
    public int width;
    public NYXUser account;
    public int sendingStatus;
    public Bitmap dashboardFirstPicBitmap;

    public Video video;

    public int notes_num; // 笔记数量
    public int cs_content_type; // 卡片内容类型
    public String photo_name; // 栏目名称
    public String photo_desc;
    public List<String> hrefs;

    public UserVideo user_video;

    public List<SizeImage> size_images;
    public List<Photo> photos;
    public List<AdvertsBean> adverts;

    public static class AdvertsBean implements Serializable {
        public String author;
        public int comment;
        public String link;
        public String image;
        public String category;
        public String title;
        public int type;
        public double price;
    }

    public static class UserVideo implements Serializable {
        public String icon;
        public double volume;
        public int duration;
        public String url;
    }

    /**
     * Video and its Image are inner, not static, classes, so each Video needs an enclosing
     * Dashboard and each Image an enclosing Video, and serializing one also writes its enclosing
     * object.
     */
    public class Video implements Serializable {

        public String url;

        public Image img;

        public class Image implements Serializable {
            public String path;
            public int w;
            public int h;
        }
    }

    public static class SizeImage implements Serializable {
        public int h;
        public int w;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dashboard)) {
            return false;
        }
        // Checks only this side's id: ids 7 and 7 are equal, 7 and 0 differ at the comparison
        // below, and 0 and 0 stop here as unequal.
        if (dashboard_id == 0) {
            // 没有 dashboard_id 时视为不相等
            return false;
        }
        Dashboard ds = (Dashboard) o;
        return dashboard_id == ds.dashboard_id;
    }

    @Override
    public int hashCode() {
        // Uses dashboard_id alone and keeps the low 32 bits. For example, dashboard_id 5
        // gives 5.
        return (int) dashboard_id;
    }
}
