/*
 * Keeps one process-wide instance holding a user id; getInstance creates it lazily under a lock,
 * and uid starts at 0.
 */
package com.torlenex.common;

/**
 * 当前登录用户的id，0表示未登录
 */
public class UserId {

	private static UserId instance;
	private int uid = 0;

	private UserId() {
	}

	public static synchronized UserId getInstance() {
		if (instance == null) {
			instance = new UserId();
		}
		return instance;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
