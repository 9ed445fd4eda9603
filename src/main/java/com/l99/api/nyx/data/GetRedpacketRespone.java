/*
 * Red packet result: comment, amount, difference, rain id and unit, all read-only through getters.
 */
package com.l99.api.nyx.data;

public class GetRedpacketRespone extends BaseResponse{

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data{
        private String comment;
        private String amount;
        private String grobDiff;
        private long rainId;
        private String unit;

        /**
         * The getter is named getGrob_diff while the field is grobDiff; only the getter uses the
         * underscore.
         */
        public String getGrob_diff() {
            return grobDiff;
        }

        public String getComment() {
            return comment;
        }

        public String getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }

        public long getRainId() {
            return rainId;
        }
    }

}
