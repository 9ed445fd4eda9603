/*
 * Describes one activity with its time window, link, description and pictures, plus four private
 * fields for type, receive count, push flag and selection. Most data fields are public and can be
 * read directly; the private ones are reachable only through their accessors.
 */
package com.l99.api.nyx.data;

/**
 * 活动
 *
 */
public class Activiti {
    public int activ_id;
    public String start_time;
    public String end_time;
    public String link;
    public String state;
    public String activ_desc;
    public String picture;
    public String small_picture;
    /**
     * activ_type, rece_num, push_flag and isSelected can be changed only through the setters
     * below, unlike the public fields above.
     */
    private int activ_type;
    private int rece_num;
    private boolean push_flag;
    private boolean isSelected;

    public int getActiv_id() {
        return activ_id;
    }


    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setRece_num(int rece_num) {
        this.rece_num = rece_num;
    }

    public int getRece_num() {
        return rece_num;
    }

    /**
     * The accessor names drop the underscore of the field, so isPushFlag and setPushFlag map to
     * push_flag.
     */
    public boolean isPushFlag() {
        return push_flag;
    }

    public void setPushFlag(boolean push_flag) {
        this.push_flag = push_flag;
    }

    public String getActivDesc() {
        return activ_desc;
    }

    public void setActivType(int type) {
        this.activ_type = type;
    }

    public int getActivType(){
        return activ_type;
    }

    public void setActivDesc(String activDesc){
        this.activ_desc = activDesc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
