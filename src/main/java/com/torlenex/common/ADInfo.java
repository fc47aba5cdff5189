/*
 * Holds one banner entry for ImageCycleView: an image url and content text, both empty strings
 * until set.
 */
package com.torlenex.common;

/**
 * banner图信息
 */
public class ADInfo {

	private String url = "";
	private String content = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
