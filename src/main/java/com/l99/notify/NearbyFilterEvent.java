package com.l99.notify;

/**
 * The nearby filter picked: a gender (-1 any, 1 or 0) for the list on one tab.
 */
public class NearbyFilterEvent {

    private final int gender;
    private final int tabIndex;

    public NearbyFilterEvent(int gender, int tabIndex) {
        this.gender = gender;
        this.tabIndex = tabIndex;
    }

    public int getGender() {
        return gender;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
