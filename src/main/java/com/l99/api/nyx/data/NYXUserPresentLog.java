/*
 * Present count with its present log entries.
 */
package com.l99.api.nyx.data;

import com.l99.ui.gift.voo.PresentLog;

import java.util.List;

public class NYXUserPresentLog {
    public int present_num;
    public List<PresentLog> present_logs;
}
