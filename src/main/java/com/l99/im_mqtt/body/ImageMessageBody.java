/*
 * Image message payload holding the remote and local paths, dimensions and a nested size object.
 * toString renders the whole object as JSON through Gson.
 */
package com.l99.im_mqtt.body;

import com.google.gson.Gson;

public class ImageMessageBody extends MessageBody {
	public String url = "";
	public String local_url = "";
	public long height;
	public long width;

	public String getLocal_Url() {
		return local_url;
	}
	public void setLocal_Url(String local_url) {
		this.local_url = local_url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public class ImageInfo {
		public long height;
		public long width;
	}
	/**
	 * Field initializers run before the constructor body, so size already exists when it is zeroed
	 * here despite being declared further down.
	 */
	public ImageMessageBody() {
		size.height = 0;
		size.width = 0;
	}
	public ImageInfo size = new ImageInfo();

	public ImageInfo getSize() {
		if (size == null)
			size = new ImageInfo();
		return size;
	}
	public void setSize(ImageInfo size) {
		this.size = size;
	}
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
}
