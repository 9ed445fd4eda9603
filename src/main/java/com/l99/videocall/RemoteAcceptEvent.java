/*
 * Posted when the peer accepts this side's invite.
 */
package com.l99.videocall;

class RemoteAcceptEvent extends ChannelEvent {
}
