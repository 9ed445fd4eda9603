/*
 * Reply whose data is a BroadcastInfoData holding effects and broadcasts.
 */
package com.l99.api.nyx.data;

public class BroadcastInfoResponse extends BaseResponse {

    public BroadcastInfoData data;

}
