package com.l99.bedutils;

/**
 * Analytics events, as CommonUtils sends them.
 */
public class StatsUtil {

    public static void trackEvent(String eventId) {
        CommonUtils.trackEvent(eventId);
    }

    /** The event with the user's value (the gender) as its parameter. */
    public static void trackUserEvent(String param, String eventId) {
        CommonUtils.trackEventWithParam(param, eventId);
    }
}
