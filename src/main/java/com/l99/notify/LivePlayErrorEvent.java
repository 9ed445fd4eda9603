package com.l99.notify;

/**
 * Posted when the live player fails.
 */
public class LivePlayErrorEvent {
}
