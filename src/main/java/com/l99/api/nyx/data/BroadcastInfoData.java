/*
 * Holds a set of broadcast messages: a background, start, end and cursor ids, a list of gift
 * effects and a list of broadcasts. Each BroadcastInfo pairs its content with user info and
 * decorations, and ContentData holds a template type, description and named parameters together
 * with fields for text, images, voice, presents, targets, mentions and system templates. All
 * nested types are inner classes, so each instance keeps a reference to its enclosing object; most
 * fields are public, while a few inner types hide theirs behind getters.
 */
package com.l99.api.nyx.data;

import com.l99.im_mqtt.body.VoiceMessageBody;

import java.util.List;
import java.util.Map;

public class BroadcastInfoData {

    public String background;
    public int endId;
    public int startId;
    public int cursorId;
    public List<Effect> effects;
    public List<BroadcastInfo> broadcast;

    /**
     * One gift effect from one At to another, with a count, a present id and name, and a gif path
     * with its flag.
     */
    public class Effect {
        public boolean live_flag;
        public int effectType;      //1老特效
        public int itemType;        //1聊天，2主页

        public At from;
        public At to;
        public int number;

        /**
         * Starts as the empty string rather than null, so reading it before it is set yields ""
         * unless something later writes null.
         */
        public String gif_photo = "";
        public int gif_flag;
        public long present_id;
        public String presentName;
    }

    /**
     * One side of an effect: name, link and vip flag.
     */
    public class At {
        public String name;
        public String link;
        public boolean vipFlag;
    }

    /**
     * One broadcast entry with its type name and icon, hot and top flags, content, sender id,
     * creation time as text, avatar decorations and an optional recommend rule; msgId is a long id
     * kept beside the int id.
     */
    public class BroadcastInfo {
        public int id;
        public int type;
        public String type_name;
        public String type_icon;
        public boolean hot_flag;
        public boolean top_flag;
        public String upgrade_tip;
        public ContentData content;
        public long account_id;
        public String create_time;
        public String pic;
        public List<AvatarDecorate> avatarDecorates;
        public DecorateData decorate;   //用于内容的跑马灯
        public UserInfo info;   //用于红人广播头像的跑马灯
        public RecommendRule rule;
        public List<UserInfo> infos;    //用于连续广播类型
        public long msgId;

        /**
         * The template fields are private and read-only here: templet_type and templet_desc name a
         * template, and templet_params maps each parameter name to a BroadcastChildResponse; the
         * public fields that follow carry text, media and linked users for the entry.
         */
        public class ContentData {

            private int templet_type;
            private String templet_desc;
            /**
             * getTemplet_params returns this map itself, so changes made through it show up in the
             * content object; it is null when never set.
             */
            private Map<String, BroadcastChildResponse> templet_params;

            public Map<String, BroadcastChildResponse> getTemplet_params() {
                return templet_params;
            }

            public int getTemplet_type() {
                return templet_type;
            }

            public String getTemplet_desc() {
                return templet_desc;
            }

            /**
             * Four strings held by vipday: picture, background, background part and link.
             */
            public class VipDayData{
                public String pic;
                public String bg;
                public String bg_part;
                public String link;
            }

            /**
             * Name and link of one user; shicai holds a list of these.
             */
            public class UserData{
                public String name;
                public String link;
            }

            public String title;
            public String desc;
            public String intent_pay;
            public int type;        /*1表示文字，2表示图文，3表示语音，4 系统模板 */
            public int charm;
            public String path;
            public AccountData account;
            public Present present;
            public TargetData target;
            public ArticleImage image;
            public List<SimpleInfo> imgs;
            public List<AtInfo> at;
            public GuideData guide;
            public int message_type;
            /**
             * Uses VoiceMessageBody from the com.l99.im_mqtt.body package for the audio part.
             */
            public VoiceMessageBody audio;

            public VipDayData vipday;
            public SystemTempletImg img;    //系统模板
            public List<UserData> shicai;   //社团类型中

            public class AccountData {
                public String name;
                public String link;
            }

            public class GuideData {
                public String name;
                public String link;
                public String msg;
            }

            /**
             * Present count, name, id and image path grouped in one object.
             */
            public class PresentData {
                public int present_num;
                public String present_name;
                public int present_id;
                public String present_path;
            }

            public class AtInfo {
                public String name;
                public String link;
            }

            public class TargetData {
                public String name;
                public String link;
            }

            /**
             * Image path with width w and height h as ints.
             */
            public class ArticleImage {
                public String path;
                public int w;
                public int h;
            }

            /**
             * Private path, link and path_type with getters; path and link also have setters,
             * while path_type can only be read.
             */
            public class SystemTempletImg {
                private String path;        /* 点亮和让称号照片*/
                private String link;        /*路由*/
                private int path_type;      /* 资源类型，1表示图片，2表示SVG*/

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public String getPath() {
                    return path;
                }

                public void setPath(String path) {
                    this.path = path;
                }

                public int getPath_type() {
                    return path_type;
                }
            }

            /**
             * One entry of imgs: name, gender, image path and link, resource type, vip flag and
             * remark name; only remark_name can be written, through setRemarkName, so it can be
             * replaced after the object exists.
             */
            public class SimpleInfo {
                private String name;
                private int gender;
                private String path;
                private String link;
                private int path_type;      /* 资源类型，1表示图片，2表示SVG*/
                private boolean vip_flag;   /* 是否是星际会员*/
                private String remark_name; //备注名

                public void setRemarkName(String remarkName) {
                    this.remark_name = remarkName;
                }

                public String getRemark_name() {
                    return remark_name;
                }

                public String getLink() {
                    return link;
                }

                public String getPath() {
                    return path;
                }

                public String getName() {
                    return name;
                }

                public int getPath_type() {
                    return path_type;
                }

                public boolean isVip_flag() {
                    return vip_flag;
                }

                public int getGender() {
                    return gender;
                }
            }
        }

        /**
         * A link and a message attached to a broadcast through rule.
         */
        public class RecommendRule {
            public String link;
            public String msg;
        }

        /**
         * Display data for one user: ids, name, avatar and pendant paths, levels and ranks, vip
         * data, age and place; remark_name and certif have setters, while pendant_path can only be
         * read.
         */
        public class UserInfo {

            public long account_id;
            public String name;
            public String photo_path;
            public String pendant_gif_path;
            public int gender;
            public long long_no;
            public boolean block_flag;
            public String charm_level;
            public String wealth_level;
            public String vip_level;
            public int daily_charm_rank;
            public int daily_wealth_rank;
            public boolean laba_flag;
            public String link;
            public String level_desc;
            public int level;
            public int vip_flag;
            public int vip_type;
            public int age;
            public String local_name;
            public int pendant_category;//多彩渲染头像挂件
            public boolean is_chris;

            private String remark_name;//备注

            /**
             * Private with only a getter, unlike pendant_gif_path and pendant_category, which are
             * public.
             */
            private String pendant_path;//头像挂件链接

            private int certif;   //认证类型 0.普通用户 / 1.认证用户

            public void setRemarkName(String remark_name) {
                this.remark_name = remark_name;
            }
            public String getRemark_name() {
                return remark_name;
            }

            public String getPendantPath() {
                return pendant_path;
            }

            public int getCertif() {
                return certif;
            }

            public void setCertif(int certif) {
                this.certif = certif;
            }
        }

        /**
         * 广播内容跑马灯
         */
        public class DecorateData{
            /**
             * All four fields are private with only getters, so nothing in this file writes them;
             * purpose is an int while the rest are strings.
             */
            private String path;
            private String position;
            private int purpose;
            private String link;

            public String getPosition() {
                return position;
            }

            public int getPurpose() { return purpose; }

            public String getPath() {
                return path;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
