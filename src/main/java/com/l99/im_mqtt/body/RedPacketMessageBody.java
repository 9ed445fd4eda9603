/*
 * Gson shape of a sent red packet: its id, the money type, how many parts it splits into, the
 * total amount, the packet type and the sender's text.
 */
package com.l99.im_mqtt.body;

/**
 * Red packet body: the packet id, the money type, how many parts, the total amount, the packet
 * type and the sender's words.
 */
public class RedPacketMessageBody extends MessageBody {
    private long red_packet_id;
    private int money_type;
    /**
     * Number of parts the packet splits into.
     */
    private int num;
    /**
     * Total of the packet as a long, while the part count is an int. It is held as one sum, not
     * per part.
     */
    private long amount;
    private int packet_type;
    /**
     * Sender's words. They are null when absent, since no default is set.
     */
    private String text;

    public long getRed_packet_id() {
        return red_packet_id;
    }

    public void setRed_packet_id(long red_packet_id) {
        this.red_packet_id = red_packet_id;
    }

    public int getMoney_type() {
        return money_type;
    }

    public void setMoney_type(int money_type) {
        this.money_type = money_type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getPacket_type() {
        return packet_type;
    }

    public void setPacket_type(int packet_type) {
        this.packet_type = packet_type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
