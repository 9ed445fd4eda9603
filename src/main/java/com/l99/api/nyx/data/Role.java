package com.l99.api.nyx.data;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

/**
 * 配置角色类, 用来存储配置角色信息与web或后台数据对应
 */
public class Role {

	/**
	 * Sentinel gender that ROLE_ALL uses, standing for no single gender.
	 */
	public static final int TYPE_INVALID = -1;

	/**
	 * Labels are read once, when Role is first loaded, and keep the language in effect at that
	 * moment. DoveboxApp.getInstance() must already return a usable instance by then.
	 */
	public static Role ROLE_FEMALE = new Role(0, DoveboxApp.getInstance().getString(R.string.label_rename_gender_female), 0, "");
	public static Role ROLE_MALE = new Role(1, DoveboxApp.getInstance().getString(R.string.label_rename_gender_male), 1, "");
	public static Role ROLE_ALL = new Role(2, DoveboxApp.getInstance().getString(R.string.label_rename_gender_all), TYPE_INVALID, "");
	public static Role ROLE_DIY = new Role(3, DoveboxApp.getInstance().getString(R.string.label_diy), 2, "");

	private boolean mSelected;

	/**
	 * 角色id, 用来与后台或web交互
	 */
	public int role_id;

	/**
	 * 角色名称
	 */
	public String role_name;

	/**
	 * 0-女 1-男 -1-全部
	 */
	public int gender;

	/**
	 * 角色图像地址
	 */
	public String img;

	/**
	 * 
	 * @param id 角色id，用来与后台或web交互
	 * @param name 名称
	 * @param type 0-女 1-男 2-DIY
	 */
	public Role(int id, String name, int type, String img) {
		super();
		role_id = id;
		role_name = name;
		gender = type;
		this.img = img;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}


}
