/*
 * A plain holder with a getter and setter per field. A new instance has id 0, a null title and
 * status 0 until set.
 */
package com.torvero.shiping.bean;

/**
 * One step of an author's videos: step number, title, status 1 for the newest step.
 */
public class JiangYi {
	private int id;
	private String title;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
