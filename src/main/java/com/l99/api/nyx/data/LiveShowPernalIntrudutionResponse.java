/*
 * Exposes one nested DataBean through getData(), which holds the carded user as a UserBean beside
 * the viewer-side flags and counts.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;

/**
 * A user's card in a live room: the user, follow/mute state, follower counts and whether the
 * viewer may make them a room admin.
 */
public class LiveShowPernalIntrudutionResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Null when absent, so check it before reading name or photo_path.
         */
        public UserBean user;
        /**
         * follow_flag and disable_flag are ints, not booleans; this class gives no meaning to
         * their values and only passes them through the getters.
         */
        public int follow_flag;
        public int disable_flag;
        public int follower_count;
        public int following_count;
        public boolean super_permission;

        public UserBean getUser() {
            return user;
        }

        public int getFollow_flag() {
            return follow_flag;
        }

        public int getDisable_flag() {
            return disable_flag;
        }

        public int getFollower_count() {
            return follower_count;
        }

        public int getFollowing_count() {
            return following_count;
        }

        public boolean isSuperPermission() {
            return super_permission;
        }

        public static class UserBean implements Serializable {
            /**
             * account_id has no getter, so callers read the public field directly.
             */
            public long account_id;
            public String name;
            public String remark_name;
            public String photo_path;
            public int gender;
            public int vip_flag;
            /**
             * A String here, while other responses in this package carry wealth_level as an int,
             * so it must be parsed before use where an int level is expected.
             */
            public String wealth_level;

            public String getName() {
                return name;
            }

            public String getRemark_name() {
                return remark_name;
            }

            public String getPhoto_path() {
                return photo_path;
            }

            public int getGender() {
                return gender;
            }

            public int getVip_flag() {
                return vip_flag;
            }

            public String getWealth_level() {
                return wealth_level;
            }
        }
    }
}
