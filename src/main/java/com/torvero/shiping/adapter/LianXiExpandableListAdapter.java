/*
 * Builds an expandable list of eight practice chapters from a JSON object whose keys "1" to "8"
 * each hold a title and a data array of sections. initData copies these into group_title_arry and
 * child_text_array, which the getters and view methods then read by index, so it must run before
 * the list is shown. Tapping a section's text opens TkQuestionActivity for that section. Tapping
 * its icon fetches the section's practice record from the server and shows it in a RecordDialog.
 * getTitle reads the stored JSON again to find a section title by chapter and section index.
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

import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.R;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.activity.TkQuestionActivity;
import com.torvero.shiping.utils.RecordDialog;
import com.torlenex.common.GetSessionId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LianXiExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Per-group state supplied by the caller and indexed by group position; getGroupView treats
	 * odd values as expanded. It needs at least eight entries, because getGroupCount always
	 * reports eight groups.
	 */
	private int[] group_checked = null;
	/**
	 * Group and child of the last tapped section; both stay -1 until the first tap.
	 */
	private int child_groupId = -1, child_childId = -1;
	/**
	 * JSON keys for the eight chapters in group order; keys[i] is the text form of laws[i], so
	 * initData and getTitle read the same entry for a given index.
	 */
	private String[] keys = {"1","2","3","4","5","6","7","8"};
	/**
	 * Chapter numbers sent to the server and used by getTitle; laws[i] is group index i plus one.
	 */
	private int[] laws = {1,2,3,4,5,6,7,8};
	private JSONObject obj = null;
	private Context context;
	private RecordDialog dialog;
	private String[] group_title_arry = new String[8];// 大标题

	/**
	 * One row per chapter, sized to that chapter's data array. A row stays null for a chapter that
	 * is missing or has no title, and getChildrenCount reports such a chapter as having zero
	 * children.
	 */
	private String[][] child_text_array = new String[8][];// 小标题

	/**
	 * Icons for a collapsed group (index 0) and an expanded group (index 1).
	 */
	int[] group_state_array = { R.drawable.group_down, R.drawable.group_up };

	/**
	 * Leaves all data empty; initData must be called before the groups get titles or children.
	 */
	public LianXiExpandableListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 构造函数
	 * 
	 * @param obj
	 *            各章节的数据
	 * @param group
	 *            存储的是分组状态，对应2种不同的背景
	 */
	public LianXiExpandableListAdapter(Context context, JSONObject obj, int[] group){
		this.context = context;
		this.obj = obj;
		initData(obj, group);
	}

	/**
	 * Fills titles and child texts for each chapter key present in obj, and a null obj returns
	 * without changing earlier data. The arrays are never cleared, so a later call only overwrites
	 * the chapters present in the new object.
	 */
	public void initData(JSONObject obj, int[] group){
		
		if(obj == null){
			
			System.out.println("lianxi:initData:no obj");
			return;
		}
		
		this.obj = obj;
		group_checked = group;

		for(int i=0; i<keys.length; i++){
			
			String key = keys[i];
			
			if(!obj.isNull(key)){
				
				try {
					JSONObject o = (JSONObject) obj.get(key);
					
					if(!o.isNull("title")){
						
						String title = o.getString("title");
						
						JSONArray array = o.getJSONArray("data");
						
						// The row is sized before the loop runs. A JSONException part way through
						// therefore leaves the remaining entries null and the group title unset.
						child_text_array[i] = new String[array.length()];
						
						for(int j=0; j<array.length(); j++){
							
							JSONObject temp = array.getJSONObject(j);
							
							int max = temp.getInt("max");
							// Builds the progress key from "2", the chapter key and the step
							// number: key "3" with step 5 gives "235", and with step 12 gives
							// "2312".
							String str = "2" + key + temp.getInt("step");
							int has = MainActivity.Do.getInt(str);
							
							String title_video = temp.getString("title");
							
							// With title "A", has 2 and max 10, the row reads "A（2/10）".
							String text = title_video + "（" + has + "/" + max + "）";
							
							
							child_text_array[i][j] = text;

						}
					
						group_title_arry[i] = title;
						
					}else{
														
						System.out.println("lianxi:initData:no title");
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	/**
	 * 取到大标题数组的长度
	 * */
	public int getGroupCount() {
		// Always eight, even for chapters with no data; such a chapter has a null title and no
		// children.
		return group_title_arry.length;
	}

	/**
	 * 用这个函数可以得到想要的数据。以得到title的内容
	 * */
	public Object getGroup(int groupPosition) {
		
		return group_title_arry[groupPosition];//得到标题的内容
		
	}

	/**
	 * Gets the ID for the group at the given position. This group ID must be
	 * unique across groups. The combined ID (see getCombinedGroupId(long)) must
	 * be unique across ALL items (groups and all children).
	 */
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
		
	}

	/**
	 * Gets the number of children in a specified group.
	 * 
	 * @param groupPosition
	 *            The position of the group for which the children count should
	 *            be returned.
	 * @return The children count in the specified group.
	 */
	public int getChildrenCount(int groupPosition) {
		
		return child_text_array[groupPosition] == null?0:child_text_array[groupPosition].length;//子项长度
		
	}

	/**
	 * 得到子项
	 * @param groupPosition
	 *            The position of the group that the child resides in.
	 * @param childPosition
	 *            The position of the child with respect to other children in
	 *            the group.
	 * @return The child at the specified position
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return child_text_array[groupPosition][childPosition];
				
	}

	/**
	 * Gets the ID for the given child within the given group. This ID must be
	 * unique across all children within the group. The combined ID (see
	 * getCombinedChildId(long, long)) must be unique across ALL items (groups
	 * and all children).
	 * 
	 * @param groupPosition
	 *            The position of the group that contains the child.
	 * @param childPosition
	 *            The position of the child within the group.
	 * @return The ID of the child.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 * 
	 * @return Whether or not the same ID always refers to the same object.
	 */
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 
	 * @param groupPosition
	 *            The group whose data is being displayed.
	 * 
	 * @param isExpanded
	 *            Whether the group is expanded or collapsed
	 * 
	 * @param convertView
	 *            The old view to reuse, if possible.
	 * 
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return the view
	 */

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 设置中间布局
		LinearLayout inflate = (LinearLayout) LinearLayout.inflate(context, R.layout.layout_suitang_group, null);
		
		// Each call inflates a new layout and ignores convertView, so nothing from an earlier row
		// carries over.
		RelativeLayout myLayout = (RelativeLayout) inflate.findViewById(R.id.group_layout);
		TextView group_title = (TextView) inflate.findViewById(R.id.group_title);
		ImageView group_state = (ImageView) inflate.findViewById(R.id.group_state);
		// 设置组别的名称
		group_title.setText(group_title_arry[groupPosition]);

		// 根据分组状态设置相应的背景和图标
		if (group_checked != null) {
			// An odd state value marks the group as expanded, which gets the up icon and the top
			// background.
			if (group_checked[groupPosition] % 2 == 1) {
				// 设置对应组向上的图标
				group_state.setBackgroundResource(group_state_array[1]);
				// 背景
				myLayout.setBackgroundResource(R.drawable.text_item_top_bg);
			} else {
				// 循环
				for (int test : group_checked) {
					// In this branch the group's own value is even, so the loop always finds a
					// match and always applies the collapsed icon and background.
					if (test == 0 || test%2 == 0) {
						myLayout.setBackgroundResource(R.drawable.text_item_bg);
						// 背景设置上去
						group_state.setBackgroundResource(group_state_array[0]);
					}
				}
			}
		}

		return inflate;
	}

	/**
	 *得到子发开始样式设置每个子项
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

		// A new view is made on every call, and the listeners capture this call's groupPosition
		// and childPosition.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_suitang_child, null);

		// 声明组件
		TextView child_text = (TextView) view.findViewById(R.id.child_text);
		
		
		child_text.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				
				// The indexes are stored in fields before getTitle runs. An empty title means the
				// section has no data, and then no screen opens.
				child_groupId = groupPosition;
				child_childId = childPosition;
				
				String title = getTitle(child_groupId,child_childId);
				
				if(!(title.equals(""))){
					
					Intent intent = new Intent();
					
					intent.setClass(context, TkQuestionActivity.class);
					intent.putExtra("first", 2);//第一层，2为练习
					// Sends zero-based group and child indexes, unlike the record request below,
					// which sends one-based numbers.
					intent.putExtra("second", child_groupId);//第二层，及章的编号
					intent.putExtra("third", child_childId);
					intent.putExtra("title", title);
					
					
					context.startActivity(intent);
					
				}
			
			}});
		
		ImageView record = (ImageView) view.findViewById(R.id.imageView1);
		
		record.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				
				// Converts to one-based numbers for the request: group 0, child 2 sends second=1
				// and third=3.
				int second = laws[groupPosition];
				int third = childPosition+1;
				
				//调动后台服务
				String result = "";
				final String url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Frecordnew&first=2&second=" + second + "&third=" + third;
				
				String sid = GetSessionId.getSessionId(context);
				final RdHttpGet get = new RdHttpGet(url, sid);
				
				// A null or empty result is treated as a network failure, and no dialog is shown.
				result = get.getResult();
				
				if(result==null || result.equals("")){
					
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
					
				}else{
					
					dialog = new RecordDialog(context,R.style.myDialogTheme);
					dialog.setTitle("做题记录");
					
					try {
						
						JSONObject js_obj = new JSONObject(result);
						
						// A reply without "result" shows the network toast and returns before the
						// dialog appears. A result of -1 means no record. Any other value shows
						// data "1" on the first line and data "2" on the second, which is left
						// blank when missing.
						if(!js_obj.isNull("result")){
							
							int flag = js_obj.getInt("result");
							
							if(flag == -1){
								
								//没有记录
								dialog.setRecord("暂无记录");
								dialog.setRecordtwo("");
								
							}else{
								
								
								if(!js_obj.isNull("data")){
									
									JSONObject data = js_obj.getJSONObject("data");
									
									if(!data.isNull("1")){
										
										String one = data.getString("1");
										dialog.setRecord(one);
										
									}
									
									if(!data.isNull("2")){
										
										String two = data.getString("2");
										dialog.setRecordtwo(two);
										
									}else{
										
										dialog.setRecordtwo("");
										
									}
									
								}
								
							}
							
						}else{
							
							Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
							return;
							
						}
						
					} catch (JSONException e) {
						// After a parse error the dialog is still shown, with whatever was set
						// before the error.
						e.printStackTrace();
					}
					
					// The dialog's close control only dismisses it; each tap creates a new dialog
					// that replaces the one in the field.
					dialog.setClosedListener(new View.OnClickListener(){

						public void onClick(View arg0) {
							
							dialog.dismiss();
							
						}});
					
					dialog.show();
					
				}
			}});

		// 填充数据
		child_text.setText(child_text_array[groupPosition][childPosition]);

		if (child_groupId == groupPosition) {
			if (childPosition == child_childId) {
			}
		}

		return view;
	}

	/**
	 * Whether the child at the specified position is selectable.
	 * 
	 * @param groupPosition
	 *            The position of the group that contains the child.
	 * @param childPosition
	 *            The position of the child within the group.
	 * @return Whether the child is selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Returns the title of section third in chapter second, read from the stored JSON rather than
	 * from the display arrays. An out-of-range index, a missing chapter, missing data or a parse
	 * error gives "". For example, getTitle(2, 0) maps through laws to key "3" and returns
	 * data[0].title.
	 */
	public String getTitle(int second, int third){
		
		String text = "";
		
		if(second<0 || second>=laws.length){
			
			return text;
		}
		
		int law = laws[second];
		
		if(obj.isNull(Integer.toString(law))){
			
			return text;
		}
		
		
		try {
			JSONObject o = obj.getJSONObject(Integer.toString(law));
			
			if(o.isNull("data")){
				
				return text;
			}
			
			JSONArray array = o.getJSONArray("data");
			
			if(third>=0 && third<array.length()){
				
				JSONObject ob = array.getJSONObject(third);
				
				text = ob.getString("title");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return text;
		
	}

}
