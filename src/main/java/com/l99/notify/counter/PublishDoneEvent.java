package com.l99.notify.counter;

/**
 * Posted when a post has been published.
 */
public class PublishDoneEvent {
}
