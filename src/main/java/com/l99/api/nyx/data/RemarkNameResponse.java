/*
 * Carries remark names as a string-to-string map inside a base response; both getters return the
 * stored references, which are null when nothing was filled.
 */
package com.l99.api.nyx.data;

import java.util.Map;

public class RemarkNameResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Map<String, String> remarks;

        public Map<String, String> getRemarks() {
            return remarks;
        }
    }
}
