/*
 * Holds one news entry. The time and image are kept as plain strings exactly as given, with no
 * parsing or checking here.
 */
package com.torvero.shiping.bean;

/**
 * One news item of news/index.
 */
public class NewsData {
	private int id;
	private String title;
	private String time;
	private String image;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
