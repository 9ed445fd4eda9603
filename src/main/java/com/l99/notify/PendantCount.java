package com.l99.notify;

import com.l99.api.nyx.data.PersonalDressResponse;

/**
 * Pairs a pendant with its item index (1 avatar pendant, 2 hall background); unlike PendantItem,
 * the constructor has no side effects.
 */
public class PendantCount {
    private PersonalDressResponse.Pendant pendant;
    private int itemIndex;

    public PersonalDressResponse.Pendant getPendant() {
        return pendant;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public PendantCount(PersonalDressResponse.Pendant pendant, int itemIndex) {
        this.pendant = pendant;
        this.itemIndex = itemIndex;
    }
}
