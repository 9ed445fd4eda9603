/*
 * Reply carrying an anonymous profile: account id, name, avatar, two flags and a shake time split
 * into days, hours and minutes. The toString methods nest, so printing the response also prints
 * the profile.
 */
package com.l99.api.nyx.data;

public class AnonyInfoDataResponse extends BaseResponse {

    public AnonyInfoData data;

    /**
     * Data may be absent, for example in an error reply; it is then printed as null.
     */
    @Override
    public String toString() {
        return "AnonyInfoDataResponse{" +
                "code=" + code +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Inner rather than static, so each instance keeps a reference to an enclosing response.
     */
    public class AnonyInfoData {
        public long account_id;
        public String name;
        public String avatar;
        public boolean shake_flag;
        public boolean share_flag;
        public ShakeTime shake_time;

        @Override
        public String toString() {
            return "AnonyInfoData{" +
                    "account_id=" + account_id +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", shake_flag=" + shake_flag +
                    ", share_flag=" + share_flag +
                    ", shake_time=" + shake_time +
                    '}';
        }
    }

    /**
     * ShakeTime has no toString, so inside AnonyInfoData.toString it prints in the default
     * class-name-and-hash form, or as null when absent.
     */
    public class ShakeTime {
        public int day;
        public int hour;
        public int minute;
    }

}
