/*
 * Base response listing users by account id, name and photo path through two nested non-static
 * inner classes.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class UserInfoResponse extends BaseResponse{
	public UsersInfo data;
	
	public class UsersInfo {
		public List<UserInfo> users;
		
		public class UserInfo	{
			public long account_id;
			public String name;
			public String photo_path;
		}
		
	}
}
