/*
 * Serializable base for messages, holding the sender's user info and a type string; type has a
 * setter but no getter in this class.
 */
package com.l99.model;

import java.io.Serializable;

public class BaseMessage implements Serializable{
	private ExtMessage.UserInfo2 userInfo;
	private String type;
	public void setType(String type) {
		this.type = type;
	}
	public ExtMessage.UserInfo2 getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(ExtMessage.UserInfo2 userInfo) {
		this.userInfo = userInfo;
	}
}
