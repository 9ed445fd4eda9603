/*
 * Adds a task payload, data, to the fields BaseResponse supplies.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.api.nyx.data.BaseResponse;

public class NewerTaskResponse extends BaseResponse {
	public NewerTaskResponseData data;
	
}
