package com.l99.chat.text;

/**
 * Posted after the user's profile was saved.
 */
public class ProfileUpdatedEvent {
}
