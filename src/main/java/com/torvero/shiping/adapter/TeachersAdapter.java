/*
 * Binds teacher rows and expands at most one of them, chosen by the static select index that
 * setSelect sets. getView compares each position with that index to choose the long or short texts
 * and the arrow image; setSelect only stores the index, so rows change the next time they are
 * drawn.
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
import com.torvero.shiping.bean.TeachersData;

import java.util.ArrayList;

/**
 * Teacher rows. The selected row is expanded: it shows the full motto and biography, the others
 * their short previews.
 */
public class TeachersAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TeachersData> datas = new ArrayList<TeachersData>();
	/**
	 * Position of the expanded row, -1 for none. Static, so it outlives the adapter that
	 * TeachersActivity rebuilds after each tap.
	 */
	private static int select = -1;

	public TeachersAdapter(Context context, ArrayList<TeachersData> datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Records a tap on a row: it expands that row.
	 */
	public static void setSelect(int position) {
		// A position outside the list, such as -1, expands no row; the value is shared by every
		// adapter instance.
		select = position;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teachers, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.item_teacher_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_teacher_name);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.item_teacher_intro);
			viewHolder.str = (TextView) convertView.findViewById(R.id.item_teacher_str);
			viewHolder.arrow = (ImageView) convertView.findViewById(R.id.item_teacher_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TeachersData td = datas.get(position);
		// getImageId is used as a drawable resource id.
		viewHolder.image.setImageResource(td.getImageId());
		viewHolder.name.setText(td.getName());
		// Both branches set the texts and the arrow, so a recycled row that was expanded returns
		// to its short form. With select 2, row 2 gets getIntro1, getStr2 and shangshuangjiantou,
		// and the other rows get getIntro, getStr1 and xiashuangjiantou.
		if (position == select) {
			viewHolder.intro.setText(td.getIntro1());
			viewHolder.str.setText(td.getStr2());
			viewHolder.arrow.setImageResource(R.drawable.shangshuangjiantou);
		} else {
			viewHolder.intro.setText(td.getIntro());
			viewHolder.str.setText(td.getStr1());
			viewHolder.arrow.setImageResource(R.drawable.xiashuangjiantou);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView intro;
		public TextView str;
		public ImageView arrow;
	}
}
