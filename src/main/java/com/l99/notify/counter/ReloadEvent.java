package com.l99.notify.counter;

/**
 * Asks the friends' moments list to reload.
 */
public class ReloadEvent {
}
