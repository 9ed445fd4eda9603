/*
 * Wraps one NotifyFlag and tells whether it is a ClearFlags or a ShowFlags constant; a null filter
 * matches neither.
 */
package com.l99.notify.feed;

import com.l99.interfaces.NotifyFlag;

public class ShowFilter {
    private NotifyFlag filter;

    public NotifyFlag getFilter() {
        return filter;
    }

    public ShowFilter(NotifyFlag filter) {
        this.filter = filter;
    }

    public boolean isClearFlags() {
        return filter instanceof ClearFlags;
    }

    public boolean isShowFlags() {
        return filter instanceof ShowFlags;
    }
}
