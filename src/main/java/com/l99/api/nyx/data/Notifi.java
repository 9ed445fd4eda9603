/*
 * One notification: its type, the actor, a template with its data, a link, a time and a read flag.
 */
package com.l99.api.nyx.data;

/**
 * 
 * 通知
 * 
 */
public class Notifi {
	public long account_id;
	public int type;
	public Actor actor_account;
	public long notify_id;
	public String template;
	public long template_id;
	public String template_data;
	public String link;
	public String create_time;
	public boolean read_flag;

	/**
	 * Inner class, so each Actor belongs to a Notifi.
	 */
	public class Actor {
		public long account_id;
		public String name;
		public String photo_path;
		public int level;
		public int gender;
		public int certif;
		public int vip_flag;	// 是否是VIP
		public int vip_type;	// VIP类型【1：准玩家，2：玩家，3：资深玩家，4：骑士，5：男爵，6：子爵，7：伯爵，8：公爵，9：国王】
		public String remark_name;
		public boolean block_flag;
		public String level_desc;
		public long long_no;
	}
}
