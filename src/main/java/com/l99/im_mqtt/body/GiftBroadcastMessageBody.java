/*
 * Message payload announcing a gift. It pairs the Present that was given with a snapshot of the
 * receiving user. Both are passed in at construction and can be replaced later through setters.
 * ReceiverInfo is a static nested holder built in one call from seven values and read back through
 * plain accessors.
 */
package com.l99.im_mqtt.body;

import com.l99.api.nyx.data.Present;

public class GiftBroadcastMessageBody extends MessageBody{
    /**
     * These fields are package-private, so classes in the same package can read and write them
     * directly as well as through the accessors.
     */
    Present present;
    ReceiverInfo receiverInfo;

    public GiftBroadcastMessageBody(Present present, ReceiverInfo receiverInfo) {
        this.present = present;
        this.receiverInfo = receiverInfo;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public ReceiverInfo getReceiverInfo() {
        return receiverInfo;
    }

    public void setReceiverInfo(ReceiverInfo receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

    /**
     * Static nested class, so it can be created without an enclosing GiftBroadcastMessageBody
     * instance.
     */
    public static class ReceiverInfo{
        private long longno;
        private long uid;
        private String photopath;
        private String name;
        /**
         * vip_flag and vip_type are raw ints passed straight through; this class gives their
         * values no meaning.
         */
        private int vip_flag;
        private int vip_type;
        //是否匿名
        private int isAnonymous;

        /**
         * Argument order matters: longno, then uid, then photopath, name, the two vip ints and
         * isAnonymous. Swapping the two longs or the three trailing ints still compiles, so a
         * mistake here goes unnoticed.
         */
        public ReceiverInfo(long longno, long uid, String photopath, String name, int vip_flag, int vip_type, int isAnonymous) {
            this.longno = longno;
            this.uid = uid;
            this.photopath = photopath;
            this.name = name;
            this.vip_flag = vip_flag;
            this.vip_type = vip_type;
            this.isAnonymous = isAnonymous;
        }

        public long getLongno() {
            return longno;
        }

        public void setLongno(long longno) {
            this.longno = longno;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getPhotopath() {
            return photopath;
        }

        public void setPhotopath(String photopath) {
            this.photopath = photopath;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getVip_flag() {
            return vip_flag;
        }

        public void setVip_flag(int vip_flag) {
            this.vip_flag = vip_flag;
        }

        public int getVip_type() {
            return vip_type;
        }

        public void setVip_type(int vip_type) {
            this.vip_type = vip_type;
        }

        public int getIsAnonymous() {
            return isAnonymous;
        }

        public void setIsAnonymous(int isAnonymous) {
            this.isAnonymous = isAnonymous;
        }
    }

}
