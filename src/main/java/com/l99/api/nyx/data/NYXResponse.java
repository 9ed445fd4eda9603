/*
 * Response whose data is the shared multi-purpose payload.
 */
package com.l99.api.nyx.data;

public class NYXResponse extends BaseResponse {
    public NYXResponseData data;

    public NYXResponseData getData() {
        return this.data;
    }
}
