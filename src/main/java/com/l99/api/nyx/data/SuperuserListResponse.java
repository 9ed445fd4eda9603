/*
 * Page of super users: each CombUser pairs a SuperUser record with the full NYXUser profile. The
 * SuperUser record holds its own id, a user id, a live id and a creation time.
 * SuperuserListResponseData puts number, limit and startId beside the list. All types are
 * getter-only over private fields, and the getters use camelCase names, so getUserId reads user_id
 * and getSuperUsers reads super_users.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class SuperuserListResponse extends BaseResponse {

	public static class SuperUser {
		private long id;
		private long user_id;
		private long live_id;
		private String create_time;

		public long getId() {
			return id;
		}

		public long getUserId() {
			return user_id;
		}

		public long getLiveId() {
			return live_id;
		}

		public String getCreateTime() {
			return create_time;
		}
	}

	public static class CombUser {
		private SuperUser super_user;
		private NYXUser user;

		public NYXUser getUser() {
			return user;
		}

		public SuperUser getSuperUser() {
			return super_user;
		}
	}

	public static class SuperuserListResponseData {
		private int number;
		private int limit;
		private int startId;
		private List<CombUser> super_users;

		public int getNumber() {
			return number;
		}

		public int getLimit() {
			return limit;
		}

		public int getStartId() {
			return startId;
		}

		public List<CombUser> getSuperUsers() {
			return super_users;
		}
	}

	private SuperuserListResponseData data;

	public SuperuserListResponseData getData() {
		return data;
	}
}
