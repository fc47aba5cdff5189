/*
 * Plain getter/setter pairs with no checks. A fresh instance has id, size and totalBytes of 0 and
 * a null title and url. totalBytes is an int and so tops out at Integer.MAX_VALUE.
 */
package com.torvero.shiping.bean;

/**
 * A downloaded group or file: title, number of files, bytes, local path.
 */
public class VideoDownload {
	private int id;
	private String title;
	private int size;
	private int totalBytes;
	private String url;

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

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(int totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
