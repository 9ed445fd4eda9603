/*
 * Posted when the peer refuses this side's invite.
 */
package com.l99.videocall;

class RemoteRefuseEvent extends ChannelEvent {

}
