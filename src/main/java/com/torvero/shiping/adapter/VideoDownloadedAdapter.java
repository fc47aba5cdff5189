/*
 * Lists downloaded video groups with a title, a file count, the size in whole megabytes and an
 * optional checkbox. Checkbox states live in a static map shared by every instance. Each
 * constructor replaces that map with a new one holding false for every current position, and
 * outside code reads or swaps it through the static accessors. flag 0 hides the checkboxes.
 * Otherwise type 1 shows every box checked, and any other type shows the map's value for the row.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.VideoDownload;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDownloadedAdapter extends BaseAdapter {
	
	/**
	 * Keyed by list position; the newest adapter's constructor discards any selections made
	 * through an earlier one.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	
	private Context context;
	private ArrayList<VideoDownload> datas = new ArrayList<VideoDownload>();
	private boolean all = false;
	
	private int flag = 0;
	private int type = 0;
	
	public VideoDownloadedAdapter(Context context, int flag, ArrayList<VideoDownload> datas){
		this.context = context;
		this.datas = datas;
		this.flag = flag;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}
	
	public VideoDownloadedAdapter(Context context, int flag, ArrayList<VideoDownload> datas, int type){
		this.context = context;
		this.datas = datas;
		this.flag = flag;
		this.type = type;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}
	
	public VideoDownloadedAdapter(Context context, int status, ArrayList<VideoDownload> datas, boolean all){
		this.context = context;
		this.datas = datas;
		this.all = all;
		this.flag = status;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}
	
	public VideoDownloadedAdapter(Context context, ArrayList<VideoDownload> datas){
		this.context = context;
		this.datas = datas;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		VideoDownloadedAdapter.isSelected = isSelected;
	}

	/**
	 * Covers only the positions present at construction, so rows added to datas later have no
	 * entry.
	 */
	private void initData(){
		for(int i=0; i<datas.size(); i++){
			getIsSelected().put(i, false);
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHoleder viewHoleder = null;
		
		if(view == null){
			viewHoleder = new ViewHoleder();
			view = LayoutInflater.from(context).inflate(R.layout.jt_downloaded_child, null);
			
			viewHoleder.textView1 = (TextView) view.findViewById(R.id.downloaded_title);
			viewHoleder.textView2 = (TextView) view.findViewById(R.id.downloaded_size);
			viewHoleder.textView3 = (TextView) view.findViewById(R.id.downloaded_bytes);
			viewHoleder.checkbox = (CheckBox) view.findViewById(R.id.downloaded_checkbox);
			
			view.setTag(viewHoleder);
		}else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		
		VideoDownload v = datas.get(position);
		
		viewHoleder.textView1.setText(v.getTitle());
		
		String size = Integer.toString(v.getSize());
		size += "个文件";
		
		// Integer division rounds down: 5,000,000 bytes shows "4M", and anything under 1,048,576
		// bytes shows "0M".
		String bytes = Integer.toString(v.getTotalBytes()/1024/1024);
		bytes += "M";
		
		viewHoleder.textView2.setText(size);
		viewHoleder.textView3.setText(bytes);
		
		if(flag == 0){
			
			viewHoleder.checkbox.setVisibility(View.GONE);
			
		}else{
			
			if(type == 1){
				viewHoleder.checkbox.setChecked(true);
			}else{
				// Unboxes the map entry, so the map must hold a value for every position shown.
				viewHoleder.checkbox.setChecked(getIsSelected().get(position));
			}
			
		}
		
		return view;
	}
	
	private class ViewHoleder{
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
		private CheckBox checkbox;
	}
}
