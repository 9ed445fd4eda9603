package com.l99.notify.feed;

/**
 * Marker class without data.
 */
public class XiSignal {
}
