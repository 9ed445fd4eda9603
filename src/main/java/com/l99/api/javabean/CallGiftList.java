/*
 * Lists the gifts offered for audio and video calls, each GiftItem with price, level and flags.
 * getPriceTypeStr turns price_type into a currency label.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

import java.util.List;

public class CallGiftList extends BaseResponse {
    /**
     * Inner class also used by VideoCallGate; creating one directly needs an enclosing
     * CallGiftList instance.
     */
    public class GiftItem {
        public int id;
        public int present_id;
        public int points;
        public double price;
        public int price_type;
        public int level;
        public String present_name;
        public boolean is_open;
        public boolean is_current;
        public String photo_path;
        /**
         * Returns the first label for 1, the second for 2, and an empty string for any other
         * value, including 0.
         */
        public String getPriceTypeStr() {
            if (price_type == 1) {
                return "金币";
            } else if (price_type == 2) {
                return "银币";
            }
            return "";
        }
    }

    public class CallGift {
        public List<GiftItem> audio_present_list;
        public List<GiftItem> video_present_list;
    }

    public CallGift data;
}
