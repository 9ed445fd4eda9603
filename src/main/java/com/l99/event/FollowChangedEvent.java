package com.l99.event;

/** Posted on EventBus after the user followed someone from the chat's attention tip. */
public class FollowChangedEvent {
}
