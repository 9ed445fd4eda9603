package com.l99.im_mqtt.body;

import com.l99.im_mqtt.bean.AdRespone;

/**
 * Truth-or-dare question: the game type (0 truth, 1 dare), the question and the player who must
 * answer it.
 */
public class AdQuestionMessageBody extends MessageBody {
    private int type;
    private String question;
    private AdRespone.Player player;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public AdRespone.Player getPlayer() {
        return player;
    }

    public void setPlayer(AdRespone.Player player) {
        this.player = player;
    }
}
