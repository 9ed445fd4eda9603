package com.l99.notify.group;

/**
 * Asks the shown recharge page to reload.
 */
public class RefreshEvent {
}
