/*
 * Holds one day's task list and its completion tally as public fields set by the constructors.
 * Count keeps a completed/target pair, and each DailyTaskDetail keeps one task's text, link,
 * target, points and progress.
 */
package com.l99.dovebox.common.data.dto;

import java.util.List;

public class DailyTask {
	public List<DailyTaskDetail> detail;
	// 收集/目标 情况
	public Count count;

	public DailyTask(List<DailyTaskDetail> detail, Count count) {
		super();
		this.detail = detail;
		this.count = count;
	}

	public static class Count {
		public long completed;
		public long target;

		public Count(long completed, long target) {
			super();
			this.completed = completed;
			this.target = target;
		}
	}

	public static class DailyTaskDetail {
		public String desc;
		public String link;
		public long target;
		public long bed_point;
		public long completed;
		public String icon;
		public int type;
		public String title;
		public boolean flag;
		/**
		 * Sets only five fields; icon, type, title and flag keep their defaults until assigned
		 * directly.
		 */
		public DailyTaskDetail(String desc, String link, long target,
				long bed_point, long completed) {
			super();
			this.desc = desc;
			this.link = link;
			this.target = target;
			this.bed_point = bed_point;
			this.completed = completed;
		}
		
		
	}
}
