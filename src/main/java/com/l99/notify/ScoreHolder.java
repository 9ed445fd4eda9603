/*
 * Carries one int score, fixed when constructed and read through getScore.
 */
package com.l99.notify;

public class ScoreHolder {
    private int score;

    public int getScore() {
        return score;
    }

    public ScoreHolder(int score) {
        this.score = score;
    }
}
