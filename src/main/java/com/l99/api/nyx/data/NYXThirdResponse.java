/*
 * Response that reuses the shared data payload.
 */
package com.l99.api.nyx.data;

public class NYXThirdResponse extends BaseResponse
{
	public NYXResponseData data;

}
