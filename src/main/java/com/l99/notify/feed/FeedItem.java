/*
 * Stores a message's read id, time, main and sub type and text, and answers type checks on
 * mainType.
 */
package com.l99.notify.feed;

/**
 * One hall feed message: mainType 1 marks a broadcast and 2 a broadcast effect; other values
 * match neither check.
 */
public class FeedItem {
    /**
     * Fields have package access, so other classes in the feed package can read or set them
     * directly.
     */
    long readId, time;
    int mainType, subType;
    String content;

    public FeedItem(long readId, long time,
                    int mainType, int subType,
                    String content) {
        this.readId = readId;
        this.time = time;
        this.mainType = mainType;
        this.subType = subType;
        this.content = content;
    }

    @Override
    public String toString() {
        // Builds a slash-separated debug string, e.g.
        // readid:5/time:9/maintype:1/sontype:0/content:hi.
        return "readid:" + readId +
                "/time:" + time +
                "/maintype:" + mainType +
                "/sontype:" + subType +
                "/content:" + content;
    }

    public long getReadId() {
        return  readId;
    }

    public boolean isBroadcast() {
        return mainType == 1;
    }

    public boolean isEffect() {
        return mainType == 2;
    }

    public String getContent() {
        return content;
    }
}
