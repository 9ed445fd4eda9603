/*
 * Reply about a chat room membership application: account id, locked and unlocked values, a
 * description and a cost.
 */
package com.l99.api.nyx.data;

public class ChatRoomMemberApplyRespone extends BaseResponse{

    public ChatRoomMemberApplyData data;

    /**
     * The fields are public, so the getters and setters add no control; accountId and cost have no
     * accessors and are read directly.
     */
    public class ChatRoomMemberApplyData{
        public long accountId;
        public int locked;
        public int unlocked;
        public String desc;
        public int cost;

        public int getUnlocked() {
            return unlocked;
        }

        public int getLocked() {
            return locked;
        }

        public String getDesc() {
            return desc;
        }

        public void setUnlocked(int unlocked) {
            this.unlocked = unlocked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
