/*
 * Plain holder for one room row: nine private fields, each with a getter and setter that read or
 * write it directly, with no checks or conversion, so the caller fills it field by field.
 */
package com.calmeto.mqttsdk.dao;

/**
 * One public chat room of the room list (10007), a row of GroupRoomListRowDao's table.
 */
public class GroupRoomListRow {

	/**
	 * Fields keep Java defaults until set: 0 for the numbers and null for the name and
	 * description, which the getters return as they are.
	 */
	private int roomNo;
	private int roomTag;
	private int roomIndex;
	private int roomState;
	private int roomUserCount;
	private int roomVisitorsCount;
	/**
	 * The only long field of the row; the other numeric fields are ints.
	 */
	private long roomCreateTime;
	private String roomName;
	private String roomDescribe;

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public int getRoomTag() {
		return roomTag;
	}

	public void setRoomTag(int roomTag) {
		this.roomTag = roomTag;
	}

	public int getRoomIndex() {
		return roomIndex;
	}

	public void setRoomIndex(int roomIndex) {
		this.roomIndex = roomIndex;
	}

	public int getRoomState() {
		return roomState;
	}

	public void setRoomState(int roomState) {
		this.roomState = roomState;
	}

	public int getRoomUserCount() {
		return roomUserCount;
	}

	public void setRoomUserCount(int roomUserCount) {
		this.roomUserCount = roomUserCount;
	}

	public int getRoomVisitorsCount() {
		return roomVisitorsCount;
	}

	public void setRoomVisitorsCount(int roomVisitorsCount) {
		this.roomVisitorsCount = roomVisitorsCount;
	}

	public long getRoomCreateTime() {
		return roomCreateTime;
	}

	public void setRoomCreateTime(long roomCreateTime) {
		this.roomCreateTime = roomCreateTime;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomDescribe() {
		return roomDescribe;
	}

	public void setRoomDescribe(String roomDescribe) {
		this.roomDescribe = roomDescribe;
	}
}
