/*
 * Binds a list of Video items to rows showing step number, title and a local-file icon, reusing
 * recycled rows through a ViewHolder kept in their tag.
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
import com.torvero.shiping.bean.Video;

import java.util.ArrayList;

/**
 * The videos of one step: number (jt_video_num, which the callers highlight), title, and a mark
 * for videos whose url is a complete local file (status 1).
 */
public class VideoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Video> datas = new ArrayList<Video>();

	public VideoListAdapter(Context context, ArrayList<Video> datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated against parent for its layout params without attaching, as the list adds
			// the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false);
			viewHolder.num = (TextView) convertView.findViewById(R.id.jt_video_num);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_video_title);
			viewHolder.local = (ImageView) convertView.findViewById(R.id.item_video_local);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Video v = datas.get(position);
		// Converted to a String because setText with an int would look the value up as a string
		// resource id.
		viewHolder.num.setText(Integer.toString(v.getStepId()));
		viewHolder.title.setText(v.getTitle());
		// Status 1 sets the icon and shows it; any other status hides it, which also clears
		// whatever a recycled row showed before.
		if (v.getStatus() == 1) {
			viewHolder.local.setImageResource(R.drawable.jt_xuanke_bendi);
			viewHolder.local.setVisibility(View.VISIBLE);
		} else {
			viewHolder.local.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView num;
		public TextView title;
		public ImageView local;
	}
}
