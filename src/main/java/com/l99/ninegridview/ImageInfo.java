/*
 * Holds one grid media item: its URL, byte size, video duration and a numeric type.
 * NineGridAdapter treats type 110 as animated. width and height are not set by either constructor.
 */
package com.l99.ninegridview;

/**
 * 数据含有宽和高的类
 */
public class ImageInfo {

    private long size;//图片大小
    private long duration;// 视频时长
    private int type;
    //图片的宽度
    protected int width;
    //图片的高度
    protected int height;
    //图片地址
    protected String url;
    public String tag;

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public ImageInfo(String url) {
        // Size, duration and type all default to 0, so the item loads as a non-animated image.
        this(url, 0, 0, 0);
    }

    public ImageInfo(String url, long size, long duration, int type) {
        this.url = url;
        this.size = size;
        this.duration = duration;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "image---->>" +
                "url=" + url +
                "width=" + width +
                "height" + height;
    }
}
