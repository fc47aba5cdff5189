/*
 * Lists past-year groups and their exam points from a server request made during creation, and
 * opens ErrorQuestionActivity for a point that has wrong questions. getLinianData fetches the
 * "second" object, keeps it in obj and sizes group_checked; initViews passes both to
 * TruthExpandableListAdapter, or shows a no-record layout when the data is null. getTitle reads a
 * point's title from obj, keyed by year, so click handling depends on obj having been loaded
 * first.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.TruthExpandableListAdapter;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorListActivity extends Activity {
	private JSONObject obj;
	private TruthExpandableListAdapter adapter;
	private String	url="http://appserver.example:8080/webServer/web/index.php?r=false%2Fsecond&first=1";
	/**
	 * The number of groups, matching the length of years; group_checked is sized from it.
	 */
	private int count=5;
	private int child_groupId=-1,child_childId=-1;
	private int position=0;
	/**
	 * Maps group position to the year key in obj; for example, group 1 reads key "2014".
	 */
	private int[] years={2015,2014,2013,2012,2011};
	private ImageButton fanhui;
	private int[] group_checked;

	public ErrorListActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_truth);
		 initViews();
		 fanhui=(ImageButton) findViewById(R.id.fanhui);
		 fanhui.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) {
				finish();
			}
			 
		 });
	}
	

	public JSONObject  getLinianData() {
		String sid=GetSessionId.getSessionId(this);
		RdHttpGet get=new RdHttpGet(url,sid);
	    try {
			String str=get.getResult();
			if(str!=null&&str!="")
			{
				JSONObject obj=new JSONObject(str);
				// Any result other than 1 yields null, which makes initViews show the no-record
				// layout.
				if(obj.getInt("result")!=1)
				   return null;
				if(!obj.isNull("second"))
				{
					JSONObject ob=(JSONObject) obj.get("second");
					// The click counters start at 0 per group, and the same array is handed to the
					// adapter, so increments made in onGroupClick reach it.
					group_checked=new int[count];
					for(int i=0;i<count;i++)
						group_checked[i]=0;
					this.obj=ob;
					return ob;
				}
				else 
				{
					System.out.println("linianf:getLinianData:null");
					return null;
				}
			}
			else
			{
				Toast.makeText(this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				return null;
			}
		} catch (JSONException e) {
			 System.out.println("error:"+e.toString());
		}
		return null;
	}

	private void initViews() {
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.zhenti_list);
		expandableListView.setGroupIndicator(null);
		JSONObject obj=getLinianData();
		if(obj==null)
			setContentView(R.layout.norecord_hint); 
		else
		{
			adapter = new TruthExpandableListAdapter(this, obj,group_checked);
			expandableListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					
					// Returning false lets the list still expand or collapse the group after
					// counting the click.
					group_checked[groupPosition]++;
					adapter.notifyDataSetChanged();
					return false;
				}
			});
				
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					child_groupId=groupPosition;
					child_childId=childPosition;					
					String str=getTitle(child_groupId, child_childId);
					// An empty title means the position has no entry, so the click does nothing.
					if(str.equals(""))
						return false;
					int num=TruthExpandableListAdapter.getMaxcount(groupPosition, childPosition);
					// A zero count blocks opening the point and prompts the user to answer from
					// the question bank instead.
					if(num==0)
					{
						Toast.makeText(ErrorListActivity.this, "没有错题，请进入题库答题", Toast.LENGTH_SHORT).show();
						return false;
					}
					Intent intent = new Intent();
					intent.setClass(ErrorListActivity.this, ErrorQuestionActivity.class);
					intent.putExtra("first", 1);
					// Raw group and child positions are sent, not the year value; the receiver has
					// to map them.
					intent.putExtra("second", child_groupId);
					intent.putExtra("third", child_childId);
					intent.putExtra("title", str);
					startActivity(intent);
					return false;
				}
			});
			
		}
	}
	
	public String getTitle(int second,int third)
	{
		// Returns "" for an out-of-range group, a missing year, missing data or an out-of-range
		// child.
		if(second<0||second>=years.length)
			return "";
		int index=years[second];
		if(obj.isNull(Integer.toString(index)))
			return "";
		try {
			JSONObject ob=obj.getJSONObject(Integer.toString(index));
			if(ob.isNull("data"))
			   return "";
			JSONArray arr=ob.getJSONArray("data");
			return third>=0&&third<arr.length()?arr.getJSONObject(third).getString("title"):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
}
