/*
 * Holds the data of a single tryst order detail response in DataBean: order status, intent fields,
 * a present, the applicant users as ListBean entries and the creator account. The account reuses
 * BeanMyTrystList's nested UserBean. There is no logic beyond accessors. The two
 * meet_comment_status fields are private with getters only, and the broadcast strings have both
 * getters and setters.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.Present;

import java.util.List;

public class BeanDetailTryst extends BaseResponse{

    public DataBean data;

    public static class DataBean{
        public int orderId;
        public int status;
        public int countDown;

        public String intentSubject;
        public String intentCity;
        public String intentArea;

        public String intentIcon;
        public int intentTime;
        public int intentPay;
        public int intentAmount;
        public int applyStatus;
        public int over_time;
        public String intentPayName;
        public String createTime;
        public String startTime;
        public String genderName;
        public int intentGender;


        public Present present;


        public List<ListBean> list;
        /**
         * Typed as BeanMyTrystList.DataBean.ListBean.UserBean, so any change to that class also
         * changes the shape of this field.
         */
        public BeanMyTrystList.DataBean.ListBean.UserBean account;

        /**
         * Private with only a getter and no setter, so nothing in this class assigns it and a new
         * instance reads 0.
         */
        private int meet_comment_status;

        public int getMeetCommentStatus() {
            return meet_comment_status;
        }

        private String broadcastTop;

        public String getBroadcastTop() {
            return broadcastTop;
        }

        public void setBroadcastTop(String broadcastTop) {
            this.broadcastTop = broadcastTop;
        }

        public String getBroadcastCommon() {
            return broadcastCommon;
        }

        public void setBroadcastCommon(String broadcastCommon) {
            this.broadcastCommon = broadcastCommon;
        }

        /**
         * Declared after its accessors, which is fine in Java; it is the field behind
         * getBroadcastCommon and setBroadcastCommon above.
         */
        private String broadcastCommon;
        public static class ListBean{
            public String name;
            public String photo_path;
            public String level_desc;
            public String charm_level;
            public String local_name;

            public int gender;
            public int age;
            public int account_id;
            public int long_no;
            public int level;
            public int certif;
            public int vip_flag;
            public int vip_type;

            public int daily_charm_rank;
            public int daily_wealth_rank;

            public boolean block_flag;
            /**
             * Plain public flag with no logic here; it is false on a new instance.
             */
            public boolean selected;

            /**
             * Separate from the DataBean field of the same name: each applicant has its own value,
             * read through the getter below.
             */
            private int meet_comment_status;

            public String remark;
            public String vip_level;
            public String wealth_level;


            public int getMeetCommentStatus() {
                return meet_comment_status;
            }
        }

        public static class PresentBean{
            public String presentId;
            public String presentName;
            public int presentNum;
            public String presentPath;
        }
    }


}
