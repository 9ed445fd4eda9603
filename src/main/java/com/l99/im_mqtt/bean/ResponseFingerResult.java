package com.l99.im_mqtt.bean;

import com.l99.im_mqtt.body.FinderEnd;
import com.l99.im_mqtt.body.FingerStart;

import java.io.Serializable;

/**
 * The outcome of a rock-paper-scissors game: both players, what each got, the share kept and the
 * winner's id.
 */
public class ResponseFingerResult implements Serializable {
    public int money_type;
    public int account_money;
    public Long gameId;
    public int target_money;
    public FingerStart start;
    public FinderEnd end;
    public int percent;
    public long winner;
}
