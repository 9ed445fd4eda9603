/*
 * Holds a review list as plain public fields, reached through data, then comments, then each
 * entry's account and meet. Nothing here fills in or checks these fields, so data, comments,
 * account and meet may each be null, and callers must guard every step. The getters return the
 * fields exactly as stored, with no null handling or defaults.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reviews left after trysts: data.comments, each with its author (unless anonymous), stars,
 * text and the tryst it is about.
 */
public class TrystEvaluationListResponse extends BaseResponse {
    public DataBean data;

    /**
     * DataBean and every class nested in it are static and Serializable, so a single review entry
     * can be serialized on its own, without the enclosing response.
     */
    public static class DataBean implements Serializable {
        public List<CommentsBean> comments;

        public static class CommentsBean implements Serializable {
            public boolean anonyFlag;
            public String createTime;
            public int stars;
            public String content;
            public AccountBean account;
            public MeetBean meet;

            public boolean isAnonyFlag() {
                return anonyFlag;
            }

            public String getCreateTime() {
                return createTime;
            }

            /**
             * stars is kept as a plain int with no range check, so any display limit must be
             * enforced by the caller.
             */
            public int getStars() {
                return stars;
            }

            public String getContent() {
                return content;
            }

            public AccountBean getAccount() {
                return account;
            }

            public MeetBean getMeet() {
                return meet;
            }

            public static class AccountBean implements Serializable {
                public long account_id;
                public String name;
                public String remark_name;
                public String photo_path;

                public long getAccount_id() {
                    return account_id;
                }

                public String getName() {
                    return name;
                }

                public String getRemark_name() {
                    return remark_name;
                }

                public String getPhoto_path() {
                    return photo_path;
                }
            }

            public static class MeetBean implements Serializable {
                public String intentTypeName;
                public int intentTime;

                public String getIntentTypeName() {
                    return intentTypeName;
                }

                public int getIntentTime() {
                    return intentTime;
                }
            }
        }
    }
}
