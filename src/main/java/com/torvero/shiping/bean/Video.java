/*
 * Holds one video entry plus an optional song that goes with it: id and title, the step as text
 * and as number, a file name and url, a status flag, and sizes for the video and the song. All
 * fields are plain getter/setter pairs with no checks.
 */
package com.torvero.shiping.bean;

/**
 * One video of a step. status 1 means url is a complete local file.
 */
public class Video {
	private int id;
	private String title;
	/**
	 * Write-only, since no getter reads it back; stepId is the readable form of the step.
	 */
	private String step;
	private int stepId;
	private String file;
	private String url;
	/**
	 * Only the value 1 carries a meaning here; any other value counts as not a complete local
	 * copy.
	 */
	private int status;
	/**
	 * Sizes are ints, so each tops out at Integer.MAX_VALUE.
	 */
	private int video_size;
	private String song_name;
	private String song_down;
	private int song_size;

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

	public void setStep(String step) {
		this.step = step;
	}

	public int getStepId() {
		return stepId;
	}

	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVideo_size() {
		return video_size;
	}

	public void setVideo_size(int video_size) {
		this.video_size = video_size;
	}

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public String getSong_down() {
		return song_down;
	}

	public void setSong_down(String song_down) {
		this.song_down = song_down;
	}

	public int getSong_size() {
		return song_size;
	}

	public void setSong_size(int song_size) {
		this.song_size = song_size;
	}
}
