/*
 * Holds one gift-sending record: the sender and receiver accounts, the gift and its count,
 * creation and acceptance times, status flags, hour and minute counts, and a profit value.
 */
package com.l99.ui.gift.voo;

import com.l99.api.nyx.data.Present;
import com.l99.dovebox.common.data.dao.User;

public class PresentLog {

	public User from_account;
	public User to_account;
	public long to_id;
	public long id;
	public String create_time;
	public String accept_time;
	public int count;
	public String content;
	public Present present;
	public int accept_flag;
	public int expired_flag;
	public int last_hour;
	public int last_minute;
	public float profit;
	public int longbi_flag;
	public boolean anony_flag;


	/**
	 * Only the sender, to_id, create_time, count, content and present are printed; the other
	 * fields are left out.
	 */
	@Override
	public String toString() {
		return "PresentLog [from_account=" + from_account + ", to_id=" + to_id
				+ ", create_time=" + create_time + ", count=" + count
				+ ", content=" + content + ", present=" + present + "]";
	}

}
