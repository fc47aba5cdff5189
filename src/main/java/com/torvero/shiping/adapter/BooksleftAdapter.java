/*
 * Adds nothing to MyselfAdapter, so each cell is bound exactly as there, from the item's drawable
 * and title.
 */
package com.torvero.shiping.adapter;

import android.content.Context;

import com.torvero.shiping.bean.Myself;

import java.util.ArrayList;

/**
 * Left column of the book screen: one category per cell, its icon in imageView1 and its title,
 * shown as the 我的 grid shows its cells.
 */
public class BooksleftAdapter extends MyselfAdapter {

	public BooksleftAdapter(Context context, ArrayList<Myself> datas) {
		super(context, datas);
	}
}
