/*
 * Models a paged list of the user's tryst orders. DataBean holds limit, startId, a hotStatus flag
 * and the ListBean orders. Each order has its location, times, budget, present and the owner
 * account as UserBean. BeanDetailTryst uses UserBean as its account type too, so its fields serve
 * both responses.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.Present;

import java.util.List;

public class BeanMyTrystList extends BaseResponse{

    public DataBean data;
   public static class DataBean{

        public int limit;
        public int startId;
        /**
         * DataBean and each ListBean carry separate hotStatus fields; nothing here keeps them in
         * step.
         */
        public int hotStatus;
        public List<ListBean> list;

        public static class ListBean{
            public int id;   // 约模的订单id
            public String intentProvince;  //约模的省
            public String intentCity;   //约模的市
            public String intentArea;    //约模的区
            public  String intentTypeName;//约模类型名称
            public  String intentTypeIcon;//约模类型图标
            public String startTime;     //约模开始时间
            public String createTime;   //约模订单创建时间
            public int intentTime;  //约模的时间间隔
            public int intentType;    //t_tryst_intent_type 的id
            public int intentPay;    //约模预算金额
            public int status;     //此次约模的状态
            public Present present;  //约模礼物
            public int presentNum; // 约模礼物数量
            public int accountId;
            public int applyStatus;
            public int hotStatus;//约模是否被推荐

            /**
             * Static nested class reused by BeanDetailTryst.DataBean.account, so renaming or
             * retyping a field here also changes that response.
             */
            public static class UserBean{
                public int  age;
                public int  gender;
                /**
                 * account_id and certif are long here while ListBean.accountId is int; only these
                 * can hold values above Integer.MAX_VALUE.
                 */
                public long  account_id;
                public long  certif;
                public int  vip_flag;
                public long  daily_charm_rank;
                public long  daily_wealth_rank;
                public String  remark_name;
                public String  name;
                public String  photo_path;
                public String charm_level;
                public String wealth_level;
                public String vip_level;

            }

            public UserBean account;

        }

    }

}
