/*
 * Lists practice topic groups and their items in an expandable list, and opens the wrong-question
 * screen for a chosen item. onCreate calls init, which fetches the data synchronously through
 * getData. getData caches the returned object in the obj field and resets group_checked; the
 * adapter and getTitle both read that state later. A null result swaps in a no-record layout
 * instead of the list. A child click resolves the item's title with getTitle and, when the adapter
 * reports a nonzero count, starts ErrorQuestionActivity with the group and child positions.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.PracticeExpandableListAdapter;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorListSuiTangActivity extends Activity {
	
	
	private ListView listView;
	
	private ImageButton fanhui;
	
	
	private PracticeExpandableListAdapter adapter;
	
	private RelativeLayout loadRelativeLayout;
	
	private int position=0;
	
	private String url="http://app.example:8080/webServer/web/index.php?r=false%2Fsecond&first=2";
	
	/**
	 * Number of groups tracked. group_checked is sized from it, and it matches the eight entries
	 * of laws.
	 */
	private int count=8;
	
	/**
	 * Per-group click counters. The adapter holds the same array, so increments made in the group
	 * click listener appear after notifyDataSetChanged.
	 */
	private int[] group_checked;
	
	private int child_groupId=-1;
	
	private int child_childId=-1;
	
	private LinearLayout dataLinearLayout;
	
	/**
	 * Maps a group position to the numeric key used in the fetched object, so position 0 reads key
	 * "1".
	 */
	private int[] laws={1,2,3,4,5,6,7,8};
	
	/**
	 * Set only by a successful getData and read by getTitle.
	 */
	private JSONObject obj;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_practice);
		init();
		fanhui=(ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
/**
 * Returns the "second" object only when the response parses and its result field is 1. An empty or
 * null response shows a network toast, and a missing "second" only logs. A JSON error is printed.
 * All of these paths return null.
 */
public JSONObject getData() {
		
		JSONObject ob=null;
		
		String sid=GetSessionId.getSessionId(ErrorListSuiTangActivity.this);
		
		
		RdHttpGet get=new RdHttpGet(url, sid);
		
		try {
			
			String str=get.getResult();
			
			if (str!=null&&!"".equals(str)) {
				
				JSONObject obj=new JSONObject(str);
				
				System.out.println("随堂练习 :"+obj.toString());
				
				if (obj.getInt("result")!=1) {
					return ob;
				}
				
				if (!obj.isNull("second")) {
					
					ob=(JSONObject) obj.get("second");
					
					// Counters are recreated as zeros on every successful load, so counts from an
					// earlier load do not carry over.
					group_checked=new int[count];
					
					for (int i = 0; i < count; i++) {
						
						group_checked[i]=0;
						
					}
					
					this.obj=ob;
					
					return ob;
					
				}else{

					System.out.println("lianxi:getData:null");
					//无信息
				}
				
			}else{
				
				Toast.makeText(ErrorListSuiTangActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
			}
			
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
		
		return ob;
	}
	
	
	public void init() {
		
		ExpandableListView expandableListView=(ExpandableListView) findViewById(R.id.zhenti_list);
		
		expandableListView.setGroupIndicator(null);
		
		JSONObject obj=getData();
		
		if (obj==null) {
			// With no data the whole content view is replaced, so the expandable list looked up
			// above is not shown and no listeners are attached to it.
			setContentView(R.layout.norecord_hint);
			
			final TextView tx=(TextView) findViewById(R.id.textView1);
			
			tx.setText("随堂练习");
		}else{
			
			adapter=new PracticeExpandableListAdapter(this, obj, group_checked);
			
			expandableListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
				
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					
					group_checked[groupPosition]++;
					
					adapter.notifyDataSetChanged();
					
					// Returning false lets the list still expand or collapse the group after its
					// counter is bumped.
					return false;
				}
			});
			
			expandableListView.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					
					child_groupId=groupPosition;
					
					child_childId=childPosition;
					
					String title=getTitle(child_groupId, child_childId);
					
					// An empty title means the positions did not resolve to an item, and the click
					// is ignored.
					if (!title.equals("")) {
						int num=PracticeExpandableListAdapter.getMaxcount(groupPosition, childPosition);
						// A zero count for this group and child means there are no wrong questions
						// to review, so a toast is shown instead of opening the next screen.
						if (num==0) {
							Toast.makeText(ErrorListSuiTangActivity.this, "没有错题，请进入题库答题", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent=new Intent();
							intent.setClass(ErrorListSuiTangActivity.this, ErrorQuestionActivity.class);
							// first is fixed to 2, and second and third are raw positions.
							// ErrorQuestionActivity maps them through its own laws table and adds
							// 1 to third, so group 0, child 0 becomes second 1, third 1.
							intent.putExtra("first", 2);
							intent.putExtra("second", child_groupId);
							intent.putExtra("third", child_childId);
							intent.putExtra("title", title);
							startActivity(intent);
						}
					}
					
					return false;
				}
			});
		}
	}
	
	/**
	 * Resolves obj[laws[second]].data[third].title. It returns "" when the group index is outside
	 * laws, the key or the data array is absent, third is out of range, or parsing fails. Example:
	 * second 1, third 0 reads key "2" and takes its first data element.
	 */
	public String getTitle(int second,int third) {
		
		String str = "";
		
		if (second<0||second>=laws.length) {
			return str;
		}
		
		int j=laws[second];
		
		if (obj.isNull(Integer.toString(j))) {
			return str;
		}
		
		
		try {
			JSONObject object=obj.getJSONObject(Integer.toString(j));
			
			if (object.isNull("data")) {
				return str;
			}
			
			JSONArray arr=object.getJSONArray("data");
			
			if (third<0||third>=arr.length()) {
				return str;
			}
			
			JSONObject json=arr.getJSONObject(third);
			
			str=json.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
}
