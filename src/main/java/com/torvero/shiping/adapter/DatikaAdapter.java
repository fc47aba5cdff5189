/*
 * Feeds an answer-sheet grid from a list of DatikaData: each cell shows the item's id as text and
 * an image chosen by its status. Inflated views are recycled through a ViewHoleder kept in the
 * view's tag.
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
import com.torvero.shiping.bean.DatikaData;

import java.util.ArrayList;

/*
 * 答题卡
 */
public class DatikaAdapter extends BaseAdapter {
	private ArrayList<DatikaData> datas = new ArrayList<DatikaData>();
	private Context context;
	
	/**
	 * Keeps the caller's list reference itself, so later changes to that list show after the
	 * adapter is refreshed.
	 */
	public DatikaAdapter(Context context,ArrayList<DatikaData> datas){
		this.context=context;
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
		ViewHoleder viewHoleder=null;
		if(convertView==null){
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_datika_child, null);
			viewHoleder.imageView = (ImageView) convertView.findViewById(R.id.datika_child_image);
			viewHoleder.textView = (TextView) convertView.findViewById(R.id.datika_child_text);
			convertView.setTag(viewHoleder);
		}else{
			viewHoleder = (ViewHoleder) convertView.getTag();
		}
	
		DatikaData dd = datas.get(position);//根据position得到数据实体
		int status = dd.getStatus();//答题状态
		int id = dd.getId();
		viewHoleder.textView.setText(Integer.toString(id));
		// Status 0 uses dayuan_bai, 1 uses dayuan_lan, and 2 (wrong) uses dayuan_hong. Any other
		// value sets no image, so a recycled cell keeps the previous item's image.
		switch(status){
			case 0:
				viewHoleder.imageView.setImageResource(R.drawable.dayuan_bai);
				break;
			case 1:
				viewHoleder.imageView.setImageResource(R.drawable.dayuan_lan);
				break;
			case 2://错误
				viewHoleder.imageView.setImageResource(R.drawable.dayuan_hong);
				break;
		}
		return convertView;
	}

	private class ViewHoleder{
		public TextView textView;
		public ImageView imageView;
	}
}
