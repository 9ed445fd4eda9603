/*
 * Holds profile page data for one user: identity and avatar, VIP, wealth and charm levels with
 * ranks, follow, block and blacklist flags, location, contact handles, teams, the last live
 * broadcast, an intro clip, recent dates and comments, and received presents. Nearly all fields
 * are public and written directly, while remark_name and pendant_path are private and read-only.
 * Every nested type is a non-static inner class, so building one by hand needs an enclosing
 * UserSpace instance.
 */
package com.l99.api.nyx.data;

import com.l99.api.javabean.TrystEvaluationListResponse;

import java.util.List;

public class UserSpace {
    /**
     * Boxed Long, like charm, charm_rank and level below: null means absent, and unboxing null
     * throws NullPointerException.
     */
    public Long account_id;
    public long avatars_id;//动态头像
    public Integer avatar_status;
    public String name;
    public int vip_type;
    public int emotion;
    public String photo_path;
    public int gender;
    /**
     * vip_level, wealth_level and charm_level are text, while wealth, charm and their up_value
     * companions are numbers.
     */
    public String vip_level;
    public String wealth_level;
    public long wealth;
    public long wealth_up_value;
    public Long charm;
    public long charm_up_value;
    public String charm_level;
    public Long charm_rank;
    public boolean gag_flag;

    public int daily_charm_rank;
    public int daily_wealth_rank;
    public List<AvatarDecorate> avatarDecorates;
    public int pendant_category;
    public boolean last_video; //是否有刚刚更新的视频
    public int vip_flag; //是否加入特权
    public String pendant_gif_path;
    public String bg_img; //主页背景
    public boolean live_flag; //直播
    public List<LatestMeetsBean> latestMeets;
    public boolean block_flag; // 超等用户0：否，1：是


    public int age;
    public String logout_time;
    public String height;
    public String figure;
    /**
     * lng and lat are boxed Double, so a missing location stays null rather than 0.0.
     */
    public Double lng;
    public Double lat;
    public String qq;
    public String wx;
    public TemperaMentObj temperament_obj;

    public int online_status;
    public int follow_flag;
    public String lover_space; //情侣空间url
    public String weight;
    public int avatar_recommend; //推荐头像
    /**
     * Private with only getRemarkName as a reader and no setter, so it stays null unless
     * reflection fills it.
     */
    private String remark_name;
    private String pendant_path;
    public String manifesto;
    public String purposes;
    public boolean blacked_flag; //是否在黑名单
    public long vip_up_value;
    public long vip_day;
    public MyCreatTeamEntiry my_creator_team;
    /**
     * A separate flag from blacked_flag above despite the similar names; read each one for its own
     * noted meaning.
     */
    public boolean black_flag; //被他人拉黑，true被拉黑了
    public String birthday; //生日
    public long follower_count; //粉丝数
    public long new_follower_count; //最新粉丝数
    public Integer level; //等级
    public boolean flower_flag;
    public boolean congee_flag;
    public Guarder guardian;
    public boolean laba_flag;
    public String local_name;
    public int certif;
    public boolean video_legalizing_flag;
    public boolean live_legalizing_flag;
    public LiveOverLogEntity overlog;
    public String vocation;
    public Introduce introduce;
    public boolean is_chris;
    public long long_no;

    public boolean space_info_flag;

    /**
     * Reuses the nested comment type from TrystEvaluationListResponse rather than a local class.
     */
    public TrystEvaluationListResponse.DataBean.CommentsBean latestOneComment;
    public LatestOneMeetBean latestOneMeet;
    public String dovebox_img;
    public String dovebox;
    public String im_name;
    public boolean visitor_has_meet; // 访问者是否在我的约会列表中
    public SpaceInfo spaceinfo;
    public List<Present> presents;

    public class SpaceInfo {
        public Effects effects;

        public class Effects {
            /**
             * Account ids are held as strings, so checking a numeric account_id against this list
             * needs a conversion first.
             */
            public List<String> give_vip;               // 需要显示vip的用户账号

        }
    }

    public String getRemarkName()
    {
        return remark_name;
    }

    public String getPendantPath()
    {
        return  pendant_path;
    }

    public class TemperaMentObj {
        public String singer; // 歌手
        public String music;  // 音乐
        public String food;   // 美食
        public String sport;  // 运动
        public String temperament;  //性格
    }

    public class TeamBaseInfoBean {
        public int maxNo;
        public int curNo;
        public String name;
        public String notice;
        public String pic;
        public int id;
    }

    public class MyCreatTeamEntiry {
        public List<TeamBaseInfoBean> teams;
    }

    public class LiveOverLogEntity {
        public long id; // 对应的live的unique id
        public long user_id; // 主播id
        public String live_title; // 直播间title
        public String live_image; // 直播间图片md5
        public String live_url; // 直播播放地址
        public long duration; // 直播时长
        /**
         * create_time and end_time are strings, so a span between them needs parsing, while
         * duration is already numeric.
         */
        public String create_time; // 直播创建时间
        public String end_time; // 直播结束时间
        public boolean hide_flag;
        public int watch_num;
        public int lock_id;
        public long longbi;
    }

    public class Guarder {
        public long accountId;
        public String guardianAvatar;
    }

    /**
     * type and authState are plain ints with meanings only in the notes; nothing here checks them,
     * so any other value passes through.
     */
    public class Introduce {
        public int audioTime;
        public String authMsg;  // 正在审核/审核通过/审核未通过的消息
        public int authState;   // 状态   0:正在审核 1:审核通过 2:审核未通过
        public String path;
        public String thumbnail;
        public int type;    //0: voice , 1: video
    }

}
