package com.l99.im_mqtt.bean;

/**
 * A video found on the device: its media id, title, file path, duration in milliseconds and size.
 */
public class VideoEntity {
    public int ID;
    public String title;
    public String filePath;
    public int duration;
    public long size;
}
