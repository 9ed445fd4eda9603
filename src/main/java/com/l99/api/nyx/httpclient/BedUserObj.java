/*
 * Holder that wraps a single BedUser under the field user.
 */
package com.l99.api.nyx.httpclient;

import com.l99.api.nyx.data.BedUser;

public class BedUserObj {
    public BedUser user;
}
