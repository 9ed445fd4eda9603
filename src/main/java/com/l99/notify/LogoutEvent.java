package com.l99.notify;

/**
 * Posted when the user confirms logging out; the main screen runs the logout.
 */
public class LogoutEvent {
}
