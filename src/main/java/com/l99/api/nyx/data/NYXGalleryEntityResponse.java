/*
 * Response carrying one gallery entity.
 */
package com.l99.api.nyx.data;

public class NYXGalleryEntityResponse extends BaseResponse
{
	public GalleryEntity data;

}
