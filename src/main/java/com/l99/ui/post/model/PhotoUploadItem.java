package com.l99.ui.post.model;

/**
 * One image of a report: its local path and, once uploaded, its url (PublishReportUser).
 */
public class PhotoUploadItem {
    public String localPath;
    public String url;
}
