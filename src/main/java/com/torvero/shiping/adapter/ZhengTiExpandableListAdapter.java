/*
 * Builds a two-level list from a JSON object keyed by year strings: each year's title becomes a
 * group, and each entry of its data array becomes a child row whose text ends in a finished/max
 * count. There are always five groups, in the order of keys and years, so index i means the same
 * year in initData, getTitle and the record request. Tapping a child's text resolves its title
 * through getTitle and opens TkQuestionActivity with the group and child indices. Tapping its
 * record icon fetches the user's record for that year and step and shows it in a RecordDialog.
 * group_checked, supplied by the caller, sets each group's arrow and background.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.activity.TkQuestionActivity;
import com.torvero.shiping.utils.RecordDialog;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhengTiExpandableListAdapter extends BaseExpandableListAdapter{
    private RecordDialog dialog;
    
    
	/**
	 * Per-group state from the caller: an odd value draws the group as expanded and an even one as
	 * collapsed. Null leaves the inflated defaults.
	 */
	private int[] group_checked = null;
	//保存点击的子item的groupId
	private int child_groupId = -1;
	//保存点击的子item的childId
	private int child_childId = -1;

	/**
	 * Index-aligned with keys, so group 0 is 2015 and group 4 is 2011; getTitle and the record
	 * request use it to turn a group index back into a year.
	 */
	private int[] years = {2015,2014,2013,2012,2011};
	private JSONObject obj = null;
    /**
     * Its length of 5 fixes getGroupCount at five; a year that is missing from the JSON or has no
     * title leaves its slot null.
     */
    private String group_title_arry[] = new String[5];
    /**
     * Child rows per group; a null row array counts as zero children.
     */
    private String child_text_array[][] = new String[5][];
	

    /**
     * Index 0 is the down arrow used for collapsed groups, and index 1 is the up arrow for
     * expanded ones.
     */
    int[] group_state_array = { R.drawable.group_down, R.drawable.group_up};

    private Context context;
    

	/**
	 * Leaves obj, group_checked and the text arrays unset, so initData must run before the list
	 * can show children or getTitle can read obj.
	 */
	public ZhengTiExpandableListAdapter(Context context) {

		this.context = context;

	}
	

	public ZhengTiExpandableListAdapter(Context context,JSONObject obj,int []group) {

		this.context = context;
		this.obj = obj;
		
		initData(obj, group);
	}
	
	/**
	 * Fills titles and child rows for each year in keys, and a null obj returns early with nothing
	 * changed. A year whose key is absent or null is skipped, and one without a title keeps its
	 * previous arrays. A JSONException stops that year partway through, keeping any rows already
	 * written and leaving its title unset.
	 */
	public void initData(JSONObject obj,int []group) {
		if(obj == null) {
			System.out.println("devtag:initData:no obj");
			return;
		}
		else {
			this.obj = obj;
			group_checked = group;
			
			// keys is a field initializer, so it is set before any constructor body runs even
			// though it is declared last.
			for(int i=0;i<keys.length;i++){
				String key = keys[i];
				if(obj.isNull(key)) {
				
				}else {
					try {
						
						
						JSONObject ob = (JSONObject) obj.get(key);
						if(ob.isNull("title")) {
							System.out.println("devtag:initData:no title");
							
						}else {
							String title = ob.getString("title");
							JSONArray array = ob.getJSONArray("data");
							child_text_array[i] = new String[array.length()];
					        for (int j = 0; j < array.length(); j++) {
					        	JSONObject o = array.getJSONObject(j);
					        	int max = o.getInt("max");
					        	// The key for the finished count is "1", then the year, then the
					        	// step, so year "2015" with step 3 gives "120153".
					        	String str = "1"+key + o.getInt("step");
					        	int finish = MainActivity.Do.getInt(str);
					        	
					        	String tl=o.getString("title");
					        	// Appends the count in full-width parentheses, so finish 2 with
					        	// max 10 ends the text in "（2/10）".
					        	tl=tl+"（"+finish+"/"+max+"）";
					        	child_text_array[i][j] = tl;
					        }
							group_title_arry[i] = title;
						}
					}catch(JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}
	@Override
	public int getGroupCount() {
		return group_title_arry.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_title_arry[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (child_text_array[groupPosition] == null ? 0 : child_text_array[groupPosition].length);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child_text_array[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are the positions themselves.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no state carries
		// over between groups.
		View groupView = LinearLayout.inflate(context, R.layout.group_layout, null);
		
		RelativeLayout myLayout = (RelativeLayout)groupView.findViewById(R.id.group_layout);
		TextView group_title = (TextView)groupView.findViewById(R.id.group_title);
		ImageView group_state = (ImageView)groupView.findViewById(R.id.group_state);
		
		group_title.setText(group_title_arry[groupPosition]);
		
		if (group_checked != null) {
			
			// An odd entry gets the up arrow and top background. Otherwise the loop sets the
			// middle background and down arrow whenever any entry is even, and a non-negative even
			// entry for this group counts as one. For example, {1,0,0,0,0} draws group 0 expanded
			// and groups 1 to 4 collapsed.
			if (group_checked[groupPosition] % 2 == 1) {
				group_state.setBackgroundResource(group_state_array[1]);
				//group背景为顶部（指分割线）
				myLayout.setBackgroundResource(R.drawable.text_item_top_bg);
			}
			else {
				for (int test : group_checked) {
					//group背景为中间（指分割线）
					if (test == 0 || test % 2 == 0) {
						myLayout.setBackgroundResource(R.drawable.text_item_bg);
						group_state.setBackgroundResource(group_state_array[0]);
					}
					
				}
			}
		}
		
		return groupView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, 
			final boolean isLastChild,View convertView, ViewGroup parent) {
		
	    // Inflated fresh on each call, so each row gets its own listeners bound to its final group
	    // and child positions.
	    View view = LayoutInflater.from(context).inflate(R.layout.child_layout, null);
		TextView child_text = (TextView) view.findViewById(R.id.child_text);
		child_text.setText(child_text_array[groupPosition][childPosition]);
		child_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the child that was tapped. getTitle then reads the plain title from obj,
				// not the displayed text with its count suffix.
				child_groupId = groupPosition;
				child_childId = childPosition;

				String str = getTitle(child_groupId,child_childId);
				
				// An empty title means the year, the data or the index was missing, and no screen
				// opens. The extras carry 1, the group index and the zero-based child index.
				if(!str.equals("")) {
					Intent intent = new Intent();
					intent.setClass(context, TkQuestionActivity.class);
					intent.putExtra("first", 1);
					intent.putExtra("second", child_groupId);
					intent.putExtra("third", child_childId);
					intent.putExtra("title", str);
					context.startActivity(intent);
				}

				
			}
		});
		ImageView record = (ImageView) view.findViewById(R.id.imageView1);
		record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A uid of 0 counts as signed out and only shows a login toast.
				if(UserId.getInstance().getUid() == 0) {
					Toast.makeText(context,"请登录", Toast.LENGTH_SHORT).show();
				}
				else {
					
					// The request names the year and a one-based step, so group 1, child 0 sends
					// second=2014 and third=1.
					int second = years[groupPosition];
					int third = childPosition+1;
					String url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Frecordnew&first=1&second="+second+"&third="+third;
					
					String sid = GetSessionId.getSessionId(context);
					RdHttpGet get = new RdHttpGet(url, sid);
					String result = get.getResult();
					// A null or empty result is reported as a network problem, and no dialog is
					// built.
					if(result == null || result.equals("")) {
						Toast.makeText(context,"请检查网络", Toast.LENGTH_SHORT).show();
					}
					else {
						dialog = new RecordDialog(context, R.style.myDialogTheme);
						dialog.setTitle("做题记录");
						
						
						try {
							JSONObject obj = new JSONObject(result);
							// A missing result field shows the network toast and returns before
							// the dialog is shown. A result of -1 means there is no record. Any
							// other value fills the first line from data "1" when it is present,
							// and fills the second from data "2" or blanks it.
							if(obj.isNull("result")) {
								Toast.makeText(context,"请检查网络", Toast.LENGTH_SHORT).show();
								return;
							}
							else {
								if(obj.getInt("result") == -1) {
									dialog.setRecord("暂无记录");
									dialog.setRecordtwo("");
								}
								else {
									if(!obj.isNull("data")) {
										JSONObject ob = obj.getJSONObject("data");
										if(!ob.isNull("1")) {
											dialog.setRecord(ob.getString("1"));
										}
										if(!ob.isNull("2")) {
											dialog.setRecordtwo(ob.getString("2"));
										}
										else {
											dialog.setRecordtwo("");
										}
									}
									
								}
							}
							
						}catch(JSONException e) {
							// A parse error is only printed, and the dialog is still shown with
							// whatever was set before the error.
							e.printStackTrace();
						}
						
						
						dialog.setClosedListener(new View.OnClickListener() {
				
				            @Override
				            public void onClick(View v) {
				                dialog.dismiss();
				            }
				        });
				        dialog.show();
					}
				}
				
			}
		});
		if (child_groupId == groupPosition) {
		}
		return view;
	}

	@Override

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;

	}
	
	/**
	 * Maps a group index to its year and a child index to that year's data entry, then returns
	 * that entry's title. An index out of range, a missing year or data array, or a JSON error
	 * yields "", which the child click treats as nothing to open. obj must be set first.
	 */
	public String getTitle(int second,int third) {
		String title = "";
		if(second>=0 &&second<years.length) {
			int year = years[second];
			
			if(obj.isNull(Integer.toString(year))) {
				title = "";
			}
			else {
				try {
					JSONObject ob = obj.getJSONObject(Integer.toString(year));
					if(ob.isNull("data")) {
						title = "";
					}
					else {
						JSONArray arr = ob.getJSONArray("data");
						if(third>=0 && third<arr.length()) {
							JSONObject obj2 = arr.getJSONObject(third);
							title = obj2.getString("title");
						}
						else {
							title = "";
						}
					}
				}catch(JSONException e) {
					e.printStackTrace();
					title = "";
				}
				
			}
		}
		else {
			title = "";
		}
		
		return title;
	}
	
    /**
     * Year keys read by initData, index-aligned with years.
     */
    private String[] keys = new String[] {"2015","2014","2013","2012","2011"};
}
