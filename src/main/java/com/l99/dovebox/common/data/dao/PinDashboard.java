/*
 * Pairs a media type and a post id with its pin and reblog counts.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.common.contant.MediaType;

public class PinDashboard {
    public MediaType media_type; // 媒体类型
    public long media_dashboard_id; // 是dashboard_id
    public int media_pin_number; // 是 pin 的次数
    public int media_reblog_number; // 转过的次数
    /**
     * Not set by the constructor, so it stays null until a caller assigns the full post.
     */
    public Dashboard dashboard;

    public PinDashboard(MediaType media_type, long media_dashboard_id, int media_pin_number, int media_reblog_number) {
        this.media_type = media_type;
        this.media_dashboard_id = media_dashboard_id;
        this.media_pin_number = media_pin_number;
        this.media_reblog_number = media_reblog_number;
    }

}
