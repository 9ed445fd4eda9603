/*
 * Holds a reply whose data carries a list of debris cards, each with images, descriptions,
 * amounts, sort order, status and an operation value. Reading goes through getData and then
 * getDebrisCardList. Every field is private, and only operation can be written from this class.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class ActivitiesRechargeResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested, so it can be built without an enclosing response; getDebrisCardList hands out
     * the stored list itself, which is null when nothing set it.
     */
    public static class Data {

        private List<DebrisBean> debrisCardList;

        public List<DebrisBean> getDebrisCardList() {
            return debrisCardList;
        }
    }

    public static class DebrisBean {
        private int id;
        private String opera_image;
        private int type;
        private int debris;
        private String debris_desc;
        private String amount_desc;
        private String icon;
        private String differ_amount;
        private int sort;
        private int status;
        private int operation;

        public int getId() {
            return id;
        }

        public String getOpera_image() {
            return opera_image;
        }

        public int getType() {
            return type;
        }

        public String getAmount_desc() {
            return amount_desc;
        }

        public int getDebris() {
            return debris;
        }

        public String getDebris_desc() {
            return debris_desc;
        }

        public String getIcon() {
            return icon;
        }

        public int getSort() {
            return sort;
        }

        public int getStatus() {
            return status;
        }

        /**
         * operation is the only field of a card with a setter, so it can be changed after the card
         * exists while the others keep the values they were first given.
         */
        public void setOperation(int operation) {
            this.operation = operation;
        }

        public int getOperation() {
            return operation;
        }

        public String getDiffer_amount() {
            return differ_amount;
        }
    }
}
