/*
 * Response for login rewards, with a show flag, the per-day items and VIP info.
 */
package com.l99.api.nyx.data;

import java.util.ArrayList;

public class LoginAwardData extends BaseResponse {

	public LoginData data;

	public class LoginData {
		public boolean show;
		public ArrayList<Item> item;
		public String vip_desc;
		public boolean vip_flag;
	}

	/**
	 * One reward day; count is long, while origin_count and extra_count are int.
	 */
	public class Item {
		public int day;
		public int type;
		public long count;
		public int origin_count;
		public int extra_count;
		public String path;
		public boolean now_flag;
		public boolean receive_flag;
	}
}
