package com.l99.api.nyx.data;

/**
 * Description: 开关附近暗访是否可见的返回
 */

public class LocationOnOffInfoResp extends BaseResponse{

    /**
     * code : 200
     * message : null
     * data : {"local":true}
     */

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Data is static, so it can be created without an enclosing response.
     */
    public static class Data {
        /**
         * local : true
         */

        private boolean local;

        /**
         * Returns false until local is assigned.
         */
        public boolean isLocal() {
            return local;
        }

    }
}
