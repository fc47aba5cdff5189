/*
 * Shows the JSON passed as linian as an expandable list. getData parses it and hands its "second"
 * object to ZhengTiExpandableListAdapter together with group_checked, an array the fragment and
 * adapter share. Each group tap bumps that group's counter and refreshes the adapter, and
 * returning false keeps the list's own expand and collapse. onCreateView also installs a
 * StrictMode policy on the calling thread that only logs disk and network use.
 */
package com.torvero.shiping.fragment;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.ZhengTiExpandableListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LinianFragment extends Fragment {
    /**
     * Passed to the adapter by reference, so increments here reach it on notifyDataSetChanged.
     * count must not exceed this length, because getData clears the first count slots.
     */
    private int[] group_checked=new int[5];
    private int count=5;
    private ZhengTiExpandableListAdapter adapter;
    private String linian="";
    public LinianFragment() {
    
    }
    /**
     * Keeps the raw JSON text; parsing waits until the view is built.
     */
    public LinianFragment(String linian) { 
    	this.linian=linian;
    	
    }
    /**
     * The position goes into the arguments bundle, but the JSON string goes only into the field.
     */
    public static LinianFragment newInstance(int pos,String s) {
    	LinianFragment fragment = new LinianFragment(s);
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_suitang, container, false);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
       .detectDiskWrites()
       .detectNetwork()   // or .detectAll() for all detectable problems
      .penaltyLog()
     .build());
        return init(view);
    }

    public  JSONObject getData()
    {
    	JSONObject ob=null;
    	try {
    		 if(linian!=null&&linian!="")
    		 {
    	       JSONObject obj = new JSONObject(linian);
    	       // isNull is true for a missing key and for a JSON null alike. Either way ob stays
    	       // null and the adapter receives null, and the counters are reset only when data is
    	       // found.
    	       if(!obj.isNull("second"))
    	       {
    		        ob=(JSONObject)obj.get("second");
    		        for(int i=0;i<count;i++)
    		         group_checked[i]=0;
    	       }
    		    else
    		    {
    		    	System.out.println("linian:getData:null");
    		    }
    		 }
    		 else
    		 {
    			  System.out.println("no linian data and please check network");
    		 }
    		 
		} catch (JSONException e) {
			 // Bad JSON is only logged, and getData then returns null.
			 System.out.println(e.toString());
		}
    	
    	return ob;
    }
    public View init(View view) {
 	    ExpandableListView exList = (ExpandableListView) view.findViewById(R.id.zhenti_list);
 	    // Hides the default expand arrow.
 	    exList.setGroupIndicator(null);
 	    JSONObject obj=getData();
 	    adapter=new ZhengTiExpandableListAdapter(getActivity(),obj,group_checked);
 	    exList.setAdapter(adapter);
 	    adapter.notifyDataSetChanged();   	   
 	       exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
 	         @Override
 	        public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
 	        	 	// Every tap adds one, whether it expands or collapses, so the value counts
 	        	 	// taps rather than tracking open state.
 	        	 	group_checked[groupPosition]+=1;	        	 
 	        	 	adapter.notifyDataSetChanged();
 	        	    return false;
 	        }
 	     });
 	return  view;
 	}
    
}
