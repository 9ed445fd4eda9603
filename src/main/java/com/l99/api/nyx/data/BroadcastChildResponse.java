package com.l99.api.nyx.data;

import java.io.Serializable;

/**
 * One placeholder of a broadcast template: the name shown in its place, an optional image and
 * link, and (set by the app) where the name lands in the text.
 */
public class BroadcastChildResponse implements Serializable {
    public String name;
    public String path;
    public int path_type;
    public String link;
    private int start;
    private int end;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPath_type() {
        return path_type;
    }

    public String getLink() {
        return link;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
