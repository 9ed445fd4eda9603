package com.l99.ui.newmessage.focusperson;

/**
 * Posted when the followed users change. isChanged is true when the poster has already updated
 * its own rows (a removal in the list), false when the lists should reload.
 */
public class FocusChangedEvent {
    private final boolean isChanged;

    public FocusChangedEvent(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public boolean isChanged() {
        return isChanged;
    }
}
