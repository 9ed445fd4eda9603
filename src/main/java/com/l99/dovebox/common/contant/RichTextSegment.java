/*
 * Holds one piece of parsed rich text as built by LinkTextParser.buildSegments. Which fields are
 * set tells the kind: text for prose, imagePath with an optional url for an image, url plus the
 * video flag for a video, or advert.
 */
package com.l99.dovebox.common.contant;

import com.l99.dovebox.common.data.dao.Dashboard;

/**
 * 富文本中的一个段落,可以是文本也可以是图片
 */
public final class RichTextSegment {

    /**
     * text starts null, while imagePath and url start empty, so text needs a null-aware check such
     * as TextUtils.isEmpty.
     */
    private CharSequence text; // the text in segment
    private String imagePath = ""; // the image path in segment
    private String url = ""; // the link or video url
    private boolean video; // does it have video playing
    private Dashboard.AdvertsBean advert; // advert

    public String getUrl() {
        return url;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public Dashboard.AdvertsBean getAdvert() {
        return advert;
    }

    public void setAdvert(Dashboard.AdvertsBean advert) {
        this.advert = advert;
    }

}
