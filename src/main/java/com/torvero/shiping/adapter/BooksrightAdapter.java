/*
 * Binds a list of BooksRight items to cover cells, one ImageView per cell, reusing recycled views
 * through a ViewHolder kept in the view's tag.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.BooksRight;

import java.util.ArrayList;

/**
 * Right column of the book screen: the covers of the chosen category, as loaded by BooksActivity.
 */
public class BooksrightAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BooksRight> datas = new ArrayList<BooksRight>();

	public BooksrightAdapter(Context context, ArrayList<BooksRight> datas) {
		this.context = context;
		// Keeps the caller's list, not a copy, so later changes show after notifyDataSetChanged;
		// the initial empty list is replaced here.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates the cell and looks up its ImageView only for a new cell; a recycled one brings
		// its holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// parent supplies the layout params, while false keeps the row unattached so the
			// adapter view can add it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_books_right, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_book_cover);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BooksRight br = datas.get(position);
		// A cover that could not be fetched is null and leaves the cell empty.
		viewHolder.imageView.setImageBitmap(br.getBtm());
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
	}
}
