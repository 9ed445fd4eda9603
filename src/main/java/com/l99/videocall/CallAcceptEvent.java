/*
 * Marker event posted locally when this side accepts an incoming invite.
 */
package com.l99.videocall;

public class CallAcceptEvent {
}
