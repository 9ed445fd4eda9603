/*
 * Wraps a flat list of TeamsBean under getData().getTeams(); each team nests its creator as a
 * CreaterBean and has one field the app fills itself, tagFlag.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * The group chats the user created or joined: data.teams, each with its creator.
 */
public class MqTeamListResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Null when the key is absent; the getter returns this same list, so edits made through it
         * change the response itself.
         */
        public List<TeamsBean> teams;

        public List<TeamsBean> getTeams() {
            return teams;
        }

        public static class TeamsBean implements Serializable {
            public long id;
            public String name;
            public String pic;
            public int curNo;
            public int maxNo;
            /**
             * Read through isIsOwer(), which returns this field as it is.
             */
            public boolean isOwer;
            public CreaterBean creater;
            /** Not from the server: 1 or 2 marks a list heading row ("created" / "joined"). */
            private int tagFlag;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public int getCurNo() {
                return curNo;
            }

            public int getMaxNo() {
                return maxNo;
            }

            public boolean isIsOwer() {
                return isOwer;
            }

            public CreaterBean getCreater() {
                return creater;
            }

            /**
             * 0 on every row until setTagFlag changes it, so 0 reads as an ordinary team row
             * beside the heading values 1 and 2.
             */
            public int getTagFlag() {
                return tagFlag;
            }

            public void setTagFlag(int tagFlag) {
                this.tagFlag = tagFlag;
            }

            /**
             * Every field keeps its Java default when its key is missing: 0 for the ints, null for
             * name and vip_level.
             */
            public static class CreaterBean implements Serializable {
                public String name;
                public int gender;
                public int age;
                public int charm_level;
                public int wealth_level;
                /**
                 * vip_level is a String while wealth_level and charm_level beside it are ints, so
                 * compare or show it as text.
                 */
                public String vip_level;
                public int vip_flag;
                public int vip_type;

                public String getName() {
                    return name;
                }

                public int getGender() {
                    return gender;
                }

                public int getAge() {
                    return age;
                }

                public int getCharm_level() {
                    return charm_level;
                }

                public int getWealth_level() {
                    return wealth_level;
                }

                public String getVip_level() {
                    return vip_level;
                }

                public int getVip_flag() {
                    return vip_flag;
                }

                public int getVip_type() {
                    return vip_type;
                }
            }
        }
    }
}
