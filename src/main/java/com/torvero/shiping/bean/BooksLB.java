/*
 * Holds one book-list entry: its id and sort order, the link it opens, the image name, and the
 * decoded Bitmap once one is set. id and order have setters only, so nothing here reads them back.
 */
package com.torvero.shiping.bean;

import android.graphics.Bitmap;

/**
 * A book cover from book/info: the link it opens, the image name and the loaded picture.
 */
public class BooksLB {
	private int id;
	private int order;
	private String url;
	private String appimage;
	private Bitmap btm;

	public void setId(int id) {
		this.id = id;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppimage() {
		return appimage;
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
