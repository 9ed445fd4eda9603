/*
 * Serializable extension message that adds optional gift, live-room notice and block payloads to
 * the user info and type from BaseMessage. Only gift and blockInfo have accessors here; the other
 * payload classes hold private fields with no accessors in this class. UserInfo2 orders users by
 * today's rank value, highest first. toString gives a short log line built from the sender name
 * and the gift.
 */
package com.l99.model;

import java.io.Serializable;

public class ExtMessage extends BaseMessage implements Serializable {
	private Gift gift;
	private GroupOnline groupOnline;
	private Warning warning;
	private DisableNotice disable;
	private BigGift bigGift;
	private BlockInfo blockInfo;

	@Override
	public String toString() {
		// Builds "ExtMsg:" followed by the name and a slash, then the gift name, a slash and the
		// icon when present; e.g. user A with gift Rose and icon r.png gives
		// "ExtMsg:A/Rose/r.png".
		StringBuilder sb = new StringBuilder();
		sb.append("ExtMsg:");
		if (getUserInfo() != null) {
			sb.append(getUserInfo().getName()).append("/");
		}
		if (getGift() != null) {
			sb.append(getGift().getName()).append("/")
					.append(getGift().getIcon());
		}
		return sb.toString();
	}

	public Gift getGift() {
		return gift;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}

	public BlockInfo getBlockInfo() {
		return blockInfo;
	}

	public void setBlockInfo(BlockInfo blockInfo) {
		this.blockInfo = blockInfo;
	}

	public static class UserInfo2 implements Serializable,Comparable{
		private String name;
		private String user_id;
		private String photo_path;
		private int charm_level;
		private int wealth_level;
		private int vip_flag;
		private float today_rank_value;

		@Override
		public int compareTo(Object another) {
			// Raw Comparable: a non-UserInfo2 argument throws ClassCastException from the cast.
			return compareRank((UserInfo2)another);
		}

		public void setTodayRankValue(float today_rank_value) {
			this.today_rank_value = today_rank_value;
		}

		public String getPhotoPath() {
			return photo_path;
		}

		public void setPhotoPath(String photo_path) {
			this.photo_path = photo_path;
		}

		public void setUserId(String user_id) {
			this.user_id = user_id;
		}

		public void setCharmLevel(int charm_level) {
			this.charm_level = charm_level;
		}

		public void setVipFlag(int vip_flag) {
			this.vip_flag = vip_flag;
		}

		public void setWealthLevel(int wealth_level) {
			this.wealth_level = wealth_level;
		}


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		public int compareRank(UserInfo2 another){
			// The arguments are reversed so higher rank values sort first; e.g. comparing 5
			// against 3 gives Float.compare(3, 5) = -1.
			return Float.compare(another.today_rank_value, today_rank_value);
		}
	}

	public static class Gift implements Serializable {
		private String name;
		private String icon;
		private String num;
		private int gif_flag;
		public void setGifFlag(int gif_flag) {
			this.gif_flag = gif_flag;
		}
		/**
		 * Separate from repeat_send: isRepeatSend() returns this package-private flag, not a value
		 * derived from repeat_send.
		 */
		boolean isRepeatSend;
		private int repeat_send;
		public boolean isRepeatSend() {
			return isRepeatSend;
		}
		public int getRepeatSend() {
			return repeat_send;
		}
		public void setRepeatSend(int repeat_send) {
			this.repeat_send = repeat_send;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public void setNum(String num) {
			this.num = num;
		}
	}

	public static class GroupOnline implements Serializable {
		private long live_id;
		private int online_num;
	}

	public static class Warning implements Serializable {
		private long live_id;
		private String msg;
	}

	public static class DisableNotice implements Serializable {

		private long live_id;
		private String live_msg;
		private String user_msg;
	}

	public static class BigGift implements Serializable {
		private String live_name;
		private long live_id;
		private String gift_path;
		private String gift_name;
		private String from;
		private String g_link;

	}

	/**
	 * Fields are package-private and are only written through the setters here.
	 */
	public static class BlockInfo implements Serializable{
		String block_account_id;
		String em_user_id;
		String name;

		public void setEmUserId(String emUserId){
			this.em_user_id = emUserId;
		}

		public void setName(String name){
			this.name = name;
		}

		public void setBlockAccountId(String accountId){
			this.block_account_id = accountId;
		}

	}
}
