/*
 * Message payload for an ad draw result. It holds a number, the list of players taking part and
 * the player chosen as lucky. All three are plain properties set and read through the accessors.
 */
package com.l99.im_mqtt.body;

import com.l99.im_mqtt.bean.AdRespone;

import java.util.List;

public class AdResultMessageBody extends MessageBody {
    private int number;
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * getPlayers.
     */
    private List<AdRespone.Player> players;

    private AdRespone.Player luckyGuy;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<AdRespone.Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<AdRespone.Player> players) {
        this.players = players;
    }

    public AdRespone.Player getLuckyGuy() {
        return luckyGuy;
    }

    public void setLuckyGuy(AdRespone.Player luckyGuy) {
        this.luckyGuy = luckyGuy;
    }
}
