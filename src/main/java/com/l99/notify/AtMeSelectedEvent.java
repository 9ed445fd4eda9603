package com.l99.notify;

/**
 * Posted when the hall's "@me" filter is picked.
 */
public class AtMeSelectedEvent {
}
