package com.l99.notify;

import com.l99.AppSessionState;
import com.l99.api.nyx.data.PersonalDressResponse;

/**
 * Holds a pendant with its list position and its selected and worn states, all fixed at
 * construction.
 */
public class PendantItem {
    private PersonalDressResponse.Pendant pendant;
    private boolean selected;
    private boolean worn;
    private int position;

    public PersonalDressResponse.Pendant getPendant() {
        return pendant;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getPosition() {
        return position;
    }

    public boolean isWorn() {
        return worn;
    }

    public PendantItem(PersonalDressResponse.Pendant pendant, int position, boolean selected, boolean worn) {
        this.pendant = pendant;
        this.position = position;
        this.selected = selected;
        this.worn = worn;
        // Also writes the pendant's photo path into the shared AppSessionState city name; a null
        // pendant throws here.
        AppSessionState.getInstance().setCityName(pendant.getPhotoPath());
    }
}
