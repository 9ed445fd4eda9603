/*
 * Response with avatar paths and the start id for the next page.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class NYXInternetAvatars extends BaseResponse
{
	public Avatars data;

	public class Avatars
	{
		public List<String> avatarList;
		public long start_id;
	}
}
