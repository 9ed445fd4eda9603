/*
 * Photo path and id, with text dimensions parsed to double on each read.
 */
package com.l99.api.nyx.data;

public class SimplePhoto {

	public String path;
	public String width;
	public String height;
	public long photoId;
	/**
	 * Throws NullPointerException for null and NumberFormatException for non-numeric text; "720"
	 * gives 720.0.
	 */
	public double getHeight()
	{
		return   Double.valueOf(height);
	}
	public  double getWidth()
	{
		return Double.valueOf(width);
	}
}
