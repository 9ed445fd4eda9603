/*
 * A contact entry from some source, with most fields fixed at construction while name, isInvited,
 * isSelected and user stay writable. equals chooses among three rules depending on whether user is
 * set and on sourceToken.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.api.nyx.data.NYXUser;

public class relationUser {
	public final long accountId;
	public final long longNo;
	public final String source;
	public final String sourceToken;
	public String name;
	public final String headImg;
	public final int gender;
	public final boolean isvip;
	/**
	 * 是否是推荐关注
	 */
	public final boolean recommend;
    public boolean isInvited;
	public final long createTime;
	public boolean isSelected;
	public relationUser(long accountId, long longNo,
			String source,String sourceToken,
			String name, String headImg, int gender,boolean isvip,
			boolean recommend, long createTime,NYXUser user) {
		super();
		this.accountId = accountId;
		this.longNo = longNo;
		this.source = source;
		this.sourceToken = sourceToken;
		this.name = name;
		this.headImg = headImg;
		this.gender = gender;
		this.isvip = isvip;
		this.recommend = recommend;
		this.createTime = createTime;
		this.user = user;
	}
	public NYXUser user;
	/**
	 * When user is set, equality compares user.long_no on both sides. Objects of another type,
	 * or entries without a user, are not equal to it.
	 */
	@Override
	public boolean equals(Object o) {
		if(user!=null){
			return o instanceof relationUser && ((relationUser)o).user!=null
					&& this.user.long_no==((relationUser)o).user.long_no;
		} else if(this.sourceToken.equals("phone")){
			return o instanceof relationUser && this.sourceToken.equals(((relationUser) o).sourceToken);
		} 
		// All other entries fall back to Object.equals and are equal only to themselves.
		return super.equals(o);
	}
}
