package com.l99.notify;

import com.l99.api.nyx.data.PersonalDressResponse;

/**
 * Pairs a pendant with its list position; unlike PendantItem, the constructor has no side effects.
 */
public class PendantCount {
    private PersonalDressResponse.Pendant pendant;
    private int position;

    public PersonalDressResponse.Pendant getPendant() {
        return pendant;
    }

    public int getPosition() {
        return position;
    }

    public PendantCount(PersonalDressResponse.Pendant pendant, int position) {
        this.pendant = pendant;
        this.position = position;
    }
}
