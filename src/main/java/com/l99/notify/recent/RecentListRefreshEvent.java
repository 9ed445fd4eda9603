package com.l99.notify.recent;

/**
 * Asks the recent chats list to reload.
 */
public class RecentListRefreshEvent {
}
