package com.l99.ui.post.model;

/**
 * One photo of a post being uploaded: the local path, then the storage key and the size that the
 * upload answer gives (Uploader).
 */
public class PhotoItem {
    public String path;
    public String key;
    public String width;
    public String height;
}
