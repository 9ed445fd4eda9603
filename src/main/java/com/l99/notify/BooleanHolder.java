/*
 * Carries one boolean flag, set in the constructor and read through isEnabled.
 */
package com.l99.notify;

public class BooleanHolder {
    private boolean enabled;

    public BooleanHolder(final boolean flag) {
        this.enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
