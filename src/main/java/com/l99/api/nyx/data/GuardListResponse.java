/*
 * Reply whose data is directly a list of guardians, each with account id, name, avatar and a float
 * score, readable only through getters.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class GuardListResponse extends BaseResponse {

    /**
     * Unlike most replies here, data is a list with no wrapper object, so getData returns null,
     * not an empty list, when unset.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long accountId;
        private String name;
        private String guardianAvatar;
        private float score;

        public long getAccountId() {
            return accountId;
        }

        public String getGuardianAvatar() {
            return guardianAvatar;
        }

        public String getName() {
            return name;
        }

        public float getScore() {
            return score;
        }

    }
}
