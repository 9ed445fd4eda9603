/*
 * Holds one present (gift) as a mutable record: public fields for name, price, stock, image path,
 * charm and points, a few private flags reached only through getters, and a nested record for an
 * animated variant. Instances come from the no-argument constructor with fields assigned
 * afterwards, from the ten-argument constructor, or as a partial copy of another present. Getters
 * and setters read and write the same fields that are public, so both routes change the same
 * state. The class is Serializable, so a non-null present_gif is written out with it.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;

public class Present implements Serializable{

    /**
     * Fixed stream id for Java serialization; changing it makes objects written under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = -2687474095735134972L;

    public String present_name;

    public String present_desc;

    public long present_id;

    public int present_group;

    public double present_price;

    public int present_no;

    public int present_stock;

    public String present_photoPath;

    public int charm;

    public int points;

    public String create_time;

    public String update_time;

    public int backpack_num;

    /**
     * Starts at 1 whichever constructor runs, and the copy constructor does not carry it over, so
     * copies also hold 1.
     */
    public int repeat_num = 1;

    public String backpack_closetime;

    public int gif_flag; // 1:有大gif 0:无大gif

    public int price_type;  //0-普通礼物, 1-vip免费礼物

    public boolean del_flag; //0-正常,1-不可发送,不在商城中显示

    public int display_index;

    public double vip_present_price; // vip vip_present

    public double getVipPresentPrice() {
        return vip_present_price;
    }

    /**
     * Private, unlike most fields here; read and written only through getTuhao_value and
     * setTuhao_value.
     */
    private double tuhao_value;

    /**
     * live_flag, can_set and set_need_level have getters but no setters, so they keep false, false
     * and 0 unless code in this class or reflection assigns them.
     */
    private boolean live_flag;

    private boolean can_set;

    private int set_need_level;

    public boolean isCanSet() {
        return can_set;
    }


    public int getSetNeedLevel() {
        return set_need_level;
    }

    /**
     * Null unless assigned; neither constructor sets it and the copy constructor leaves it out.
     */
    public GifPresentInfo present_gif;

    public Present() {

    }

    /**
     * Sets only the ten listed fields; gif_flag, price_type, del_flag, display_index and
     * vip_present_price stay at their defaults.
     */
    public Present(long presentId, String presentName, int presentGroup, double presentPrice, String presentPhotoPath, int presentStock, String presentDesc, int presentNo, int charm, int points) {
        present_id = presentId;
        present_name = presentName;
        present_group = presentGroup;
        present_price = presentPrice;
        present_photoPath = presentPhotoPath;
        present_stock = presentStock;
        present_desc = presentDesc;
        present_no = presentNo;
        this.charm = charm;
        this.points = points;
    }

    /**
     * Copies thirteen fields: id, name, group, price, charm, points, photo path, stock,
     * description, price_type, del_flag, display_index and present_no. Everything else, such as
     * vip_present_price, gif_flag, present_gif, the backpack values and the private flags, keeps
     * its default. A null argument throws NullPointerException at the first read.
     */
    public Present(Present present) {
        present_id = present.present_id;
        present_name = present.present_name;
        present_group = present.present_group;
        present_price = present.present_price;
        this.charm = present.charm;
        this.points = present.points;
        present_photoPath = present.present_photoPath;
        present_stock = present.present_stock;
        this.present_desc = present.present_desc;
        this.price_type = present.price_type;
        del_flag = present.del_flag;
        display_index = present.display_index;
        present_no = present.present_no;
    }

    public double getTuhao_value() {
        return tuhao_value;
    }

    public void setTuhao_value(double tuhao_value) {
        this.tuhao_value = tuhao_value;
    }


    public int getGifFlag() {
        return gif_flag;
    }

    public void setGifFlag(int gif_flag) {
        this.gif_flag = gif_flag;
    }


    /**
     * Public field with a getter and setter pair, so writing it directly and calling setSelected
     * change the same value; neither the copy constructor nor toString includes it.
     */
    public boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isLive_flag() {
        return live_flag;
    }


    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public long getPresent_id() {
        return present_id;
    }

    public void setPresent_id(long present_id) {
        this.present_id = present_id;
    }

    public String getPresent_name() {
        return present_name;
    }

    public void setPresent_name(String present_name) {
        this.present_name = present_name;
    }

    public int getPresent_group() {
        return present_group;
    }

    public void setPresent_group(int present_group) {
        this.present_group = present_group;
    }

    public double getPresent_price() {
        return present_price;
    }

    /**
     * The parameter is an int widened into the double field: passing 10 stores 10.0, and a value
     * such as 9.9 can only reach the field by assigning present_price directly.
     */
    public void setPresent_price(int present_price) {
        this.present_price = present_price;
    }

    public String getPresent_photoPath() {
        return present_photoPath;
    }

    public void setPresent_photoPath(String present_photoPath) {
        this.present_photoPath = present_photoPath;
    }

    public int getPresent_stock() {
        return present_stock;
    }

    public void setPresent_stock(int present_stock) {
        this.present_stock = present_stock;
    }

    public String getPresent_desc() {
        return present_desc;
    }

    public void setPresent_desc(String present_desc) {
        this.present_desc = present_desc;
    }

    public int getPresent_no() {
        return present_no;
    }

    public void setPresent_no(int present_no) {
        this.present_no = present_no;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    /**
     * Prints nine fields: id, name, group, price, photo path, stock, description, number and
     * charm. Points, the VIP price and all flags are left out, so two presents that differ only
     * there print the same.
     */
    @Override
    public String toString() {
        return "Present [present_id=" + present_id + ", present_name=" + present_name + ", present_group=" + present_group + ", present_price=" + present_price + ", present_photoPath=" + present_photoPath
                + ", present_stock=" + present_stock + ", present_desc=" + present_desc + ", present_no=" + present_no + ", charm = " + charm + "]";
    }

    /**
     * Inner non-static class, so each instance is bound to an enclosing Present; because it is
     * Serializable, writing one out also writes that enclosing Present.
     */
    public class GifPresentInfo implements Serializable
    {
        public int id;

        public long version;

        public String download;

        public String name;


    }


}
