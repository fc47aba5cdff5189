/*
 * Shows an answer-report grid with one cell per question id in steps; each cell's status comes
 * from the answer JSON. Tapping a cell opens that question's detail in the host activity. The host
 * is ErrorQuestionReportActivity, and any other host is cast to TkQuestionReportActivity.
 */
package com.torvero.shiping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.TkQuestionReportActivity;
import com.torvero.shiping.adapter.DatikaAdapter;
import com.torvero.shiping.bean.DatikaData;
import com.torlenex.common.MyGridView;
import com.torlenex.view.ErrorQuestionReportActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatibaogaoFragment extends Fragment{
	private String date;
	private DatikaAdapter adapter;
	private String title;
	private int[] steps;
	private int right;
	private String[] answer;
	private ArrayList<DatikaData> list = new ArrayList<DatikaData>();
	public DatibaogaoFragment(){}
	public DatibaogaoFragment(JSONObject answer,int count,int[] steps){
		super();
		// With count 0, or with the no-arg constructor, steps stays null and the list stays empty,
		// so no cell exists that could reach getIndex.
		if(count==0){
			return;
		}
		this.steps = steps;
		// count must not exceed steps.length. A step id that is missing from answer throws
		// JSONException, and that step gets no cell.
		for(int i=0;i<count;i++){
			DatikaData dd = new DatikaData();
			dd.setId(steps[i]);
			try {
				// Example: with steps {5,9} and answer {"5":0,"9":-1}, step 5 gets status 2 and
				// step 9 gets status 0. Any other value gives status 1.
				if(answer.getInt(Integer.toString(steps[i]))==-1){
					dd.setStatus(0);
				}else if (answer.getInt(Integer.toString(steps[i]))==0){
					dd.setStatus(2);
				}else{
					dd.setStatus(1);
				}
				list.add(dd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_datibaogao, container, false);
		initView(view);
		return view;
	}
	public View initView(View view){
		MyGridView lv = (MyGridView)view.findViewById(R.id.datika_gridview);
		adapter = new DatikaAdapter(getActivity(),list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
				DatikaData dd = list.get(position);
				int id = dd.getId();
				// Turns the cell's id back into its 1-based position in steps: id 9 in {5,9} gives
				// 2.
				int index = getIndex(id);
				if(index==-1){
					System.out.println("error index");
				}else{
					if (getActivity() instanceof ErrorQuestionReportActivity)
						((ErrorQuestionReportActivity) getActivity()).goToDescribleActivity(index);
					else
						((TkQuestionReportActivity) getActivity()).goToDescribleActivity(index);
				}

			}
		});
		adapter.notifyDataSetChanged();
		return view;
	}
	private int getIndex(int id){
		for(int i=0;i<steps.length;i++){
			if(steps[i]==id){
				return i+1;
			}
		}
		return -1;
		
	}
}
