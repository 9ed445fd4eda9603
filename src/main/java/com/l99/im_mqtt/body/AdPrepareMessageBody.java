package com.l99.im_mqtt.body;

/**
 * Truth-or-dare start: the game type (0 truth, 1 dare).
 */
public class AdPrepareMessageBody extends MessageBody {
    private int gameType;

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }
}
