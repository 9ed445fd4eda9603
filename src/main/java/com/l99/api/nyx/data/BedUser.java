/*
 * Serializable profile of one user: identity, demographics, status, relations, ranks, levels,
 * photos and temperament data. Identity rests on account_id alone: equals and hashCode both work
 * from its decimal string, so two objects with the same id match in sets and maps whatever their
 * other fields hold. The constructor fills twenty-two fields; the rest keep their defaults until
 * assigned directly. remark_name and pendant_path are protected and read through getters.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

public class BedUser implements Serializable {

    public String name;
    public int gender;
    public int age;
    public String constellation;
    public String constellation_code;   //星座
    public String birthday;
    public int cat_id;

    public int role_id;
    public String role_name;

    public String photo_path;
    public long account_id;

    public long long_no;
    public int online_status;
    public int oper_type;   //1.普通用户，2.忙碌
    public int sign_type;    // （1.原创、2.转发、3.回复、4.图片）
    public String sign_value;   //签名
    public int relationship;    // 1亲密关系2关注3被关注
    public int follow;  // 是否关注(0:没关注1:已关注)
    public int distance;    //距离
    public int block;   // 是否被拉黑(0:没拉黑 1:已拉黑)
    public boolean block_flag;  // 被禁言标识 true被禁言
    public int charm_inc;   // 魅力值
    public String hit_time;
    public double money_spent;    //累计消费
    public int vip_flag;    //是否为星际用户 1是 0否
    public int vip_type;     //星级类型 为0-6
    public String manifesto; //宣言
    public String active_time;  //活跃时间
    public int active_flag;  //活跃标记
    public String local_name;    //地址
    public int level;    //等级
    public String charm_level;  //魅力等级名称
    public String wealth_level;   //财富等级名称
    public String vip_level;    //vip等级名称
    public int daily_charm_rank;   //日魅力排行
    public int daily_wealth_rank;   //日财富排行
    public String dis;  //查看消息时是否是新来访
    public boolean isNewAccess;
    public List<SimplePhoto> photos;   //相册缩略图
    public UserSpace.TemperaMentObj temperament_obj;
    public int common_temperament;  //气质
    public int live_rank_value;    //是否为直播排行榜用
    public List<String> common_temperament_list;    //气质部分
    public boolean isFocused;   //用于消息中心
    public int certif;   //认证类型 0.普通用户 / 1.认证用户


    protected String remark_name;//备注
    public String getRemark_name() {
        return remark_name;
    }
    protected String pendant_path;
    public String getPendantPath() {
        return pendant_path;
    }

    /**
     * accountId and longNo arrive as int and widen to the long fields, so ids beyond the int range
     * cannot be passed here; fields not listed, such as block_flag, vip_flag or remark_name, stay
     * false, 0 or null.
     */
    public BedUser(String name, int gender, int age, String constellation, String constellation_code, String birthday, int cat_id, int role_id, String role_name, String photo_path, int accountId, int longNo, int online_status, int oper_type, int sign_type, String sign_value, int relationship, int follow, int distance, int block, int charm_inc, List<SimplePhoto> photos) {
        this.charm_inc = charm_inc;
        this.name = name;
        this.gender = gender;
        this.age = age;
        this.constellation = constellation;
        this.constellation_code = constellation_code;
        this.birthday = birthday;
        this.cat_id = cat_id;
        this.role_id = role_id;
        this.role_name = role_name;
        this.photo_path = photo_path;
        this.account_id = accountId;
        this.long_no = longNo;
        this.online_status = online_status;
        this.oper_type = oper_type;
        this.sign_type = sign_type;
        this.sign_value = sign_value;
        this.relationship = relationship;
        this.follow = follow;
        this.distance = distance;
        this.block = block;
        this.photos = photos;
    }


    @Override
    public boolean equals(Object obj) {

        if (null == obj) {
            return false;
        } else if (obj == this) {
            return true;
        }

        // getClass equality rather than instanceof means an instance of a subclass never equals a
        // plain BedUser even with the same id, which keeps equals symmetric.
        if (obj.getClass() == this.getClass()) {

            BedUser bedUser = (BedUser) obj;
            // Comparing the decimal strings gives the same result as comparing the two longs; 42
            // and 42 both become "42".
            return String.valueOf(bedUser.account_id).equals(String.valueOf(this.account_id));
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Example: account_id 5 gives "5", whose hash is 53; 53 * 101 = 5353, and 5353 >> 12 = 1.
        // The multiply may overflow and wrap, and the arithmetic shift keeps the sign and drops
        // the low 12 bits, so many ids share a hash while equals still separates them; equal ids
        // always give equal strings and so equal hashes.
        return ((String.valueOf(account_id)).hashCode() * 101) >> 12;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out temperament_obj, common_temperament,
        // common_temperament_list, live_rank_value, certif, remark_name and pendant_path.
        return "BedUser{" +
                "name='" + name + '\'' +
                ", gender=" + gender +
                ", age=" + age +
                ", constellation='" + constellation + '\'' +
                ", constellation_code='" + constellation_code + '\'' +
                ", birthday='" + birthday + '\'' +
                ", cat_id=" + cat_id +
                ", role_id=" + role_id +
                ", role_name='" + role_name + '\'' +
                ", photo_path='" + photo_path + '\'' +
                ", account_id=" + account_id +
                ", long_no=" + long_no +
                ", online_status=" + online_status +
                ", oper_type=" + oper_type +
                ", sign_type=" + sign_type +
                ", sign_value='" + sign_value + '\'' +
                ", relationship=" + relationship +
                ", follow=" + follow +
                ", distance=" + distance +
                ", block=" + block +
                ", block_flag=" + block_flag +
                ", charm_inc=" + charm_inc +
                ", hit_time='" + hit_time + '\'' +
                ", money_spent=" + money_spent +
                ", vip_flag=" + vip_flag +
                ", vip_type=" + vip_type +
                ", manifesto='" + manifesto + '\'' +
                ", active_time='" + active_time + '\'' +
                ", active_flag=" + active_flag +
                ", local_name='" + local_name + '\'' +
                ", level=" + level +
                ", charm_level='" + charm_level + '\'' +
                ", wealth_level='" + wealth_level + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", daily_charm_rank=" + daily_charm_rank +
                ", daily_wealth_rank=" + daily_wealth_rank +
                ", dis='" + dis + '\'' +
                ", isNewAccess=" + isNewAccess +
                ", photos=" + photos +
                ", isFocused=" + isFocused +
                '}';
    }
}
