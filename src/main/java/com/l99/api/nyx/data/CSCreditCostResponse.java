/*
 * Reply whose data carries a list of point log entries, each with account id, points change, time,
 * type, description, name and count, beside a limit, a start id and a last point income value.
 * Every field is private with a getter and a setter, so callers can both read and replace values;
 * the nested classes are static and can be built on their own.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class CSCreditCostResponse extends BaseResponse{

    private CreditDataBean data;

    public CreditDataBean getData() {
        return data;
    }

    public void setData(CreditDataBean data) {
        this.data = data;
    }

    public static class CreditDataBean {

        private int limit;
        private int startId;
        /**
         * Sits on the wrapper, not on each entry, so it is one value for the whole list.
         */
        private int last_point_income;
        /**
         * The getter returns and the setter stores this list reference directly, so a list passed
         * in stays shared with the caller.
         */
        private List<PointslogsBean> pointslogs;

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getStartId() {
            return startId;
        }

        public void setStartId(int startId) {
            this.startId = startId;
        }

        public int getLast_point_income() {
            return last_point_income;
        }

        public void setLast_point_income(int last_point_income) {
            this.last_point_income = last_point_income;
        }

        public List<PointslogsBean> getPointslogs() {
            return pointslogs;
        }

        public void setPointslogs(List<PointslogsBean> pointslogs) {
            this.pointslogs = pointslogs;
        }

        /**
         * One log entry; ids and counts are int, and createTime is kept as a string and not parsed
         * here.
         */
        public static class PointslogsBean {

            private int accountId;
            private int pointsInc;
            private String createTime;
            private int incType;
            private String incDesc;
            private String incName;
            private int incCount;

            public int getAccountId() {
                return accountId;
            }

            public void setAccountId(int accountId) {
                this.accountId = accountId;
            }

            public int getPointsInc() {
                return pointsInc;
            }

            public void setPointsInc(int pointsInc) {
                this.pointsInc = pointsInc;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public int getIncType() {
                return incType;
            }

            public void setIncType(int incType) {
                this.incType = incType;
            }

            public String getIncDesc() {
                return incDesc;
            }

            public void setIncDesc(String incDesc) {
                this.incDesc = incDesc;
            }

            public String getIncName() {
                return incName;
            }

            public void setIncName(String incName) {
                this.incName = incName;
            }

            public int getIncCount() {
                return incCount;
            }

            public void setIncCount(int incCount) {
                this.incCount = incCount;
            }

        }
    }
}
