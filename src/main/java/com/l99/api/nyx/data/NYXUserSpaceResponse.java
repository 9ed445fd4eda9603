/*
 * Response carrying one NYXUserSpace.
 */
package com.l99.api.nyx.data;

public class NYXUserSpaceResponse extends BaseResponse {
    public NYXUserSpace data;

}
