/*
 * Immutable snapshot of a user's experience, level and upgrade state.
 */
package com.l99.api.nyx.data;

public class LevelInfo {
    public final long exp;
    public final int level;
    public final long level_up_exp;
    public final String level_desc;
    public final boolean upgrade_flag;

    /**
     * The parameter order differs from the field order: upgrade_flag comes before level_desc, so
     * callers must pass the boolean fourth.
     */
    public LevelInfo(long exp, int level, long level_up_exp, boolean upgrade_flag, String level_desc) {
        super();
        this.exp = exp;
        this.level = level;
        this.level_up_exp = level_up_exp;
        this.upgrade_flag = upgrade_flag;
        this.level_desc = level_desc;
    }
}
