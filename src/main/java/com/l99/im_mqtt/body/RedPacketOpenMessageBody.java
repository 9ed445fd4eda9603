/*
 * Gson shape of the notice that a red packet was opened. It records the owner's id and name, the
 * opener's id, and whether the packet has no parts left.
 */
package com.l99.im_mqtt.body;

/**
 * Red packet opened: whose packet (master), who opened it (guest), and whether it is now empty.
 */
public class RedPacketOpenMessageBody extends MessageBody {
    private long master_id;
    private String master_name;
    private long guest_id;
    /**
     * True once the packet is used up. It is false when the key is missing from the JSON.
     */
    private boolean finish;

    public long getMaster_id() {
        return master_id;
    }

    public void setMaster_id(long master_id) {
        this.master_id = master_id;
    }

    public String getMaster_name() {
        return master_name;
    }

    public void setMaster_name(String master_name) {
        this.master_name = master_name;
    }

    public long getGuest_id() {
        return guest_id;
    }

    public void setGuest_id(long guest_id) {
        this.guest_id = guest_id;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
