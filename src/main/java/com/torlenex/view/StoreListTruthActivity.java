/*
 * Lists past-exam years under which the user has saved questions, as an expandable list, and opens
 * StoreDaTiYeActivity for a chosen paper. onCreate calls initViews, and initViews calls
 * getLinianData, which fetches the grouped data synchronously with the session id. On success
 * getLinianData caches the "second" object in obj and allocates group_checked, and both are shared
 * with TruthExpandableListAdapter. On failure the screen switches to a no-record layout. getTitle
 * reads titles from obj, with each group keyed by the year in years.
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
import android.widget.Toast;

import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.R;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.TruthExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListTruthActivity extends Activity {
	private TruthExpandableListAdapter adapter;
	private JSONObject obj;
	private String url = "http://appserver.example:8080/webServer/web/"
			+ "index.php?r=store%2Fsecond&first=1";
	/**
	 * Equals years.length and sizes group_checked.
	 */
	private int count = 5;
	private int[] group_checked;//父列表单击次数
	private ImageButton fanhui;

	private int child_groupId=-1;  //父列表数据标志
	private int child_childId=-1;
	private int position=0;
    /**
     * Maps a group position to the year string used as a key in obj. Position 0 reads key "2015".
     */
    private int [] years={2015,2014,2013,2012,2011};  //数字到真题表述换算
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_truth);
		initViews(); //初始化父类列表
		fanhui=(ImageButton) this.findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    finish(); //返回上一页面
				
			}
		});
		
	}
	
    /**
     * Returns the "second" object only when the response is non-empty, parses, has result 1 and
     * has a non-null "second". An empty response, a JSONException or any other result returns
     * null.
     */
    public JSONObject getLinianData()
    {
    	String sid=GetSessionId.getSessionId(this);
		RdHttpGet get=new RdHttpGet(url, sid);
		try {

			JSONObject ob;
			String response=get.getResult();
			if(response!=null&&response!="")
			{
				JSONObject obj=new JSONObject(response);
				System.out.println("storeListTruth http : "+obj.toString());
				int result=obj.getInt("result");
				if(result==1)
				{
					if(!obj.isNull("second"))
					{
						ob=(JSONObject) obj.get("second");
						group_checked=new int[count];
						for (int i = 0; i < count; i++) {
							group_checked[i] = 0;
						}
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
					System.out.println("storeListTruthActivity result : "+result);
					return null;
				}
					
			}
			else
			{
				ob=null;
			}

		} catch (JSONException e) {
			System.out.println("error getLinianData():"+e.toString());
		}
		return null;

	
    }

    
	private void initViews() {
		ExpandableListView exlist = (ExpandableListView) this
				.findViewById(R.id.zhenti_list);
		exlist.setGroupIndicator(null);
		JSONObject obj = getLinianData();
		if (obj == null) {
			// Unlike the practice list, this screen leaves the no-record title unchanged. No
			// listeners are attached, so obj is never read while null.
			this.setContentView(R.layout.norecord_hint);
		} else {
		
			adapter = new TruthExpandableListAdapter(this, obj, group_checked);
			exlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// 父列表点击事件
			exlist.setOnGroupClickListener(new OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// The counter goes up and the adapter redraws. Returning false keeps the
					// default expand and collapse.
					group_checked[groupPosition]++;
					StoreListTruthActivity.this.adapter.notifyDataSetChanged();
					return false;
				}
			});

			// 子类listitem点击事件
			exlist.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					
						child_groupId=groupPosition;
						child_childId=childPosition;
				
						final String str=getTitle(child_groupId, child_childId);//获取题目的标题
						if(!str.equals(""))
						{
							// A zero count means nothing is saved under this item, so only a toast
							// is shown.
							int num=TruthExpandableListAdapter.getMaxcount(groupPosition,childPosition);
							if(0==num)
							{
								Toast.makeText(StoreListTruthActivity.this, "没有收藏，请进入题库答题", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Intent intent=new Intent();
								intent.setClass(StoreListTruthActivity.this, StoreDaTiYeActivity.class);
								// Raw positions are sent. The target maps second through its years
								// array and sends third as child+1.
								intent.putExtra("first", 1);
								intent.putExtra("second",child_groupId);
								intent.putExtra("third",child_childId);
								intent.putExtra("title", str);
								startActivity(intent);
							}
							
						}
					return false;
				}
			});

		}
	}


	/**
	 * Example: group 1, child 0 reads obj["2014"].data[0].title. Any index outside the arrays, or
	 * a missing key or data, gives "".
	 */
	public String getTitle(int child_groupPosition,int child_childPosition)
	{
		
		String title="";
		
			if(child_groupPosition>=0&&child_groupPosition<years.length)
			{
				int section=years[child_groupPosition];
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
						System.out.println(e.toString());
					}

					
				}
			}
		return title;
		
		
	}
	
}
