/*
 * Plain holder for one advertisement: picture, description, link, type and a validity flag kept as
 * text.
 */
package com.l99.api.nyx.data;

/**
 * 广告
 */
public class Advertisement {
    public int advert_id;
    public String picture;
    public String advert_desc;
    public String link;
    public int advert_type;    //广告类型 1. app启动页  2.活动

    public String data;     //0表示无效数据，1表示有效数据
}
