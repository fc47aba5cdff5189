/*
 * Feeds a question's option list: each row shows an option letter and its text. The letter's
 * background marks the row as picked, going by choice, or, once answer is non-empty, as correct,
 * going by answer. initData rebuilds the rows from option texts and letters them in order.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.DatiData;

import java.util.ArrayList;

public class DatiyeAdapter extends BaseAdapter {

	/**
	 * choice is a string of letters, and a row counts as picked when its letter occurs in it, so
	 * "AC" marks rows A and C.
	 */
	private String choice = "";
	private String answer = "";
	private ArrayList<DatiData> datas = new ArrayList<DatiData>();	
	private Context context;
	
	public DatiyeAdapter(Context context,ArrayList<DatiData> arr,String choice){
		this.context = context;
		this.datas = arr;
		this.choice = choice;
	}
	
	/**
	 * Passing a non-empty answer switches getView from showing the picked letters to showing the
	 * correct letters.
	 */
	public DatiyeAdapter(Context context,ArrayList<DatiData> arr,String choice,String answer){
		this.context = context;
		this.datas = arr;
		this.choice = choice;
		this.answer = answer;
	}
	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}
	
	/**
	 * An empty array returns early and leaves the current rows in place. Otherwise the rows are
	 * replaced and lettered from 'A' (65), so index 0 gives A and index 2 gives C.
	 */
	public void initData(String[] datas){
		if(datas.length == 0){
			return;
		}
		// Clearing changes the same list object the constructor received, which the caller also
		// holds.
		this.datas.clear();
		for(int i=0;i<datas.length;i++){
			DatiData dd = new DatiData();
			dd.setAnswer(String.valueOf((char)(i+65)));
			dd.setDesc(datas[i]);
			this.datas.add(dd);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoleder viewHoleder = null;
		if(convertView == null){
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_datiye_option, null);
			viewHoleder.textView = (TextView) convertView.findViewById(R.id.child_text);
			viewHoleder.choice = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}
		
		DatiData dd = datas.get(position);
		viewHoleder.textView.setText(dd.getDesc());
		viewHoleder.choice.setText(dd.getAnswer());
				
		// Example: with answer "B" and choice "A", row B gets yuanquanlan and row A gets yuan,
		// because answer takes precedence over choice.
		if(answer.equals("")){//没显示答案
			if(choice.indexOf(dd.getAnswer()) == -1){
				viewHoleder.choice.setBackgroundResource(R.drawable.yuan);
			}else{
				viewHoleder.choice.setBackgroundResource(R.drawable.yuanquanlan);
			}		
		}else{//答案显示,显示正确答案
			if(answer.indexOf(dd.getAnswer()) != -1){//正确答案
				viewHoleder.choice.setBackgroundResource(R.drawable.yuanquanlan);
			}else{
				viewHoleder.choice.setBackgroundResource(R.drawable.yuan);
			}
		}
		
		return convertView;
	}
	
	private class ViewHoleder{
		public TextView textView;
		private TextView choice;
	}
	

}
