package com.l99.notify.empty;

/**
 * Marker class without data.
 */
public class PiSignal {
}
