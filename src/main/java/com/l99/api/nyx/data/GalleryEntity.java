/*
 * One gallery photo with ids, status, path, times and size, plus two flags for selection and
 * upload state; width and height are strings.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;

public class GalleryEntity implements Serializable {
    public long photoId;
    public long accountId;
    public int status;
    public String path;
    public String createTime;
    public String updateTime;
    public String width;
    public String height;

    public boolean isSelected;
    public boolean isSuccessful;//用于记录照片上传状态 true失败
}
