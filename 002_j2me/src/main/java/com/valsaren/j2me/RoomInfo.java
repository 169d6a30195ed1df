/*
 * Mutable record of one room's properties, with a getter and setter for each field and no checks
 * on any value. RoomCanvas reads getStatus, and a status of 0 stops watch requests.
 */
package com.valsaren.j2me;

public class RoomInfo {
	private String name;
	private int playerCount;
	private String password;
	private int rowCount;
	private short status;
	private int viewerCount;
	private int roomNumber;

	private short watchMode;
	private short flags;

	private int roomId;
	private int tableId;
	private int maxSeats;
	private SessionData owner;
	private short capacity;

	/**
	 * On a fresh instance every number is 0 and name, password and owner are null until their
	 * setters run.
	 */
	public RoomInfo() {
	}

	public void setName(String value) {
		name = value;
	}

	public void setPlayerCount(int value) {
		playerCount = value;
	}

	/**
	 * The string is stored as given, including null.
	 */
	public void setPassword(String value) {
		password = value;
	}

	public void setRowCount(int value) {
		rowCount = value;
	}

	public void setStatus(short value) {
		status = value;
	}

	public void setWatchMode(short i) {
		watchMode = i;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public void setRoomId(int id) {
		roomId = id;
	}
	
	public void setTableId(int id) {
		tableId=id;
	}
	
	public void setMaxSeats(int value) {
		maxSeats=value;
	}

	/**
	 * Only the reference is stored, so later changes to that SessionData show through getOwner.
	 */
	public void setOwner(SessionData value) {
		owner = value;
	}

	/**
	 * Not limited to maxSeats or any other field.
	 */
	public void setCapacity(short value) {
		this.capacity = value;

	}

	public void setViewerCount(int value) {
		this.viewerCount = value;
	}

	public void setRoomNumber(int value) {
		roomNumber = value;
	}

	public String getName() {
		return name;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public String getPassword() {
		return password;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getViewerCount() {
		return viewerCount;
	}

	public int getRoomNumber() {
		return roomNumber;
	}

	public short getStatus() {
		return status;
	}

	public short getWatchMode() {
		return watchMode;
	}

	public short getFlags() {
		return flags;
	}

	public int getRoomId() {
		return roomId;
	}
	
	public int getTableId() {
		return tableId;
	}
	
	public int getMaxSeats() {
		return maxSeats;
	}

	public SessionData getOwner() {
		return owner;
	}

	public short getCapacity() {
		return capacity;
	}
}
