package com.l99.event;

/** Posted on EventBus when the user closes the "logged in elsewhere" dialog without logging in again. */
public class KickOutCancelEvent {
}
