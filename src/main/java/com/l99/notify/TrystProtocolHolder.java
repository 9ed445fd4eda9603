/*
 * Holds a CSTrystProtocolAct that the constructor sets and setProtocol may later replace, so
 * getProtocol returns the latest one assigned.
 */
package com.l99.notify;

import com.l99.tryst.CSTrystProtocolAct;

public class TrystProtocolHolder {
    private CSTrystProtocolAct protocol;

    public TrystProtocolHolder(final CSTrystProtocolAct protocol) {
        this.protocol = protocol;
    }

    public CSTrystProtocolAct getProtocol() {
        return protocol;
    }

    public void setProtocol(CSTrystProtocolAct protocol) {
        this.protocol = protocol;
    }
}
