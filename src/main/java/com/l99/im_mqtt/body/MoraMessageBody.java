package com.l99.im_mqtt.body;

/**
 * Rock-paper-scissors start: the starter's finger (0 rock, 1 scissors, 2 paper), the game id, the
 * stake, its money type (1 gold) and the slogan.
 */
public class MoraMessageBody extends MessageBody {
    private int finger_way;
    private Long game_id;
    private int money;
    private int money_type;
    private String desc;

    public int getFinger_way() {
        return finger_way;
    }

    public void setFinger_way(int finger_way) {
        this.finger_way = finger_way;
    }

    public Long getGame_id() {
        return game_id;
    }

    public void setGame_id(Long game_id) {
        this.game_id = game_id;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getMoney_type() {
        return money_type;
    }

    public void setMoney_type(int money_type) {
        this.money_type = money_type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
