/*
 * A notification record whose fields are fixed at construction, except read_flag, which stays
 * writable so an entry can be marked read later.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.api.nyx.data.NYXUser;

public class Notify {
	public final long feed_id;
	public final long actor_id;
	public final int type_id;
	public final long account_id;
	public final String create_time;
	public boolean read_flag;
	public final long dashboard_id;
	public final long comment_id;
	public final int status;
	public final int dashboard_type;
	public final String title;
	public final String text;
	public final String image;
	public final String icon;
	public final NYXUser actor;

	/**
	 * The fifteen arguments map one to one onto the fields; neighbours such as feed_id and
	 * actor_id, or dashboard_id and comment_id, share a type, so swapping them still compiles.
	 */
	public Notify(long feed_id, long actor_id, int type_id, long account_id, String create_time, boolean read_flag, long dashboard_id, long comment_id, int status, int dashboard_type, String title,
	        String text, String image, String icon, NYXUser actor) {
		super();
		this.feed_id = feed_id;
		this.actor_id = actor_id;
		this.type_id = type_id;
		this.account_id = account_id;
		this.create_time = create_time;
		this.read_flag = read_flag;
		this.dashboard_id = dashboard_id;
		this.comment_id = comment_id;
		this.status = status;
		this.dashboard_type = dashboard_type;
		this.title = title;
		this.text = text;
		this.image = image;
		this.icon = icon;
		this.actor = actor;
	}

}
