/*
 * Record of a charm change: an increment, status, info text and level info; the fields are final
 * and set only in the constructor.
 */
package com.l99.api.nyx.data;

public class CharmScoreboard {

    public final int inc;
    public final String status;
    public final String info;
    public final LevelInfo level_info;

    public CharmScoreboard(int inc, String status, String info, LevelInfo level_info) {
        this.inc = inc;
        this.status = status;
        this.info = info;
        this.level_info = level_info;
    }

}
