/*
 * Wraps one Present in a public field that callers may read or replace.
 */
package com.l99.notify;

import com.l99.api.nyx.data.Present;

public class PresentHolder {

    public Present present;

    public PresentHolder(final Present present) {
        this.present = present;
    }
}
