/*
 * Feeds a list or grid from a list of VideosShouye items. Each item's image comes from its
 * resource id and its text from its name. Rows are inflated from item_videos_shouye only when no
 * recycled row is offered. The list passed in is kept by reference, so the caller's later changes
 * show after notifyDataSetChanged.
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
import com.torvero.shiping.bean.VideosShouye;

import java.util.ArrayList;

/**
 * The teacher tiles of the video home page: photo and name.
 */
public class VideosShouyeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this empty default with its argument, so the default is never the
	 * list in use.
	 */
	private ArrayList<VideosShouye> datas = new ArrayList<VideosShouye>();

	public VideosShouyeAdapter(Context context, ArrayList<VideosShouye> datas) {
		this.context = context;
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
		// The position doubles as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row. One is inflated, and its two child
		// views are stored in a ViewHolder tag so that later reuses skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_videos_shouye, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_videosy_image);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.item_videosy_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VideosShouye vs = datas.get(position);
		viewHolder.imageView.setImageResource(vs.getResId());
		viewHolder.textView.setText(vs.getName());
		return convertView;
	}

	/**
	 * Caches a row's image and text views; it is attached to the row as its tag.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
