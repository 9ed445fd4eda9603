/*
 * Models the detail reply for a red packet rain as a base response wrapping one DataBean. The
 * DataBean carries timing, counts, status flags, the giver, a list of receiver entries, the
 * caller's own entry and the content to display. DataBean, ContentBean and PresentBean have
 * private fields and getters only, so their values come from reflection-based filling and
 * otherwise stay null or zero. UserBean alone has setters for most of its fields, so callers can
 * rewrite an entry's name, avatar, comment, amount, unit, account and VIP flag after it is loaded.
 */
package com.l99.api.nyx.data;

import com.l99.dovebox.common.data.dao.User;

import java.util.List;
import java.util.Map;

public class RedPacketRainDetailRespone extends BaseResponse {

    /**
     * Private with no setter, so it stays null unless reflection fills it; getData returns this
     * same reference.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String time_out;
        /**
         * Uses the shared User type, while user and item use the local UserBean, so the giver and
         * the receivers have different shapes.
         */
        private User giver;
        private int count;
        private int receive_count;
        private int status;
        private int receive_flag;
        /**
         * Stays null, not empty, when never filled, so iterating it needs a null check.
         */
        private List<UserBean> item;
        private String grob_diff;
        private UserBean user;
        private ContentBean content;

        public String getGrob_diff() {
            return grob_diff;
        }

        public User getGiver() {
            return giver;
        }

        public ContentBean getContent() {
            return content;
        }

        public UserBean getUser() {
            return user;
        }

        public String getTime_out() {
            return time_out;
        }

        public int getStatus() {
            return status;
        }

        public int getReceive_flag() {
            return receive_flag;
        }

        public int getReceive_count() {
            return receive_count;
        }

        public int getCount() {
            return count;
        }

        public List<UserBean> getItem() {
            return item;
        }

        /**
         * One row of the receiver list and also the type of the caller's own entry in the user
         * field. amount is text, so any arithmetic on it needs parsing first; create_time and
         * remark_name have no setters.
         */
        public static class UserBean {

            private String name;
            private String avatar;
            private String comment;
            private String create_time;
            private String money_desc;
            private String amount;
            private String unit;
            private long account_id;
            private int vip_flag;
            private String remark_name;

            public String getRemark_name() {
                return remark_name;
            }

            public int getVip_flag() {
                return vip_flag;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            /**
             * Getter for account_id, paired with setAccount_id below.
             */
            public long getAccoutId() {
                return account_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setMoney_desc(String money_desc) {
                this.money_desc = money_desc;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public void setAccount_id(long account_id) {
                this.account_id = account_id;
            }

            public void setVip_flag(int vip_flag) {
                this.vip_flag = vip_flag;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getComment() {
                return comment;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getMoney_desc() {
                return money_desc;
            }
        }

        /**
         * Keys of params name the entry kind, as the present key in the sample above shows, and
         * each value is read as a BroadcastChildResponse rather than the ParamsBean declared
         * below.
         */
        public static class ContentBean {
            /**
             * c_desc : 贝贝盒里的锐舞
             * params : {"present":{"name":"贝贝盒里的锐舞","path":"a965a3172c40bd84616ce3b5b83ecb9b.png","path_type":1}}
             */

            private String c_desc;
            private Map<String, BroadcastChildResponse> params;


            public String getC_desc() {
                return c_desc;
            }

            public Map<String, BroadcastChildResponse> getParams() {
                return params;
            }

            /**
             * Static nested, so it can be built without a ContentBean instance; it wraps a single
             * PresentBean.
             */
            public static class ParamsBean {
                /**
                 * present : {"name":"贝贝盒里的锐舞","path":"a965a3172c40bd84616ce3b5b83ecb9b.png","path_type":1}
                 */

                private PresentBean present;

                public PresentBean getPresent() {
                    return present;
                }

                /**
                 * Getter-only; path_type is an int code that nothing here interprets.
                 */
                public static class PresentBean {
                    /**
                     * name : 贝贝盒里的锐舞
                     * path : a965a3172c40bd84616ce3b5b83ecb9b.png
                     * path_type : 1
                     */

                    private String name;
                    private String path;
                    private int path_type;

                    public String getName() {
                        return name;
                    }

                    public String getPath() {
                        return path;
                    }

                    public int getPath_type() {
                        return path_type;
                    }
                }
            }
        }
    }
}
