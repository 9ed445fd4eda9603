/*
 * Adds profile, account and avatar fields to User; gender starts at -1, while the other numbers
 * start at zero.
 */
package com.l99.dovebox.common.data.dao;

public class UserFull extends User {

	public int age;
	public String birthday;
	public int gender = -1;
	public String weight;
	public String height;
	public int status;
	public String mobile_phone;
	public String purposes;
	public String emotion;
	public String desc;
	public String figure;
	public String manifesto;

	public String password;

	public int follow;

	public boolean gag_flag;

	public int avatar_status;
	public int avatar_recommend;

	/**
	 * Any other avatar_status, including the default 0, counts as usable.
	 */
	public boolean isAvatarStatusOk() {
		// 状态 2 表示头像不可用
		if (avatar_status == 2)
			return false;
		else
			return true;
	}
}
