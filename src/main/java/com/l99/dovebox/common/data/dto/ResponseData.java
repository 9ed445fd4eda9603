/*
 * Collects fields from many kinds of API replies into one flat payload of public members. A given
 * reply fills only the fields it carries, and the rest keep Java defaults: null for references, 0
 * for numbers, false for booleans. Callers must know which members their request returns.
 * code_type is protected, and getCodeType gives outside code a way to read it.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.api.nyx.data.CharmScoreboard;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bed.wxapi.payinfo.WXinfo;
import com.l99.dovebox.common.data.dao.Avatar;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.CommentNum;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.ImageFileInfo;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dao.PinStick;
import com.l99.dovebox.common.data.dao.Setting;
import com.l99.dovebox.common.data.dao.Topic;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.Village;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.model.CheckRecord;
import com.l99.ui.gift.voo.GoldLog;

import java.util.List;

public class ResponseData {

	public String android_homepage_image;

	public CheckRecord check_local;

	public List<String> keys;

	public String qq;

	public Village village;

	public String message;

	public ImageFileInfo imageFileInfo;

	public int index_image_count;

	public String longbi_info;
	
	/**
	 * gen token
	 */
	public String token;

	public Avatar avatar;

	//user info
	public String name;
	public String birthday;
	public int relationship;
	public int present_num;
	public String format_add_time;
	public int friend_request_number;
	public int timeline_post_number;
	public int notify_number;
	/**
	 * Money and amounts are doubles, so exact cent values may not be represented exactly.
	 */
	public double user_money;
	/**
	 * Payment fields: account, order and payment ids, with paid_time as a raw long next to the
	 * preformatted format_paid_time string.
	 */
	public long account_id;
	public String format_paid_time;
	public String payment_type;
	public long order_id;
	public long payment_id;
	public long paid_time;
	public List<NYXUser> users;

	public boolean returned;

	public String imageFileName;
	public long target_id;
	public long card_id;

	/**
	 * Protected, unlike the other fields, so classes outside this package and its subclasses read
	 * it only through getCodeType.
	 */
	protected int code_type;
	
	public List<GoldLog> logs;

	public float obtain;
	
	public WXinfo weixin;
	//评论
	public Comment comment;
	
	public int limit;
 
	public List<relationUser> relationUsers;
	
	public List<Avatar> avatars;
	
	public List<Comment> likeComments;
	
	public String authcode;
	
	/** 时间轴列表 */
	public List<Dashboard> dashboards;
	
	/**
	 * 时间轴s
	 */
	public Dashboard dashboard;
	
	public List<UserFull> likes;
	/**
	 * Element type is Object, so callers must check and cast each entry.
	 */
	public List<Object> oauths;

	public List<PinDashboard> pindashboards;
	/**
	 * 微博回复
	 */
	public List<Comment> comments;
	/**
	 * 评论总数，点赞数等
	 */
	public CommentNum nums;

	public String ip_address;

	public String rand_code;

	public NYXUser user;
	
	public Setting setting;

	public List<Notify> notifys;

	public List<PinMediaType> pinmediatypes;

	public List<PinStick> pinsticks;

	public List<Topic> topics;
	
	public long commentId;
	
	public CharmScoreboard charm_scoreboard;

	public int friends_num;

	public int following_num;
	
	public int follower_num;

	/**
	 * Separate field from follower_num; setting one leaves the other unchanged.
	 */
	public int follower_number;

	public int like_num;

	/**
	 * now_page and page_num are plain ints with no checks tying them together.
	 */
	public int now_page;

	public int medal_num;
	
	public int comment_num;

	public int view_num;

	public int page_num;

	public int dashboard_num;
	
	/**
	 * Raw time value, separate from the preformatted format_add_time string.
	 */
	public long add_time;
	
	public int vipNums;

	public String code;

	public long startId;

	public double amount;

	public String order_no;

	public int order_statu;

	public String tn;

	public int gender;

	public String service_no;

	public String location;

	public int number;

	public int imageFileSize;

	/**
	 * Plain read of code_type with no conversion.
	 */
	public int getCodeType() {
		return code_type;
	}
}
