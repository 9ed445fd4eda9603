package com.l99.bedutils;

/**
 * Event tracking under the name some screens use; the work is CommonUtils.trackEvent's.
 */
public class EventTracker {

    public static void trackEvent(String eventId) {
        CommonUtils.trackEvent(eventId);
    }
}
