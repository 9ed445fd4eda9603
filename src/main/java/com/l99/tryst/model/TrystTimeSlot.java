/*
 * Immutable pairing of a Date with an int index.
 */
package com.l99.tryst.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrystTimeSlot {
    private final Date date;
    private final int index;

    public TrystTimeSlot(Date date, int index) {
        this.date = date;
        this.index = index;
    }

    public Date getDate(){
        return date;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Builds a new formatter on each call, so no formatter is shared. It formats in the default
     * time zone with a 24-hour clock.
     */
    public String formatDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
