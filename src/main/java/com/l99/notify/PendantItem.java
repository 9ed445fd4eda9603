package com.l99.notify;

import com.l99.AppSessionState;
import com.l99.api.nyx.data.PersonalDressResponse;

/**
 * Holds a pendant with the debris count, whether it is a hall background and whether it was just
 * removed, all fixed at construction.
 */
public class PendantItem {
    private PersonalDressResponse.Pendant pendant;
    private boolean hallMode;
    private boolean removed;
    private int debris;

    public PersonalDressResponse.Pendant getPendant() {
        return pendant;
    }

    public boolean isHallMode() {
        return hallMode;
    }

    public int getDebris() {
        return debris;
    }

    public boolean isRemoved() {
        return removed;
    }

    public PendantItem(PersonalDressResponse.Pendant pendant, int debris, boolean hallMode, boolean removed) {
        this.pendant = pendant;
        this.debris = debris;
        this.hallMode = hallMode;
        this.removed = removed;
        // Also writes the pendant's photo path into the shared AppSessionState; a null
        // pendant throws here.
        AppSessionState.getInstance().setPendantPhotoPath(pendant.getPhotoPath());
    }
}
