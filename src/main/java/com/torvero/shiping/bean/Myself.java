/*
 * Pairs a title with a Drawable for one cell. The setter stores the Drawable reference it is
 * given.
 */
package com.torvero.shiping.bean;

import android.graphics.drawable.Drawable;

/**
 * A grid cell: a title and its icon.
 */
public class Myself {
	private String title;
	private Drawable drawable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
