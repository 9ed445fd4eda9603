/*
 * Error report for a channel; matchesChannel needs channel to be non-null.
 */
package com.l99.videocall;

class ChannelErrorEvent {
    public int code;
    public String channel;

    public boolean matchesChannel(String channelId) {
        return channel.equals(channelId);
    }
}
