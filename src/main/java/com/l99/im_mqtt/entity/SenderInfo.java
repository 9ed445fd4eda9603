/*
 * Holds a message sender's profile, parsed from a one-line JSON string and ordered by today's rank
 * with the highest first. newInstance tries Gson first. If that gives nothing, it reads known keys
 * by hand with org.json, and if that fails too it keeps an all-default instance, so it never
 * returns null. The static userToSenderInfo overloads build the same profile from the app's two
 * user types.
 */
package com.l99.im_mqtt.entity;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.l99.api.nyx.data.NYXUser;
import com.l99.dovebox.common.data.dao.User;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderInfo implements Serializable ,Comparable<SenderInfo>{
    private long longno;
    private int gender;
    private long uid;
    private String photopath;
    private String name;
    private int vip_flag;
    private int vip_type;
    private int charm_level;
    private int wealth_level;
    private int isAnonymous;
    private int certif;

    /**
     * The only field compareTo looks at.
     */
    private double today_rank_value;

    private int live_admin_flag;

    public int getLiveAdminFlag() {
        return live_admin_flag;
    }

    public void setLiveAdminFlag(int live_admin_flag) {
        this.live_admin_flag = live_admin_flag;
    }

    public int getCertif() {
        return certif;
    }

    public void setCertif(int certif) {
        this.certif = certif;
    }

    /**
     * These three public fields are filled only by the Gson path or by direct assignment; setInfo
     * and the constructors never set them.
     */
    public int call_type;
    public String fromChannelKey,toChannelKey;

    /**
     * Exceptions on both paths are printed and swallowed. A null string makes Gson return null, so
     * control moves to the fallback.
     */
    public static SenderInfo newInstance(String singleLineJson){
        Gson gson = new Gson();
        SenderInfo senderInfo = null;
        try{
            senderInfo = gson.fromJson(singleLineJson, SenderInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The fallback runs only when Gson produced no object. A Gson result with missing keys
        // keeps the field defaults and is not re-read.
        if(senderInfo == null){
            senderInfo = new SenderInfo();

            // If the string is not valid JSON, the failure is caught here and the all-default
            // instance is returned.
            try{
                JSONObject object = new JSONObject(singleLineJson);
                senderInfo.setInfo(object);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        return senderInfo;
    }

    private void setInfo(JSONObject jsonObject) {
        try {
            // Each absent key falls back to 0 or "". A present key whose value cannot convert
            // throws; fields read before it stay set, and fields after it keep their Java
            // defaults. For example, with "gender":"x", longno is set, while photopath stays null
            // rather than "".
            longno= jsonObject.has("longno") ? jsonObject.getLong("longno") : 0l;
            gender = jsonObject.has("gender") ? jsonObject.getInt("gender") : 0;
            uid = jsonObject.has("uid") ? jsonObject.getLong("uid") : 0l;
            photopath = jsonObject.has("photopath") ? jsonObject.getString("photopath") : "";
            name = jsonObject.has("name") ? jsonObject.getString("name") : "";
            vip_flag = jsonObject.has("vip_flag") ? jsonObject.getInt("vip_flag") : 0;
            vip_type = jsonObject.has("vip_type") ? jsonObject.getInt("vip_type") : 0;
            charm_level = jsonObject.has("charm_level") ? jsonObject.getInt("charm_level") : 0;
            wealth_level = jsonObject.has("wealth_level") ? jsonObject.getInt("wealth_level") : 0;
            isAnonymous = jsonObject.has("isAnonymous") ? jsonObject.getInt("isAnonymous") : 0;
            live_admin_flag = jsonObject.has("live_admin_flag")?jsonObject.getInt("live_admin_flag"):0;
            certif = jsonObject.has("certif")?jsonObject.getInt("certif") : 0;
            today_rank_value = jsonObject.has("today_rank_value")?jsonObject.getDouble("today_rank_value") : 0;
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public SenderInfo() {
    }

    /**
     * The long rank widens to double; isAnonymous and certif stay 0.
     */
    public SenderInfo(long longno, long uid, int gender, String photopath, String name, int vip_flag, int vip_type, long today_rank_value) {
        this.longno = longno;
        this.uid = uid;
        this.gender = gender;
        this.photopath = photopath;
        this.name = name;
        this.vip_flag = vip_flag;
        this.vip_type = vip_type;
        this.today_rank_value = today_rank_value;
    }

    /**
     * today_rank_value stays 0, so senders built this way sort together at the bottom.
     */
    public SenderInfo(long longno, long uid, int gender, String photopath, String name, int vip_flag, int vip_type, int isAnonymous, int certif) {
        this.longno = longno;
        this.uid = uid;
        this.gender = gender;
        this.photopath = photopath;
        this.name = name;
        this.vip_flag = vip_flag;
        this.vip_type = vip_type;
        this.isAnonymous = isAnonymous;
        this.certif = certif;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Serialises every non-transient field with Gson, including the public call and channel
        // fields.
        return gson.toJson(this);
    }

    public long getLongno() {
        return longno;
    }

    public int getGender() {
        return gender;
    }

    public long getUid() {
        return uid;
    }

    public String getPhotopath() {
        return photopath;
    }

    public String getName() {
        return name;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLongno(long longno) {
        this.longno = longno;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getVip_flag() {
        return vip_flag;
    }

    public void setVip_flag(int vip_flag) {
        this.vip_flag = vip_flag;
    }

    public int getVip_type() {
        return vip_type;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getCharm_level() {
        return charm_level;
    }

    public void setCharm_level(int charm_level) {
        this.charm_level = charm_level;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public double getToday_rank_value() {
        return today_rank_value;
    }

    public void setToday_rank_value(float today_rank_value) {
        this.today_rank_value = today_rank_value;
    }

    /**
     * Only today_rank_value is compared, so two senders with equal rank give 0 even when their
     * uids differ.
     */
    @Override
    public int compareTo(@NonNull SenderInfo another){
        // Both ranks are compared as doubles, so 3.9 sorts before 3.1. With another at 5.7
        // and this at 2.2 the result is positive, so this sorts after.
        int minus = Double.compare(another.today_rank_value, this.today_rank_value);
        return minus;
    }

    /**
     * Gender is always 0 and isAnonymous and certif stay 0. live_rank_value becomes the today
     * rank, and charm and wealth levels are copied afterwards because the constructor takes
     * neither.
     */
    public static SenderInfo userToSenderInfo(User user) {
        SenderInfo senderInfo = new SenderInfo(user.long_no, user.account_id, 0, user.photo_path, user.name, user.vip_flag, user.vip_type, user.live_rank_value);
        senderInfo.setCharm_level(user. getCharm_level());
        senderInfo.setWealth_level(user.getWealth_level());
        return senderInfo;
    }
    /**
     * Same mapping as the User overload, applied to NYXUser fields.
     */
    public static SenderInfo userToSenderInfo(NYXUser user) {
        SenderInfo senderInfo = new SenderInfo(user.long_no, user.account_id, 0, user.photo_path, user.name, user.vip_flag, user.vip_type, user.live_rank_value);
        senderInfo.setCharm_level(user.getCharm_level());
        senderInfo.setWealth_level(user.getWealth_level());
        return senderInfo;
    }
}
