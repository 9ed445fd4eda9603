/*
 * Response whose data holds the list of guide types.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class GuideTypeListResponse extends BaseResponse
{

	public GuideTypeList data;

	public class GuideTypeList
	{
		public List<GuideType> types;
	}
}
