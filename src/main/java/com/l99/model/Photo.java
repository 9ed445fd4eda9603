/*
 * Serializable photo record with id, width, height, description, name and big-image path.
 */
package com.l99.model;

import java.io.Serializable;

public class Photo implements Serializable{
	
	private static final long serialVersionUID = -7915610059220860642L;
	public long photo_id;
	public int width;
	public int height;
	public String photo_desc;
	public String photo_name;
	public String big_path;
}
