/*
 * Holds the data of one emoticon as plain fields with getters and setters. Being Serializable, it
 * can be written whole with Java serialization, for example into a Bundle.
 */
package com.l99.emoticonskeyboard.data;

import java.io.Serializable;

/**
 * One emoticon: its icon, the text it stands for (name), and for downloaded stickers the set's
 * id, label, title, description, back url and the gif.
 */
public class EmoticonEntity implements Serializable {

    private long eventType;
    private String iconUri;
    private String name;
    private String mGif;
    private int ID;
    private String lable;
    private String title;
    private String desc;
    private String backurl;

    /**
     * Leaves every field null or zero, to be filled through the setters.
     */
    public EmoticonEntity() {
    }

    /**
     * Sets only the icon and the name; the sticker fields stay null, and ID and eventType stay
     * zero.
     */
    public EmoticonEntity(String iconUri, String name) {
        this.iconUri = iconUri;
        this.name = name;
    }

    public long getEventType() {
        return eventType;
    }

    public void setEventType(long eventType) {
        this.eventType = eventType;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getmGif() {
        return mGif;
    }

    public void setmGif(String gif) {
        this.mGif = gif;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBackurl() {
        return backurl;
    }

    public void setBackurl(String backurl) {
        this.backurl = backurl;
    }
}
