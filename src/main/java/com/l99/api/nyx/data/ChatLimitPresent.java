/*
 * One present with id, image path, name and charm value, set through the constructor; the fields
 * stay public and can change later.
 */
package com.l99.api.nyx.data;

public class ChatLimitPresent {
    public int present_id;
    public String present_photoPath;
    public String present_name;
    public int charm;

    public ChatLimitPresent(int present_id, String present_photoPath, String present_name, int charm) {
        this.present_id = present_id;
        this.present_photoPath = present_photoPath;
        this.present_name = present_name;
        this.charm = charm;
    }
}
