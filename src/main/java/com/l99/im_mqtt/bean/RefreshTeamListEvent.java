/*
 * Event asking for the team list to refresh, optionally with a sort order; the no-argument
 * constructor leaves getSortTypeEnum() returning null.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;

public class RefreshTeamListEvent implements Serializable{
    private SortTypeEnum sortTypeEnum = null;

    public RefreshTeamListEvent() {

    }

    public RefreshTeamListEvent(SortTypeEnum sortTypeEnum) {
        this.sortTypeEnum = sortTypeEnum;
    }

    public SortTypeEnum getSortTypeEnum() {
        return sortTypeEnum;
    }



    /**
     * 排序方式
     */
    public enum SortTypeEnum {
        /**
         * getValue gives 1 for sortByTime and 2 for sortByHot.
         */
        sortByTime(1), sortByHot(2);

        private int value;

        private SortTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
