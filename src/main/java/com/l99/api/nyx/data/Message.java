/*
 * Bundle of login data: auth key, random code, user name, auth type, gender and head image.
 */
package com.l99.api.nyx.data;

public class Message {
    public String auth_key;
    public String rand_code;
    public String user_name;
    public int auth_type;
    /**
     * The -1 default never shows, because the only constructor always assigns gender.
     */
    public int gender = -1;
    public String user_head;

    public Message(String auth_key, String rand_code, String user_name, int auth_type, int gender, String user_head) {
        this.auth_key = auth_key;
        this.rand_code = rand_code;
        this.user_name = user_name;
        this.auth_type = auth_type;
        this.gender = gender;
        this.user_head = user_head;
    }
}
