/*
 * Base of the peer signalling events filled by AgoraCallSignal; a null channel never matches.
 */
package com.l99.videocall;

class ChannelEvent {
    protected String channelId;
    protected String sessionKey;

    public boolean matchesChannel(String channel) {
        return channel != null && channel.equals(channelId);
    }
}
