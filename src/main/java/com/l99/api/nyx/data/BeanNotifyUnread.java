/*
 * Reply with the unread counters for one user: counts of comments, likes, presents, broadcasts,
 * follows and other items, plus flags, a version number and an unread id and avatar. All counters
 * are private inside the static NotifyUnread and have only getters, so no code in this file
 * changes them once set.
 */
package com.l99.api.nyx.data;

public class BeanNotifyUnread extends BaseResponse{

    public NotifyUnread data;

    /**
     * Static nested, so it can be created without an enclosing response, unlike the inner classes
     * of several other replies here.
     */
    public static class NotifyUnread{
        private long activity_id;
        private int expression_version;
        private int daily_task;
        private int debris_num;
        private int present_count;
        private int lastlikeme_num;
        private int system_num; //点赞数或其他未处理消息数
        private int comment_num; //评论数
        private int like_num; //扔豆数
        private int present_num;
        private int broadcast_num;
        private int lasthit_num;
        private int lastfollow_num;
        private int activity_flag;
        private boolean givevip_flag;
        private int timeline_num;
        /**
         * unread_id is a long and unread_avatar a string; like the int counters they default to 0
         * and null when never set.
         */
        private long unread_id;
        private String unread_avatar;
        private int lastlike_num;

        public long getActivity_id() {
            return activity_id;
        }

        public int getExpression_version() {
            return expression_version;
        }

        public int getDaily_task() {
            return daily_task;
        }

        public int getDebris_num() {
            return debris_num;
        }

        public int getPresent_count() {
            return present_count;
        }

        public int getLastlikeme_num() {
            return lastlikeme_num;
        }

        public int getSystem_num() {
            return system_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getLike_num() {
            return like_num;
        }

        public int getPresent_num() {
            return present_num;
        }

        public int getBroadcast_num() {
            return broadcast_num;
        }


        public int getLasthit_num() {
            return lasthit_num;
        }

        public int getLastfollow_num() {
            return lastfollow_num;
        }

        public int getActivity_flag() {
            return activity_flag;
        }

        public boolean isGivevip_flag() {
            return givevip_flag;
        }

        public int getTimeline_num() {
            return timeline_num;
        }

        public long getUnread_id() {
            return unread_id;
        }

        public String getUnread_avatar() {
            return unread_avatar;
        }

        public int getLastlike_num() {
            return lastlike_num;
        }
    }

}
