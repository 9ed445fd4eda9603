/*
 * Adds a ResponseData payload and an integer status to the BaseResponse fields.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.api.nyx.data.BaseResponse;

public class Response extends BaseResponse {

	public ResponseData data;
	public int status;
}
