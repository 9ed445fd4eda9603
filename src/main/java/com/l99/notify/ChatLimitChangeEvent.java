package com.l99.notify;

/**
 * Posted when the chat limits may have changed; the chat screen checks them again.
 */
public class ChatLimitChangeEvent {
}
