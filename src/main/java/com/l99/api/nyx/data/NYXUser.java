/*
 * Extends the full user record with location, money and contact flags. Identity for hashing and
 * equality is account_id and long_no. Sorting goes by the pinyin of name, and toString yields
 * name_pinyin.
 */
package com.l99.api.nyx.data;

import android.support.annotation.NonNull;

import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.ui.newmessage.focusperson.PinyinUtils;

import java.io.Serializable;

public class NYXUser extends UserFull implements Serializable, Comparable<NYXUser> {
    public double lng;
    public double lat;
    public double user_money;
    public int contacted;

    public boolean blacked_flag;
    /**
     * 是否显示添加好友提醒的红点
     */
    public boolean is_new_add_fans = false;
    public String message;


    /**
     * Writes the inherited photo_path field.
     */
    public void setPhotoPath(String path){
        this.photo_path = path;
    }

    /**
     * Always returns 0.
     */
    public int returnType() {
        int type = 0;
        return type;
    }


    /**
     * Folds each long to int by XOR of its high and low 32 bits. For example, account_id 5 and
     * long_no 0 give 31+5=36, then 36*31+0=1116.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (account_id ^ (account_id >>> 32));
        result = prime * result + (int) (long_no ^ (long_no >>> 32));
        return result;
    }

    /**
     * Compares only account_id and long_no; requires the exact same runtime class, so a subclass
     * instance never equals a NYXUser.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NYXUser other = (NYXUser) obj;
        if (account_id != other.account_id)
            return false;
        if (long_no != other.long_no)
            return false;
        return true;
    }

    /**
     * Returns the inherited name_pinyin, which may be null.
     */
    @Override
    public String toString() {
        return name_pinyin;
    }


    // 按名字的拼音排序
    @Override
    public int compareTo(@NonNull NYXUser nyxuser2) {
        return PinyinUtils.getPinyin(name).compareTo(PinyinUtils.getPinyin(nyxuser2.name));
    }


}
