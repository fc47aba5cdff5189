/*
 * Holds one cover cell: its link, image name and Bitmap. appimage can be set but has no getter, so
 * only url and btm are read back.
 */
package com.torvero.shiping.bean;

import android.graphics.Bitmap;

/**
 * One cover in the right-hand grid of BooksActivity.
 */
public class BooksRight {
	private String url;
	private String appimage;
	private Bitmap btm;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAppimage(String appimage) {
		this.appimage = appimage;
	}

	public Bitmap getBtm() {
		return btm;
	}

	public void setBtm(Bitmap btm) {
		this.btm = btm;
	}
}
