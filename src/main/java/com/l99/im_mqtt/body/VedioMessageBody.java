/*
 * Gson shape of a video message. It keeps the uploaded video and thumbnail urls beside their local
 * file paths, plus the length in seconds.
 */
package com.l99.im_mqtt.body;

/**
 * Video body: the uploaded video and thumbnail urls, their local paths before upload, and the
 * length in seconds.
 */
public class VedioMessageBody extends MessageBody {
    /**
     * All four strings start as "", so they read as empty rather than null unless a setter or
     * parsed JSON sets null.
     */
    private String url = "";
    private String url_local = "";
    private String thumb = "";
    private String thumb_local = "";
    /**
     * Length in seconds; 0 when unset.
     */
    private int length;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_local() {
        return url_local;
    }

    public void setUrl_local(String url_local) {
        this.url_local = url_local;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb_local() {
        return thumb_local;
    }

    public void setThumb_local(String thumb_local) {
        this.thumb_local = thumb_local;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
