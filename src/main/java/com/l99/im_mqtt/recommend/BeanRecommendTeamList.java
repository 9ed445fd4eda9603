/*
 * Serializable model of the recommended-team response: a result code, then a data block holding a
 * paging startId and the teams, each team with its owner's details. getTeamInfo copies a team's
 * id, counts, avatar, notice and name into a TeamInfo. The owner data and the member flag are not
 * copied.
 */
package com.l99.im_mqtt.recommend;

import com.calmeto.mqttsdk.dao.TeamInfo;

import java.io.Serializable;
import java.util.List;

public class BeanRecommendTeamList implements Serializable {

    public int code;
    public DataBean data;

    public static class DataBean implements Serializable{

        /**
         * MqTeamListPresenter uses this as its paging cursor. A positive value becomes the start
         * of the next request, and zero or less ends paging.
         */
        public int startId;
        public List<TeamsBean> teams;

        public static class TeamsBean implements Serializable{

            public int id;
            public String pic;
            public String name;
            public int curNo;
            public int maxNo;
            public String notice;
            /**
             * MqTeamListAdapter compares this with its IS_MEMBER constant (1) to choose between
             * opening the team chat and opening the manage page.
             */
            private int isMember;

            public TeamInfo getTeamInfo() {
                TeamInfo teamInfo = new TeamInfo();

                teamInfo.setTeamId(id);
                teamInfo.setCurrentCount(curNo);
                teamInfo.setLimitCount(maxNo);
                teamInfo.setTeamAvatar(pic);
                teamInfo.setNotice(notice);
                teamInfo.setTeamName(name);

                return teamInfo;
            }

            public int getIsMember() {
                return isMember;
            }

            public void setIsMember(int isMember) {
                this.isMember = isMember;
            }

            public CreaterBean creater;


            public static class CreaterBean implements Serializable{

                public int account_id;
                public String name;
                public int long_no;
                public String photo_path;
                public int gender;
                public int age;
                public String local_name;
                public int vip_flag;
                public int vip_type;
                /**
                 * Kept as a string. MqTeamListAdapter parses it to an int and falls back to 0 when
                 * parsing fails.
                 */
                public String vip_level;
                public String wealth_level;
                public String charm_level;
                public int daily_wealth_rank;
                public int daily_charm_rank;
                public int level;
                public String level_desc;
                public String remark_name;
                public boolean block_flag;

            }
        }
    }
}
