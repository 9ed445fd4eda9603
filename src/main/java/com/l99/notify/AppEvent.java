package com.l99.notify;

/**
 * An app-wide notice for whichever screen listens.
 */
public class AppEvent {
}
