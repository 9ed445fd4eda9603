/*
 * Carries the login reward, new-user tasks and daily tasks in one payload. The constructor sets
 * login_reward, new_user and daily, while daily_info and task_flag keep their defaults unless
 * assigned directly.
 */
package com.l99.dovebox.common.data.dto;

import java.util.List;

public class NewerTaskResponseData {
	public LoginReward login_reward;
	public List<NewUser> new_user;
	public List<DailyTask.DailyTaskDetail> daily_info;
	public boolean task_flag;
	private DailyTask daily;

	public NewerTaskResponseData(LoginReward login_reward,
			List<NewUser> new_user, DailyTask daily) {
		super();
		this.login_reward = login_reward;
		this.new_user = new_user;
		this.daily = daily;
	}

	/**
	 * Non-static, so creating a NewUser needs an enclosing NewerTaskResponseData instance.
	 */
	public class NewUser {
		public boolean flag;
		public String desc;
		public String link;
		public long bed_point;
		public NewUser(boolean flag, String desc, String link, long bed_point) {
			super();
			this.flag = flag;
			this.desc = desc;
			this.link = link;
			this.bed_point = bed_point;
		}
		
	}
}
