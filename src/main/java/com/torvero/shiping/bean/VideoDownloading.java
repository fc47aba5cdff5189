/*
 * A snapshot of one download for display. Nothing here keeps percent in step with currentsize and
 * totalsize, so whoever fills the object sets all three.
 */
package com.torvero.shiping.bean;

/**
 * A running download: status true while paused.
 */
public class VideoDownloading {
	private int id;
	private String url;
	private String title;
	private String file;
	/**
	 * Defaults to false, so a new entry counts as running until set. Its accessor is getStatus.
	 */
	private boolean status;
	private int percent;
	private int currentsize;
	private int totalsize;

	/**
	 * id has only a setter, so nothing here reads it back.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getCurrentsize() {
		return currentsize;
	}

	public void setCurrentsize(int currentsize) {
		this.currentsize = currentsize;
	}

	public int getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}
}
