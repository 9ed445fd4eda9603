/*
 * Holds one theme choice: the constructor sets the picture id, name and style constant, and after
 * that there are only getters. The fields are package-private, so other classes in this package
 * can still assign them directly.
 */
package com.l99.api.nyx.data;

public class SettingThemeSyleResponse {

	int pic;
	String name;
	int appStyle;

	public int getPic() {
		return pic;
	}

	public String getName() {
		return name;
	}

	public int getAppStyle() {
		return appStyle;
	}


	/**********************************************
	 * 主题样式设置专属model
	 * @param pic  ：主题样式的图片
	 * @param name ：主题样式的名称
	 * @param appStyle ：主题样式对应的常量ID
	 **********************************************
	 */
	public SettingThemeSyleResponse(int pic, String name, int appStyle) {
		super();
		this.pic = pic;
		this.name = name;
		this.appStyle = appStyle;
	}
}
