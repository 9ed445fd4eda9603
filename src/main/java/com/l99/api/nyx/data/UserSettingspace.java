/*
 * Holds a user's own space summary: friend and follow counts, balances, level and experience,
 * charm, VIP state, gift counters, unread like counts and avatar review data. Most fields are
 * private behind getters and setters. present_num and the money, point, VIP and gift fields near
 * the end are public and can also be written directly. The no-argument constructor leaves
 * everything at defaults, while the fifteen-argument one sets counters, level and experience data
 * but leaves the VIP, flag and avatar fields untouched.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

public class UserSettingspace {

	/**
	 * toString prints this list whole, so the output shape depends on BedUser's own toString.
	 */
	private List<BedUser> hits;
	private long account_id;
	public int present_num;
	private int content_num;
	private int friend_count; //朋友数量
	private int following_count; //关注数量
	private int follower_count; //粉丝数量
	private float longbi;
	private int vip_flag;
	private int charm_change_flag;
	/**
	 * Getter only, like group_chat_num: with no setter, only code in this class or reflection can
	 * assign it.
	 */
	private int expression_version;
	private int group_chat_num;

	/**
	 * level, level_desc, charm, exp and level_up_exp are set together by the long constructor and
	 * each has its own setter; nothing here derives level from exp.
	 */
	private int level;
	private String level_desc;
	private long charm;
	private long exp;
	private long level_up_exp;

	

	/**
	 * 地痞打赏特权有效期限
	 */
	private Boolean daily_flag;

	public int getExpression_version() {
		return expression_version;
	}

	/**
	 * Null until assigned and has no setter at this level; its counts can be changed through the
	 * bean's own setters.
	 */
	private UreadLikeBean unread_like_count;
	private boolean space_info_flag;
	
	public UreadLikeBean getUnread_like_count() {
		return unread_like_count;
	}

	/**
	 * Static nested and Serializable, so it can be created and written out without a
	 * UserSettingspace; its friend_count is a separate field from the outer friend_count.
	 */
	public static class UreadLikeBean implements Serializable{

		public int getLiked_count() {
			return liked_count;
		}

		public void setLiked_count(int liked_count) {
			this.liked_count = liked_count;
		}

		public int getFriend_count() {
			return friend_count;
		}

		public void setFriend_count(int friend_count) {
			this.friend_count = friend_count;
		}

		private int liked_count;
		private int friend_count;
	}
	
	private int attention_me_new_count;

	public int getAttention_me_new_count() {
		return attention_me_new_count;
	}

	public void setAttention_me_new_count(int attention_me_new_count) {
		this.attention_me_new_count = attention_me_new_count;
	}

	public int getGroup_chat_num() {
		return group_chat_num;
	}


	private String avatar_auth_path;
	
	public String getAvatar_auth_path() {
		return avatar_auth_path;
	}

	public void setAvatar_auth_path(String avatar_auth_path) {
		this.avatar_auth_path = avatar_auth_path;
	}

	/**
	 * Boxed Integer, so null is distinct from 0, and unboxing a null value throws
	 * NullPointerException.
	 */
	private Integer avatar_status;
	
	public Integer getAvatar_status() {
		return avatar_status;
	}

	public void setAvatar_status(Integer avatar_status) {
		this.avatar_status = avatar_status;
	}

	public int getCharm_change_flag() {
		return charm_change_flag;
	}

	public void setCharm_change_flag(int charm_change_flag) {
		this.charm_change_flag = charm_change_flag;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public String getLevel_desc() {
		return level_desc;
	}

	public void setLevel_desc(final String level_desc) {
		this.level_desc = level_desc;
	}

	public long getCharm() {
		return charm;
	}

	public void setCharm(final long charm) {
		this.charm = charm;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(final long exp) {
		this.exp = exp;
	}

	public long getLevel_up_exp() {
		return level_up_exp;
	}

	public void setLevel_up_exp(final long level_up_exp) {
		this.level_up_exp = level_up_exp;
	}

	/**
	 * From here on the fields are public and bypass getters and setters entirely; bed_money and
	 * points are long, while bed_point is float.
	 */
	public long bed_money;
	
	public long points;
	
	public float bed_point;
	
	public String vip_expired;

	public int vip_level;

	public int vip_level_change_flag;
	
	public long new_present_num; //new gift number
	
	public long accept_present_times; // receive gift times

	/**
	 * Leaves every field at its default: null for lists, strings and boxed values, zero for
	 * counts, false for flags.
	 */
	public UserSettingspace() {
	}

	
	/**
	 * Assigns fifteen values in parameter order. vip_flag, charm_change_flag, daily_flag, the
	 * avatar fields, unread_like_count, space_info_flag and the public money and VIP fields stay
	 * at defaults.
	 */
	public UserSettingspace(final List<BedUser> hits, final long account_id, final int present_num,
			final int content_num, final int friend_count, final int following_count, final int follower_count,
			final float longbi, final int level, final String level_desc, final long charm, final long exp,
			final long level_up_exp, final long new_present_num, final long accept_present_times) {
		this.hits = hits;
		this.account_id = account_id;
		this.present_num = present_num;
		this.content_num = content_num;
		this.friend_count = friend_count;
		this.following_count = following_count;
		this.follower_count = follower_count;
		this.longbi = longbi;
		this.level = level;
		this.level_desc = level_desc;
		this.charm = charm;
		this.exp = exp;
		this.level_up_exp = level_up_exp;
		this.new_present_num = new_present_num;
		this.accept_present_times = accept_present_times;
	}

	/**
	 * Output starts with the label NYXSettingspaceResponse rather than this class name, so search
	 * logs for that label; only hits, account_id, present_num, content_num and longbi appear.
	 */
	@Override
	public String toString() {
		return "NYXSettingspaceResponse [hits=" + hits + ", account_id="
				+ account_id + ", present_num=" + present_num
				+ ", content_num=" + content_num + ", longbi=" + longbi + "]";
	}

	public List<BedUser> getHits() {
		return hits;
	}

	public void setHits(List<BedUser> hits) {
		this.hits = hits;
	}

	public long getAccount_id() {
		return account_id;
	}

	public void setAccount_id(long account_id) {
		this.account_id = account_id;
	}

	/**
	 * Reads the same public present_num field, so direct writes and setPresent_num are
	 * interchangeable.
	 */
	public int getPresent_num() {
		return present_num;
	}

	public void setPresent_num(int present_num) {
		this.present_num = present_num;
	}

	public int getContent_num() {
		return content_num;
	}

	
	public int getFriend_count() {
		return friend_count;
	}

	/**
	 * Changes only the outer friend_count, not UreadLikeBean's friend_count.
	 */
	public void setFriend_count(int friend_count) {
		this.friend_count = friend_count;
	}

	public int getFollowing_count() {
		return following_count;
	}

	public void setFollowing_count(int following_count) {
		this.following_count = following_count;
	}

	public int getFollower_count() {
		return follower_count;
	}

	public void setFollower_count(int follower_count) {
		this.follower_count = follower_count;
	}

	public void setContent_num(int content_num) {
		this.content_num = content_num;
	}

	public float getLongbi() {
		return longbi;
	}

	public void setLongbi(float longbi) {
		this.longbi = longbi;
	}


	public int getVip_flag() {
		return vip_flag;
	}

	public void setVip_flag(int vip_flag) {
		this.vip_flag = vip_flag;
	}

    /**
     * Boxed Boolean that stays null until set, so unboxing it into a boolean then throws
     * NullPointerException.
     */
    public Boolean getDaily_flag() {
        return daily_flag;
    }

    public void setDaily_flag(Boolean daily_flag) {
        this.daily_flag = daily_flag;
    }

    public boolean isSpace_info_flag() {
        return space_info_flag;
    }

    public void setSpace_info_flag(boolean space_info_flag) {
        this.space_info_flag = space_info_flag;
    }
}
