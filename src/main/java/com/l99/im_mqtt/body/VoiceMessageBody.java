/*
 * Voice message payload holding remote and local paths, duration, file length, size and a play
 * status. Both constructors start the two paths as empty strings and fileLength at zero.
 */
package com.l99.im_mqtt.body;

public class VoiceMessageBody extends MessageBody {
	public String url;
	private long size;
	/** 录音片段时长 */
	public int duration;
	public String local_url;
	public long fileLength;
	private int playStatue;
	
	public int getPlayStatue() {
		return playStatue;
	}
	public void setPlayStatue(int playStatue) {
		this.playStatue = playStatue;
	}
	
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public VoiceMessageBody(int duration) {
		this.duration = duration;
		url = "";
		fileLength = 0;
		local_url = "";
	}
	public VoiceMessageBody() {
		duration = 0;
		url = "";
		fileLength = 0;
		local_url = "";
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * getLength and setLength are a second name for duration; they read and write the same field
	 * as setDuration.
	 */
	public int getLength() {
		return duration;
	}
	public void setLength(int duration) {
		this.duration = duration;
	}
	/**
	 * getFile_length and setFile_length are alias accessors for the fileLength field.
	 */
	public long getFile_length() {
		return fileLength;
	}
	public void setFile_length(long file_length) {
		this.fileLength = file_length;
	}
	public String getUrl() {
		return url;
	}
	public String getLocal_Url() {
		return local_url;
	}
	public void setLocal_Url(String local_url) {
		this.local_url = local_url;
	}

}
