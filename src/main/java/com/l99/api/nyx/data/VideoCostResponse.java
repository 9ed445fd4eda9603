/*
 * Base response whose data holds only the log id of a video charge.
 */
package com.l99.api.nyx.data;

public class VideoCostResponse extends BaseResponse {

	public CostData data;
	
	public	class CostData {
		public long log_id;
	}
}
