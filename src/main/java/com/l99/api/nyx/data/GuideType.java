/*
 * Describes a guide category with its icon, name and description. Sub-categories nest as a tree of
 * the same type through subs. isVedio decides the video case by type_id alone.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

public class GuideType implements Serializable {
    public static final int TYPE_NICE = 0;
    public static final int TYPE_VIDEO = 24;
    public String icon;
    // 对应后台数据id
    public String category_id;
    public String name;
    public int img_res_id;

    public String desc;
    private String category_desc;
    public int type_id;

    private int post_num;
    /**
     * Each child is another GuideType, so subs can nest to any depth.
     */
    private List<GuideType> subs;//后台数据 子类
    private String category_logo;//logo图标
    private String app;
    private String category_name;//类型名
    private String id;// 同category_id
    private int post_type;//跳转类型

    public GuideType() {
    }

    /**
     * Public list, separate from the private subs list.
     */
    public List<GuideType> types;

    /**
     * True only when type_id equals TYPE_VIDEO: type_id 24 gives true, and TYPE_NICE, which is 0,
     * gives false.
     */
    public boolean isVedio() {
        return type_id == TYPE_VIDEO;
    }

    public int getPost_type() {
        return post_type;
    }

    public String getId() {
        return id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getPost_num() {
        return post_num;
    }


    public List<GuideType> getSubs() {
        return subs;
    }

    public String getCategory_logo() {
        return category_logo;
    }

    public String getCategory_desc() {
        return category_desc;
    }

    public String getApp() {
        return app;
    }

}
