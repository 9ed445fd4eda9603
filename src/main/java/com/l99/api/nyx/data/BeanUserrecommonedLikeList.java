/*
 * Holds a liked-by list as nested value types, reached through getData(), then getUsers(), then
 * each user's getTemperament_obj(), with the unread count one level aside under
 * getUnread_like_count().
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * The users who liked the current user: data.users (with their interest tags), the paging start
 * id, the total and the unread like count.
 */
public class BeanUserrecommonedLikeList extends BaseResponse {
    /**
     * Null when the reply carries no data object, so check isSuccess() or null before calling
     * getData().getUsers().
     */
    public DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Only the nested entities implement Serializable; the outer response, through BaseResponse,
     * does not, so this object or its parts are what Java serialization can write.
     */
    public static class DataEntity implements Serializable {
        public List<UsersEntity> users;
        /**
         * A long, unlike the int counts beside it; when the key is missing it stays 0.
         */
        public long startId;
        public int followerCount;
        /**
         * In snake_case like its key while startId and followerCount are camelCase; the number
         * itself sits one level down in liked_count.
         */
        public UnreadLikeCountEntity unread_like_count;

        public List<UsersEntity> getUsers() {
            return users;
        }

        public long getStartId() {
            return startId;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public UnreadLikeCountEntity getUnread_like_count() {
            return unread_like_count;
        }

        public static class UnreadLikeCountEntity implements Serializable {
            public int liked_count;

            public int getLiked_count() {
                return liked_count;
            }
        }

        /**
         * Every field keeps its Java default when the server leaves it out: 0 for the int levels
         * and flags, null for the strings and for temperament_obj.
         */
        public static class UsersEntity implements Serializable {
            public long account_id;
            public String name;
            public String photo_path;
            public String remark_name;
            public int age;
            public int gender;
            public int charm_level;
            public int wealth_level;
            public int vip_level;
            public String local_name;
            public String common_temperament;
            /**
             * An int, not a boolean, so callers compare it with a number; this class gives no
             * meaning to its values.
             */
            public int is_new;
            public String relationship_time;
            public TemperamentObjEntity temperament_obj;

            public long getAccount_id() {
                return account_id;
            }

            public String getName() {
                return name;
            }

            public String getPhoto_path() {
                return photo_path;
            }

            /**
             * Unlike its neighbours this getter is camelCase while the field stays remark_name.
             */
            public String getRemarkName() {
                return remark_name;
            }

            public int getAge() {
                return age;
            }

            public int getGender() {
                return gender;
            }

            public int getCharm_level() {
                return charm_level;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public int getVip_level() {
                return vip_level;
            }

            public String getLocal_name() {
                return local_name;
            }

            public String getCommon_temperament() {
                return common_temperament;
            }

            public int getIs_new() {
                return is_new;
            }

            public String getRelationship_time() {
                return relationship_time;
            }

            public TemperamentObjEntity getTemperament_obj() {
                return temperament_obj;
            }

            /**
             * Each field is a free string and is null when its key is absent.
             */
            public static class TemperamentObjEntity implements Serializable {
                public String food;
                public String sport;
                public String music;
                public String singer;
                public String temperament;

                public String getFood() {
                    return food;
                }

                public String getSport() {
                    return sport;
                }

                public String getMusic() {
                    return music;
                }

                public String getSinger() {
                    return singer;
                }

                public String getTemperament() {
                    return temperament;
                }
            }
        }
    }
}
