/*
 * Response wrapping one page of gallery data.
 */
package com.l99.api.nyx.data;

public class NYXGalleryResponse extends BaseResponse {
    public NYXGalleryData data;

}
