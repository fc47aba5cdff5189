/*
 * Shows an answer-sheet grid with one numbered cell per answer slot, marked as filled when that
 * slot holds text. Tapping a cell sends its number to the host's goToQuestion. The host is
 * ErrorQuestionPaperActivity, and any other host is cast to TkQuestionPaperActivity.
 */
package com.torvero.shiping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.TkQuestionPaperActivity;
import com.torvero.shiping.adapter.DatikaAdapter;
import com.torvero.shiping.bean.DatikaData;
import com.torlenex.view.ErrorQuestionPaperActivity;

import java.util.ArrayList;

public class DatikaFragment extends Fragment{
	private DatikaAdapter adapter;
	private String[] answer;
	private ArrayList<DatikaData> list = new ArrayList<DatikaData>();
	public DatikaFragment(){
	}
	public DatikaFragment(String[] answer){
		super();
		this.answer = answer;
		if(answer.length==0){
			return;
		}
		list.clear();
		// Ids are 1-based slot numbers: {"A","","BC"} gives cells 1, 2 and 3 with statuses 1, 0
		// and 1. Every entry must be non-null for equals to be called.
		for(int i=0;i<answer.length;i++){
			DatikaData dd = new DatikaData();
			dd.setId(i+1);
			int status = 0;
			if(!answer[i].equals("")){
				status = 1;
			}
			dd.setStatus(status);
			list.add(dd);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_datika, container, false);
		initView(view);
		return view;
	}
	public View initView(View view){
		GridView lv = (GridView)view.findViewById(R.id.datika_gridview);
		adapter = new DatikaAdapter(getActivity(),list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
				DatikaData dd = list.get(position);
				int id = dd.getId();
				// Sends the 1-based slot number, which is the grid position plus one.
				if (getActivity() instanceof ErrorQuestionPaperActivity)
					((ErrorQuestionPaperActivity) getActivity()).goToQuestion(id);
				else
					((TkQuestionPaperActivity) getActivity()).goToQuestion(id);
			}
		});
		adapter.notifyDataSetChanged();
		return view;
	}
}
