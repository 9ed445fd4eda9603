/*
 * Base response whose data is a public list of avatar photo records.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class UserPhotoResponse extends BaseResponse {

	public List<UserPhotoAvatar> data;
	
}
