/*
 * Response whose data holds one receive flag.
 */
package com.l99.api.nyx.data;

public class MsgPushResponse extends BaseResponse {
	public MsgPushData data;

	public class MsgPushData {
		public boolean receive_flag;
	}
}
