/*
 * Describes one broadcast entry with its text and sender. It can carry three optional link parts,
 * which point to a guide, an account or a target.
 */
package com.l99.api.nyx.data;

public class LabaInfo
{
	public long id;
	public String desc;

	public long account_id;

	public String photo_path;

	public SubLabInfoGuide guide_link;

	public SubLabInfoAccount account_link;

	public String target_id;
	
	public SubLabInfoTarge targe_link;
	
	/**
	 * These link parts are inner classes, so each one needs an enclosing LabaInfo instance.
	 */
	public class SubLabInfoTarge
	{
		public String link;
		public String target_name;
	}
	
	public class SubLabInfoGuide
	{
		public String link;

		public String guide_msg;
	}

	public class SubLabInfoAccount
	{
		public String account_name;

		public String link;
	}
}
