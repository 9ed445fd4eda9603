package com.l99.notify;

/**
 * Asks the anchor's live screen to end the show and close.
 */
public class FinishLiveEvent {
}
