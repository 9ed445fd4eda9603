package com.l99.notify.counter;

/**
 * Asks the mood list to reload from the first page.
 */
public class RefreshEvent {
}
