package com.l99.notify;

/**
 * Asks the live player to check whether the live show still runs.
 */
public class CheckLiveStatusEvent {
}
