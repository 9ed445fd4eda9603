/*
 * Reads one list, getData().getIntroduceGuidlist(), whose entries each carry a single string,
 * guid.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * Example lines for recording a voice introduction: data.introduceGuidlist.
 */
public class CSIntroduceGuideResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Null when the key is absent; the getter returns this same list, not a copy, so edits
         * through it change the response.
         */
        public List<IntroduceGuidlistBean> introduceGuidlist;

        public List<IntroduceGuidlistBean> getIntroduceGuidlist() {
            return introduceGuidlist;
        }

        public static class IntroduceGuidlistBean implements Serializable {
            public String guid;

            public String getGuid() {
                return guid;
            }
        }
    }
}
