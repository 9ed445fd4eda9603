package com.l99.events.live;

/**
 * A live room's admin list has changed (SearchActivity's live-admin mode).
 */
public class LiveSuperChangedEvent {
}
