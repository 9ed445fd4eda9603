/*
 * Holds a gift response whose data is a single int, read through getData and 0 until assigned.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class ResponseGift extends BaseResponse {

	private int data;

	public int getData() {
		return data;
	}

}
