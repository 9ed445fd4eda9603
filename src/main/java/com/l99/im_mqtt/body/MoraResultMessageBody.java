/*
 * Gson shape of a rock-paper-scissors result message. It pairs the starter (start) and the
 * answerer (end) and adds the money each side got, the kept percent and the winner's id. Fields
 * are plain values with no checks between them.
 */
package com.l99.im_mqtt.body;

/**
 * Rock-paper-scissors result: both players' fingers, what each got, the share kept, and the
 * winner's id.
 */
public class MoraResultMessageBody extends MessageBody {
    private int money_type;
    /**
     * Money for the starting account, in the unit given by money_type.
     */
    private int account_money;
    /**
     * Money for the target, the answering player, in the same unit.
     */
    private int target_money;
    /**
     * Boxed, so it stays null when the body has no game id, unlike the int fields, which fall to
     * 0.
     */
    private Long game_id;
    private int percent;
    /**
     * Winner's account id. It is 0 when the key is absent, since a long can't be null.
     */
    private long winner;
    private FingerStart start;
    private FinderEnd end;

    public int getMoney_type() {
        return money_type;
    }

    public void setMoney_type(int money_type) {
        this.money_type = money_type;
    }

    public int getAccount_money() {
        return account_money;
    }

    public void setAccount_money(int account_money) {
        this.account_money = account_money;
    }

    public int getTarget_money() {
        return target_money;
    }

    public void setTarget_money(int target_money) {
        this.target_money = target_money;
    }

    public Long getGame_id() {
        return game_id;
    }

    public void setGame_id(Long game_id) {
        this.game_id = game_id;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getWinner() {
        return winner;
    }

    public void setWinner(long winner) {
        this.winner = winner;
    }

    public FingerStart getStart() {
        return start;
    }

    public void setStart(FingerStart start) {
        this.start = start;
    }

    public FinderEnd getEnd() {
        return end;
    }

    public void setEnd(FinderEnd end) {
        this.end = end;
    }
}
