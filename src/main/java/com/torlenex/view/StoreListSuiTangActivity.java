/*
 * Lists the in-class practice topics under which the user has saved questions, as an expandable
 * list, and opens StoreDaTiYeActivity for a chosen item. onCreate calls init, and init calls
 * getData, which fetches the grouped data synchronously with the session id. On success getData
 * caches the "second" object in obj and allocates group_checked, and both are shared with
 * PracticeExpandableListAdapter. On failure the screen switches to a no-record layout. getTitle
 * reads item titles from the cached obj, with each group keyed by its laws number.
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

public class StoreListSuiTangActivity extends Activity{
	private PracticeExpandableListAdapter adapter;
	private JSONObject obj;
	private RelativeLayout loadRelativeLayout;
	private ListView listView;
	private int position=0;
	
	private String url="http://appserver.example:8080/webServer/web/"
			+"index.php?r=store%2Fsecond&first=2";  //http地址
	/**
	 * Equals laws.length and sizes group_checked. A group position of 8 or more would fall outside
	 * that array.
	 */
	private int count=8;
	/**
	 * Per-group click counter shared with the adapter. It is allocated only in a successful
	 * getData.
	 */
	private int [] group_checked;//记录父列表单击次数
	private LinearLayout dataLinearLayout;
	private ImageButton fanhui;
	
	private int child_groupId=-1;  //父列表数据标志，随堂
	private int child_childId=-1;
	
	private int []laws={1,2,3,4,5,6,7,8};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_practice);
		init();  //父列表初始化
		fanhui=(ImageButton)findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Returns the "second" object only when the response is non-empty, parses, has result 1 and
	 * has a non-null "second". Every other path, including a JSONException, returns null and
	 * leaves obj and group_checked unset.
	 */
	public JSONObject getData()
	{
		String sid=GetSessionId.getSessionId(this);
		RdHttpGet get=new RdHttpGet(url, sid);
		try{
			String response=get.getResult();
			JSONObject ob;
			if(response!=null&&response!="")
			{
				JSONObject obj=new JSONObject(response);
				int result=obj.getInt("result");
				if(result==1)
				{
					if(!obj.isNull("second"))
					{
						ob=(JSONObject) obj.get("second");
						group_checked=new int[count];
						for(int i=0;i<count;i++)
						{
							group_checked[i]=0;
						}
						this.obj=ob;
						return ob;
					}
					else
					{
						System.out.println("lianxi:getData:null");	
						return null;
					}
					
				}
				else
				{	
					return null;
				}
			}
			else
			{
				ob=null;
				System.out.println("StoreListSuitangActivity network error");
				return null;
			}
			
		}
		catch(JSONException e)
		{
			System.out.println(e.toString());
		}
		return null;
	}

	public void init()
	{
		ExpandableListView exlist=(ExpandableListView) this.findViewById(R.id.zhenti_list);
		exlist.setGroupIndicator(null);
		JSONObject obj=getData();//获取网络数据
		if(obj==null)
		{
			// When there is no data, the layout is replaced and no list listeners are attached, so
			// getTitle never runs with a null obj.
			this.setContentView(R.layout.norecord_hint);
			TextView tv_title=(TextView) this.findViewById(R.id.textView1);
			tv_title.setText("随堂练习");
			
		}
		else
		{
			adapter=new PracticeExpandableListAdapter(this, obj, group_checked);
			exlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			//父列表点击事件
			exlist.setOnGroupClickListener(new OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// The counter goes up and the adapter redraws. Returning false keeps the
					// list's own expand and collapse.
					group_checked[groupPosition]++;
					StoreListSuiTangActivity.this.adapter.notifyDataSetChanged();
				    return false;
				}
			});
			
			//子类listitem点击事件
			exlist.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
						child_groupId=groupPosition;
						child_childId=childPosition;
					
						final String title=getTitle(child_groupId, child_childId);//获取题目标题
						// An empty title means getTitle found no item, so the click does nothing.
						if(!title.equals(""))
						{
							// A zero count from the adapter means nothing is saved under this
							// item, so only a toast is shown.
							int num=PracticeExpandableListAdapter.getMaxcount(groupPosition,childPosition);
							if(0==num)
							{
								Toast.makeText(StoreListSuiTangActivity.this, "没有收藏，请进入题库答题", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Intent intent=new Intent();
								intent.setClass(StoreListSuiTangActivity.this, StoreDaTiYeActivity.class);
								// Raw list positions are sent. The receiving activity maps second
								// through its own laws array and adds one to third.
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
	 * Example: group 0, child 1 reads obj["1"].data[1].title. Out-of-range positions, a missing
	 * key or missing data all give "".
	 */
	public String getTitle(int child_groupPosition,int child_childPosition)
	{
		
		String title="";
		
			if(child_groupPosition>=0&&child_groupPosition<laws.length)
			{
				int section=laws[child_groupPosition];  //法规号数
				
				if(!obj.isNull(Integer.toString(section)))
				{
					try {
						JSONObject  ob=obj.getJSONObject(Integer.toString(section));
						if(!ob.isNull("data"))
						{
							JSONArray arr=ob.getJSONArray("data");
							if(child_childPosition>=0&&child_childPosition<arr.length())
							{
								title=arr.getJSONObject(child_childPosition).getString("title");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					
				}
			}
		return title;
	}
}
