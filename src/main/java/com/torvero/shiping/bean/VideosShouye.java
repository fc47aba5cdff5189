/*
 * VideosShouyeAdapter reads only name and resId. resId goes straight to setImageResource, and
 * authorId is carried along without being read by that adapter.
 */
package com.torvero.shiping.bean;

/**
 * A teacher tile of the video home page.
 */
public class VideosShouye {
	private String name;
	private int resId;
	private int authorId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
}
