/*
 * Serializable check-in record with place id and name, time, string coordinates, content, status
 * and client, plus a fixed serialVersionUID.
 */
package com.l99.model;

import java.io.Serializable;

public class CheckRecord implements Serializable {
	
	private static final long serialVersionUID = 7715511089565907884L;
	public long check_id;
	public long check_local;
	public String check_local_name;
	public String check_time;
	public String lat;
	public String lng;
	public String content;
	public int check_status;
	public String client;
}
