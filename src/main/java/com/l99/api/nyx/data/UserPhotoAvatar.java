/*
 * Serializable record for one avatar photo: path and ids, a price with an old price, like counts
 * and flags, sale, main and default markers, a local file path and a notes count. All fields are
 * public and start at Java defaults.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;

public class UserPhotoAvatar implements Serializable {

	public String h;
	
	public String w;
	
	public String path;
	
	public long account_id;
	
	public long avatars_id;
	
	public boolean marking;
	
	public String avatars_path;
	
	public boolean ask_flag; //已求购
		
	public int like_num;
	
	public boolean like_flag; //已喜欢
	
	public boolean is_like;//已喜欢
	
	public boolean is_buy;//已售出
	
	public boolean main_flag;  //主头像

	public float price;
	
	public float old_price;//old price

	public int owner_id;
	
	public boolean default_flag; //默认头像
	
	public String localPath;
	
	public String create_time;
	
	public int notes_num;
	
}
