package com.l99.notify;

/**
 * Posted after a phone number was bound to the account.
 */
public class PhoneBoundEvent {
}
