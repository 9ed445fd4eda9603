/*
 * Declares onPresentSent, which receives a count and whether it was a group gift.
 */
package com.l99.interfaces;

public interface PresentSentListener {
    void onPresentSent(int count, boolean isGroupGift);
}
