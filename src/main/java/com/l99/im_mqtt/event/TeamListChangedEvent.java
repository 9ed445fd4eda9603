/*
 * Event holding the ArrayList of TeamDynamic passed to its constructor; getList returns that same
 * list reference rather than a copy.
 */
package com.l99.im_mqtt.event;

import com.calmeto.mqttsdk.dao.TeamDynamic;

import java.util.ArrayList;
import java.util.List;

public class TeamListChangedEvent {
    private final List<TeamDynamic> mList;

    public TeamListChangedEvent(ArrayList<TeamDynamic> list) {
        this.mList = list;
    }

    public List<TeamDynamic> getList() {
        return mList;
    }
}
