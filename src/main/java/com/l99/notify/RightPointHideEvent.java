package com.l99.notify;

/**
 * Asks to hide the red point on the right of the header.
 */
public class RightPointHideEvent {
}
