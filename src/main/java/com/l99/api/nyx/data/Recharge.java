/*
 * Holds one recharge offer as public fields with no behavior; each field starts at its Java
 * default until assigned.
 */
package com.l99.api.nyx.data;

public class Recharge {
	public int recharge_id;

	public float amount;

	public int recharge_amount;

	public String show_icon;

	public int bg_type;

	public String bg_icon;

	public boolean hot_flag;

	public int show_type;

	public int debris;

	public String title;

	public String desc;

	public int purchase_amount;

}
