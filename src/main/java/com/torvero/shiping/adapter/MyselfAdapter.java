/*
 * Binds a list of Myself items to grid cells, each showing the item's drawable and title, and
 * reuses recycled cells through a ViewHolder kept in their tag.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.Myself;

import java.util.ArrayList;

/**
 * A grid of features: one icon and its title per cell.
 */
public class MyselfAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Myself> datas = new ArrayList<Myself>();

	public MyselfAdapter(Context context, ArrayList<Myself> datas) {
		this.context = context;
		// Keeps the caller's list, not a copy; a null list throws on the first getCount.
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
		// Lookups run once per new cell; recycled cells reuse the holder instead of calling
		// findViewById again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myself, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Myself mf = datas.get(position);
		// Both fields are set on every call, since a recycled cell still shows its previous item.
		viewHolder.imageView.setImageDrawable(mf.getDrawable());
		viewHolder.textView.setText(mf.getTitle());
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
