package com.l99.event;

/** Posted on EventBus when the user leaves the app from the test/settings dialog. */
public class ExitAppEvent {
}
