package com.l99.notify;

/**
 * Posted when a gift animation's lottie files are not on the device.
 */
public class LottieMissingEvent {
}
