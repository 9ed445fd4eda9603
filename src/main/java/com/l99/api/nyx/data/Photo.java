/*
 * Immutable photo record. Every field is final, and the one constructor sets all eighteen of them.
 * Flags such as comment, anonymous and delete are stored as booleans.
 */
package com.l99.api.nyx.data;

/**
 * 
 * 照片
 * 
 */
public class Photo {
	public final int array_id;

	public final String big_path;

	/**
	 * 是否可以匿名评论，[“0”：否 ，”1”：是]
	 */
	public final boolean anony_flag;

	/**
	 * 所属分类ID
	 */
	public final long category_id;

	/**
	 * 是否可以评论，[“0”：否 ，”1”：是]
	 */
	public final boolean comment_flag;

	/**
	 * 外层ID
	 */
	public final long dashboard_id;

	public final long photo_id;

	/**
	 * An int, while photo_id and dashboard_id are long.
	 */
	public final int account_id;

	public final int sort_index;

	public final boolean post_flag;

	/**
	 * 图片名称，给用户看的
	 */
	public final String photo_name;

	/**
	 * 图片描述
	 */
	public final String photo_desc;

	/**
	 * 图片文件占用大小
	 */
	public final int photo_size;

	/**
	 * 创建时间
	 */
	public final String create_time;

	/**
	 * 图片被浏览次数
	 */
	public final int notes_num;

	/**
	 * 图片宽
	 */
	public final int width;

	/**
	 * 图片高
	 */
	public final int height;

	/**
	 * 图片是否已被删除[“0”：是,”1”：否]
	 */
	public final boolean delete_flag;

	/**
	 * Parameters begin with height and width, not in field order; for example, new Photo(480, 640,
	 * ...) gives height 480 and width 640.
	 */
	public Photo(int height, int width, long photo_id, long category_id, long dashboard_id, int account_id, String photo_name, String photo_desc, int photo_size, String big_path, String create_time,
			int notes_num, int array_id, int sort_index, boolean delete_flag, boolean comment_flag, boolean anony_flag, boolean post_flag) {
		super();
		this.height = height;
		this.width = width;
		this.photo_id = photo_id;
		this.category_id = category_id;
		this.dashboard_id = dashboard_id;
		this.account_id = account_id;
		this.photo_name = photo_name;
		this.photo_desc = photo_desc;
		this.photo_size = photo_size;
		this.big_path = big_path;
		this.create_time = create_time;
		this.notes_num = notes_num;
		this.array_id = array_id;
		this.sort_index = sort_index;
		this.delete_flag = delete_flag;
		this.comment_flag = comment_flag;
		this.anony_flag = anony_flag;
		this.post_flag = post_flag;
	}

}
