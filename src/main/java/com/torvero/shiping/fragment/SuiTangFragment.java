/*
 * Shows a practice catalogue in an ExpandableListView built from a JSON string passed at
 * construction. getData parses that string, keeps its "second" object in `obj`, and zeroes the
 * group_checked counters. The same counter array is handed to LianXiExpandableListAdapter, and
 * each group tap increments one counter. getTitle maps a group position through `laws` to a key
 * "1"–"8" and reads a child's title from that key's "data" array. The list position travels in the
 * arguments Bundle set by newInstance and is read at the end of init.
 */
package com.torvero.shiping.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.LianXiExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuiTangFragment extends Fragment {
    private JSONObject obj;
    private ListView listView;
    private LinearLayout dataLinearLayout;
    private RelativeLayout loadRelativeLayout;
    private int position=0;
    private String Url="http://appserver.example:8080/webServer/web/index.php?r=learn%2Ffirst&first=2";
    /**
     * One counter per group; its length 8 matches count and laws, and counters are reset only on a
     * successful getData.
     */
    private int[] group_checked=new int[8];
    private int count=8;
    private int child_groupId=-1,child_childId=-1;
    private LianXiExpandableListAdapter adapter;
    private int[] laws={1,2,3,4,5,6,7,8};
    private String suitang="";
    public SuiTangFragment() {
    
    }
    /**
     * The JSON text given here is the only data source for getData.
     */
    public SuiTangFragment(String suitang) { 
    	this.suitang=suitang;
    	
    }
    /**
     * Creating instances through newInstance matters because parseArgument reads "position" from
     * the arguments Bundle.
     */
    public static SuiTangFragment newInstance(int pos) {
    	SuiTangFragment fragment = new SuiTangFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static SuiTangFragment newInstance(int pos,String s) {
    	SuiTangFragment fragment = new SuiTangFragment(s);
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_suitang, container, false);
        // Logs disk and network access on this thread without stopping it, since only penaltyLog
        // is set.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
       .detectDiskWrites()
       .detectNetwork()   // or .detectAll() for all detectable problems
      .penaltyLog()
     .build());
        return init(view);
    }

    

    /**
     * Returns null when suitang is empty, "second" is missing or parsing fails; the obj field
     * changes only on success.
     */
    public  JSONObject getData()
    {
    	JSONObject ob=null;
    	try {
    		 if(suitang!=null&&suitang!="")
    		 {
    	       JSONObject obj = new JSONObject(suitang);
    	       if(!obj.isNull("second"))
    	       {
    		        ob=(JSONObject)obj.get("second");
    		        for(int i=0;i<count;i++)
    		         group_checked[i]=0;
    		        this.obj=ob;
    	       }
    		    else
    		    {
    		    	System.out.println("lianxi:getData:null");
    		    }
    		 }
    		 else
    		 {
    			  System.out.println("no suitang data and please check network");
    		 }
    		 
		} catch (JSONException e) {
			 System.out.println(e.toString());
		}
    	
    	return ob;
    }
    public View init(View view) {
 	    ExpandableListView exList = (ExpandableListView) view.findViewById(R.id.zhenti_list);
 	    // A null indicator removes the default expand arrow.
 	    exList.setGroupIndicator(null);
 	    JSONObject obj=getData();
 	    adapter=new LianXiExpandableListAdapter(getActivity(),obj,group_checked);
 	    exList.setAdapter(adapter);
 	    adapter.notifyDataSetChanged();   	   
 	       exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
 	         @Override
 	        public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
 	        	 	// Returning false keeps the list's default expand and collapse after the
 	        	 	// counter is incremented.
 	        	 	group_checked[groupPosition]+=1;	        	 
 	        	 	adapter.notifyDataSetChanged();
 	        	    return false;
 	        }
 	     });
 	    parseArgument();
 	return  view;
 	}

    /**
     * Example: position 2 gives laws[2] = 3, so the title is read from
     * obj["3"].data[child_position]. An out-of-range position or child, or a missing key, gives
     * "". obj must already be set by a successful getData.
     */
    public String getTitle(int position,int child_position)
    {
         String ret="";
    	 if(position>=0&&position<laws.length)
    	 {
    	   int i=laws[position];
    	   if(obj.isNull(Integer.toString(i))) return ret;
    	   
    		try {
    			 JSONObject ob=obj.getJSONObject(Integer.toString(i));
    			 if(ob.isNull("data")) return ret;
    			 JSONArray arr=ob.getJSONArray("data");
    			 if(child_position>=0&&child_position<arr.length())
    			 {
    				 JSONObject obj = arr.getJSONObject(child_position);
    	             ret=obj.getString("title");
    			 }
    			 
     		    } catch (JSONException e) {
     			e.printStackTrace();
     		}
         
    	 }
    	 return ret;
    }
    /**
     * Needs arguments to have been set, as newInstance does.
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
    }

    /**
     * Reads the stored PHPSESSID from the "cookie" preferences and returns "" when none is saved.
     */
    public String getSessionId()
    {
  	  
  	  SharedPreferences preferences=getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
        String sessionid=preferences.getString("PHPSESSID", "");
        return sessionid;
    }
    
}
