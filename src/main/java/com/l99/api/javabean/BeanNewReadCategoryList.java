/*
 * Holds one article entry of a reading category list, with nested classes for the source site, the
 * video and the author. getBeanFromJsonObject builds an entry from an org.json JSONObject but
 * reads only id, title, image, update_at, source_url, text and the site name; every other field
 * keeps its default. getTimeStamp formats update_at on first use and caches the text in timeStamp
 * so later calls reuse it.
 */
package com.l99.api.javabean;

import android.text.TextUtils;

import com.l99.bedutils.text.TimeUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanNewReadCategoryList {
	/**
	 * id, image, text and source_url start as empty strings, so a bean returned early after a JSON
	 * error still has non-null values for them.
	 */
	public String id = "";
	public String title; // 文章标题
	public List<String> category_ids; // 文章的标签是一个数组
	public String image = "";
	public String text = "";
	private List<String> images; // 文章中的图片
	/**
	 * getTimeStamp formats only values above 0, so 0 leaves timeStamp empty.
	 */
	public long update_at = 0; // 更新时间
	public int status = 0;
	protected int post_type = 0; // 类型
	private long create_at; // 文章创建时间
	protected long dashboard_id; // 置顶文章的帖子的id
	private int top; // 帖子是否是置顶的
	private int hot; // 帖子是否是推荐的
	public String source_url = "";
	/**
	 * Created eagerly so the parser can write from.site_name without a null check.
	 */
	public FromBean from = new FromBean();
	private SelfVideo video;
	private Author author;
	private String view_num;
	private boolean like_flag;
	private int comment_num;
	private int like_num;
	private String from_id;
	public List<String> tags; /* 所有标签的总汇 */

	/**
	 * Empty until the first getTimeStamp call with update_at above 0. Because it is public,
	 * setting it directly to non-empty text stops that formatting from ever running.
	 */
	public String timeStamp = ""; // 格式化后的更新时间，首次读取时生成
	public String empty = "";

	public int getTop() {
		return top;
	}

	public int getHot() {
		return hot;
	}

	public String getView_num() {
		return view_num;
	}

	public boolean isLike_flag() {
		return like_flag;
	}

	public void setLike_flag(boolean like_flag) {
		this.like_flag = like_flag;
	}

	public SelfVideo getVideo() {
		return video;
	}

	public Author getAuthor() {
		return author;
	}

	public static class FromBean {
		public String site_logo = "";
		public String site_name = "";
		public String site_homepage = "";
		public int post_num = 0;
		private String id;

		public String getId() {
			return id;
		}
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public int getLike_num() {
		return like_num;
	}

	public List<String> getImages() {
		return images;
	}

	public static class SelfVideo {
		private int duration;
		private int type;
		private String icon;
		private String url;

		public String getUrl() {
			return url;
		}

		public String getIcon() {
			return icon;
		}

		public int getDuration() {
			return duration;
		}

		public int getType() {
			return type;
		}
	}

	public static class Author {
		private String avatar;
		private String pendant_path;
		private String name;
		private String id; /* 帖子用户ID */
		private long accountId;
		private long longNO; /* longno */
		private int post_num;
		private String remark_name;

		/**
		 * Levels are ints here, while Account in NewReadComment holds vip_level and wealth_level
		 * as Strings.
		 */
		private int vip_level, wealth_level, charm_level;
		private String local_name;
		private int level;
		private int vip_type;
		private int gender;
		private int vip_flag;
		private int age;
		private int certif;

		public String getRemark_name() {
			return remark_name;
		}

		public int getAge() {
			return age;
		}

		public int getVip_flag() {
			return vip_flag;
		}

		public int getVip_type() {
			return vip_type;
		}

		public int getLevel() {
			return level;
		}

		public String getLocal_name() {
			return local_name;
		}

		public int getCharm_level() {
			return charm_level;
		}

		public int getWealth_level() {
			return wealth_level;
		}

		public int getVip_level() {
			return vip_level;
		}

		public int getCertif() {
			return certif;
		}

		public String getPendant_path() {
			return pendant_path;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public int getPost_num() {
			return post_num;
		}

		public long getAccountId() {
			return accountId;
		}

		public int getGender() {
			return gender;
		}

		public long getLongNO() {
			return longNO;
		}
	}

	public long getCreate_at() {
		return create_at;
	}

	public long getDashboardId() {
		return dashboard_id;
	}

	public int getPostType() {
		return post_type;
	}

	/**
	 * Formats only when update_at is positive and timeStamp is still empty, then caches the
	 * result. Once set, later changes to update_at are not reflected. With update_at 0 it returns
	 * the empty string. Both branches end by returning the same field.
	 */
	public String getTimeStamp() {
		if (update_at > 0 && TextUtils.isEmpty(timeStamp)) {
			// Date(long) takes milliseconds since the epoch, so update_at must be in milliseconds
			// for the formatted text to be right.
			timeStamp = TimeUtils.formatRelativeDate("M月dd日 HH:mm", new Date(update_at));
			return timeStamp;
		} else {
			return timeStamp;
		}
	}

	/**
	 * Fills fields in order and stops at the first JSONException, returning the partly filled bean
	 * rather than null. For example, a missing source_url leaves it empty and skips text and from.
	 * id, title, update_at and source_url are required keys, because getString and getLong throw
	 * when a key is absent.
	 */
	public static BeanNewReadCategoryList getBeanFromJsonObject(JSONObject obj) {
		BeanNewReadCategoryList bean = new BeanNewReadCategoryList();
		try {
			bean.id = obj.getString("id");
			bean.title = obj.getString("title");
			if (obj.has("image")) {
				bean.image = obj.getString("image");
			}
			bean.update_at = obj.getLong("update_at");
			bean.source_url = obj.getString("source_url");
			if (obj.has("text")) {
				// Turns each full-width ideographic space into an ASCII space before trim, because
				// String.trim strips only characters up to U+0020 and would leave full-width ones.
				bean.text = obj.getString("text").replace('　', ' ').trim();
			}

			// Only site_name is read from the nested object; site_logo, site_homepage, post_num
			// and id keep their defaults.
			if (obj.has("from")) {
				JSONObject obj_from = obj.getJSONObject("from");
				if (obj_from.has("site_name")) {
					bean.from.site_name = obj_from.getString("site_name").trim();
				}
			}
		} catch (JSONException e) {
			// The error is only printed, so a caller gets the same bean type whether parsing
			// finished or not.
			e.printStackTrace();
		}
		return bean;
	}
}
