/*
 * Feeds an ExpandableListView from a JSON object holding up to eight groups under keys "1" to "8".
 * Each group has a title and a "data" array of children that carry "title" and "max". initData
 * copies these into parallel arrays indexed by key position, and the adapter methods read only
 * those arrays. The caller supplies group_checked, a per-group count whose parity picks the
 * expanded or collapsed style. Per-child max values go into the static max_count, so other code
 * can read them through getMaxcount without holding the adapter.
 */
package com.torlenex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.shiping.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeExpandableListAdapter extends BaseExpandableListAdapter {
    private int child_groupId = -1;
    private int child_childId = -1;
    /**
     * The array reference is stored as given, so counts the caller changes later take effect on
     * the next getGroupView.
     */
    private int[] group_checked;
    /**
     * Static and shared by every instance. Each initData replaces the rows for the groups it
     * loads, and rows for groups it skips keep their previous contents.
     */
    public static int[][] max_count = new int[8][];
    private Context context;
    /**
     * Index i of keys is the group position, so key "3" fills position 2.
     */
    private String[] keys = {"1","2","3","4","5","6","7","8"};
	private String[] group_title_array = new String[8];
    /**
     * Every row starts empty, so a key that is absent or has no title yields a group with zero
     * children.
     */
    private String[][] child_text_array = new String[8][0];
    int[] group_state_array = {R.drawable.group_down,R.drawable.group_up};
    
    
    /**
     * Leaves all data unset; initData must run before getGroupView, which reads group_checked.
     */
    public PracticeExpandableListAdapter(Context context) {
    	this.context = context;
    }
    
    //构造器传参
	public PracticeExpandableListAdapter(Context context, JSONObject obj, int[] group_checked) {
        this.context = context;
        initData(obj, group_checked);
	}
    
    
    //初始化数据
    public void initData(JSONObject obj, int[] group_checked){    	
    	if(obj.equals(null)) {
    		System.out.println("lianxi:initData:no obj");
    	}else {
    		this.group_checked = group_checked;
    		
    		// A missing or null key is skipped, leaving that position's title null and its child
    		// row empty.
    		for (int i = 0; i < keys.length; i++) {
    			String key = keys[i];
				if(obj.isNull(key)) {
					continue;
				}
				
				try {
					JSONObject ob = (JSONObject) obj.get(key);
					if(ob.isNull("title")) {
						System.out.println("lianxi:initData:no title");
					}else {
						String title = ob.getString("title");
						JSONArray array = ob.getJSONArray("data");
						// The row is sized before the child loop and the title is assigned only
						// after it. A JSONException on a later child therefore leaves the
						// remaining slots null and the title unset.
						child_text_array[i] = new String[array.length()];
						max_count[i] = new int[array.length()];
						for(int j=0; j< array.length(); j++){
							JSONObject o = array.getJSONObject(j);
							int max = o.getInt("max");
							String tl = o.getString("title");
							// The child label appends max in full-width parentheses; for example,
							// title "A" with max 20 becomes "A（20）".
							child_text_array[i][j] = tl + "（" + max +"）";
							max_count[i][j] = max;
						}
						group_title_array[i] = title;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	}
    }

    @Override
    public int getGroupCount() {
        // Always 8, including positions whose key was missing, which show a null title.
        return group_title_array.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group_title_array[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child_text_array[groupPosition].length;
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, so convertView is never reused.
        convertView = LinearLayout.inflate(context, R.layout.layout_suitang_group, null);
        RelativeLayout myLayout = (RelativeLayout)convertView.findViewById(R.id.group_layout);
        TextView group_title = (TextView)convertView.findViewById(R.id.group_title);
        ImageView group_state = (ImageView)convertView.findViewById(R.id.group_state);
        group_title.setText(group_title_array[groupPosition]);
        // An odd count means expanded, which shows the up arrow and the top background. For
        // example, a count of 3 gives the expanded style and 4 gives the collapsed one.
        if(group_checked[groupPosition]%2 == 1){
        	group_state.setBackgroundResource(group_state_array[1]);
        	myLayout.setBackgroundResource(R.drawable.text_item_top_bg);
        }else {
        	// The current group's own count is even in this branch, so the loop always matches at
        	// least once and applies the collapsed style.
        	for(int clicks : group_checked){
        		if(clicks == 0||clicks%2 == 0){
        			myLayout.setBackgroundResource(R.drawable.text_item_bg);
        			group_state.setBackgroundResource(group_state_array[0]);
        		}
        	}
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each call inflates a new row and hides its icon, so only the label is visible.
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_suitang_child, null);
        TextView child_text = (TextView)convertView.findViewById(R.id.child_text);
        ImageView child_icon = (ImageView)convertView.findViewById(R.id.imageView1);
        child_icon.setVisibility(View.GONE);
        child_text.setText(child_text_array[groupPosition][childPosition]);
        if(child_groupId == groupPosition){
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Reads the static table, so the result reflects the most recent initData of any instance. The
     * group must have been loaded, because its row starts null.
     */
    public static int getMaxcount(int groupPosition, int childPosition){
    	return max_count[groupPosition][childPosition];
    }
}
