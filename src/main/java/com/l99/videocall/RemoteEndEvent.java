/*
 * Posted when the peer ends the invite; sessionKey holds the peer account.
 */
package com.l99.videocall;

class RemoteEndEvent extends ChannelEvent {
    public boolean matchesSessionKey(String sessionId) {
        return this.sessionKey.equals(sessionId);
    }
}
