/*
 * Binds a list of JiangYi steps to rows that show each step's title, plus a mark view that appears
 * only when the step's status is 1; recycled rows keep their views in a ViewHolder tag.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.JiangYi;

import java.util.ArrayList;

/**
 * The steps of one author's videos; the step with status 1 carries the "最新" mark.
 */
public class VideoAuthorAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JiangYi> datas = new ArrayList<JiangYi>();

	public VideoAuthorAdapter(Context context, ArrayList<JiangYi> datas) {
		this.context = context;
		// Keeps the caller's list itself, so whoever owns that list decides the rows; the empty
		// initial list is replaced here.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_author, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_author_step_title);
			viewHolder.mark = (TextView) convertView.findViewById(R.id.item_author_step_new);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JiangYi jy = datas.get(position);
		viewHolder.title.setText(jy.getTitle());
		// Visibility is set in both branches because a recycled row may still show the previous
		// step's mark; any status other than 1, such as 0 or 2, hides it.
		if (jy.getStatus() == 1) {
			viewHolder.mark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mark.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public TextView mark;
	}
}
