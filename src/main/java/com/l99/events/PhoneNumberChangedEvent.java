package com.l99.events;

/**
 * The bound phone number has changed; BindPhoneActivity shows the new one.
 */
public class PhoneNumberChangedEvent {
}
