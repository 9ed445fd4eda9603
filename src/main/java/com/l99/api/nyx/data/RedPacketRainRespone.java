/*
 * Wraps a base response around one AllNotiMsgInfo payload, exposed read-only through getData.
 */
package com.l99.api.nyx.data;

import com.calmeto.mqttsdk.entity.AllNotiMsgInfo;

public class RedPacketRainRespone extends BaseResponse {

    private AllNotiMsgInfo data;

    public AllNotiMsgInfo getData() {
        return data;
    }
}
