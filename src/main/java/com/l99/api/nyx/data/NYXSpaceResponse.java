/*
 * Response carrying one user space.
 */
package com.l99.api.nyx.data;

public class NYXSpaceResponse extends BaseResponse {
    public UserSpace data;

}
