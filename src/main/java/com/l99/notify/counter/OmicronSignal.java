package com.l99.notify.counter;

/**
 * Marker class without data.
 */
public class OmicronSignal {
}
