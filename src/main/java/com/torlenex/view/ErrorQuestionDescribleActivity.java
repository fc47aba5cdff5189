/*
 * Shows the explanation for one question of a submitted error-question set, lets the user step
 * between questions, and toggles each question's favourite mark. onCreate copies the session state
 * from the launching intent, then setJiexiFragment fetches the explanation for the current
 * position and rebuilds the fragment, title, buttons and star icon. hash maps a question's step id
 * (as a string) to 1 when it is favourited, and actionStore flips that entry after a successful
 * server call. finish hands the updated hash back to the caller as the result, whichever button
 * closed the screen.
 */
package com.torlenex.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.TkQuestionReportActivity;
import com.torvero.shiping.fragment.JiexiFragment;
import com.torlenex.common.StoreOption;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorQuestionDescribleActivity extends FragmentActivity {
 
	/**
	 * One-based position into answers, steps and arr; the up and down buttons keep it at 1 or
	 * above.
	 */
	private int index = 1; 
	private int count,first,second,third,step;
	/**
	 * steps[k] is the server step id of the question at zero-based position k, and answers[k] is
	 * the user's answer for that same position.
	 */
	private int[] steps;
	private String sid,title;
	private String[] answers;
	private JiexiFragment jiexiFragment;
	/**
	 * arr holds one JSON object per position, each with a "step" field, and obj is the submission
	 * response, which is parsed here but not read in this file.
	 */
	private JSONArray arr;
	private JSONObject hash;
	private JSONObject obj;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
       
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.layout_jiexi);
	    
	    // The policy only logs disk and network access on the main thread (penaltyLog), so the
	    // synchronous request in setJiexiFragment still runs.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
	            .detectNetwork().penaltyLog().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    Bundle bundle = this.getIntent().getExtras();
		// All session fields are read only when "index" is present; otherwise they keep their
		// defaults and the arrays stay null.
		if(bundle.containsKey("index")){
			
			index = bundle.getInt("index");
			
			first = bundle.getInt("first");
			second = bundle.getInt("second");
			third = bundle.getInt("third");
			step = bundle.getInt("step");
			count = bundle.getInt("count");
			steps = bundle.getIntArray("steps");
			answers = bundle.getStringArray("answers");
			sid = bundle.getString("sid");
			title = bundle.getString("title");
			// A parse failure skips the later parses, so if arr fails, hash and obj stay null.
			try{
				arr = new JSONArray(bundle.getString("arr"));
				hash = new JSONObject(bundle.getString("hash"));
				obj = new JSONObject(bundle.getString("obj"));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	
		this.setJiexiFragment();	
	}
	
	/**
	 * Fetches the explanation synchronously and rebuilds the screen only when the response has
	 * result equal to 1; any other outcome prints a line and leaves the previous fragment in
	 * place. Each call registers fresh listeners, which replace the earlier ones on the same
	 * views.
	 */
	public void setJiexiFragment(){
		// An index outside 1..answers.length does nothing; with 5 answers, only 1 to 5 render.
		if(index > 0 && index <= answers.length){
        	// The request uses the server step id, not the position; index 3 reads steps[2].
        	final int ind = steps[index - 1];
        	String url = "http://appserver.example:8080/webServer/web/" + "index.php?r=learn%2Fresolve&first=" + first + "&second=" + second + "&third=" + third + "&step=" + ind;
	  		RdHttpGet get = new RdHttpGet(url,sid);
	  		String result = get.getResult();
	  		JSONObject obj;
	  		if(result != null && !result.equals("")){
		  		try{
					obj = new JSONObject(result);
					  if(obj.isNull("result")){
						  System.out.println("jiexi no result");
					  }
					  else if(obj.getInt("result") != 1){
						  System.out.println("jiexi result is not 1");
					  }else{
						  JSONObject ob = obj.getJSONObject("data");
						  // The fragment gets the zero-based position, the user's answer, that
						  // position's arr entry and the fetched "data" object.
						  jiexiFragment = new JiexiFragment(index - 1,count,answers[index - 1],arr.getJSONObject(index - 1),ob,first,second,title);
	        			  FragmentManager manager = getSupportFragmentManager();
	        			  FragmentTransaction transaction = manager.beginTransaction();
	        			  transaction.replace(R.id.jiexi_framelayout, jiexiFragment);
	        			  transaction.commit();
	        			  TextView tx = (TextView)this.findViewById(R.id.jiexi_title);
	        			  TextView up = (TextView)this.findViewById(R.id.jiexi_up);
	        			  TextView down = (TextView)this.findViewById(R.id.jiexi_down);
	        			  TextView all = (TextView)this.findViewById(R.id.textView10);
	        			  Button fanhui = (Button)this.findViewById(R.id.fanhui);
	        			  Button store = (Button)this.findViewById(R.id.store);
	        			  tx.setText("解析：" + title);
	        			  up.setOnClickListener(new View.OnClickListener() {
	        				  public void onClick(View arg0){
	        					  if(index > 1){
	        						  index--;
	        						  setJiexiFragment();
	        					  }
	        				  }
	        			  });
	        			  down.setOnClickListener(new View.OnClickListener() {
	        				  public void onClick(View arg0){
	        					  // The upper bound here is count, while setJiexiFragment checks
	        					  // against answers.length before rendering.
	        					  if(index < count){
	        						  index++;
	        						  setJiexiFragment();
	        					  }
	        				  }
	        			  });
	        			  all.setOnClickListener(new View.OnClickListener() {
	        				  public void onClick(View arg0){
	        					  finish();
	        				  }
	        			  });
	        			  fanhui.setOnClickListener(new View.OnClickListener() {
	        				  public void onClick(View arg0){
	        					  finish();
	        				  }
	        			  });
	        			  store.setOnClickListener(new View.OnClickListener() {
	        				  public void onClick(View arg0){
	        					  actionStore();
	        				  }
	        			  });
	        			  ImageView shoucang = (ImageView)this.findViewById(R.id.shoucang);
	        			  // The star is filled when hash holds 1 for this question's step id. A
	        			  // missing key throws JSONException, which is caught below after the
	        			  // fragment has already been committed.
	        			  shoucang.setImageResource(hash.getInt(arr.getJSONObject(index - 1).getInt("step") + "") == 1 ? R.drawable.wujiaoxingshixin : R.drawable.wujiaoxing);
					  }
				  }catch(JSONException e){
					  e.printStackTrace();
				  }
	  		}
			
		}
	}
	
	
	@Override
	public void finish() {
		// ErrorQuestionReportActivity reads this "hash" extra in onActivityResult, so favourite
		// changes made here reach it.
		setResult(RESULT_OK, new Intent().putExtra("hash", hash.toString()));
		super.finish();
	}

	/**
	 * Sends the full session state to TkQuestionReportActivity as extras, with the JSON fields
	 * serialised to strings.
	 */
	public void goToReportActivity(){
		Intent intent = new Intent();
		intent.setClass(ErrorQuestionDescribleActivity.this, TkQuestionReportActivity.class);
		
		intent.putExtra("count", count);
		intent.putExtra("title", title);
		intent.putExtra("step", step);
		intent.putExtra("first", first);
		intent.putExtra("second", second);
		intent.putExtra("third", third);
		intent.putExtra("answers", answers);
		intent.putExtra("steps", steps);
		intent.putExtra("sid", sid);
		intent.putExtra("hash", hash.toString());
		intent.putExtra("obj", obj.toString());		
		intent.putExtra("arr", arr.toString());
		
		this.startActivity(intent);
	}

	/**
	 * Looks up the current question's step id and its favourite flag, then calls
	 * StoreOption.storeQuestion. Results 0, -1 and -2 show failure toasts. Only 1 flips the flag
	 * in hash and swaps the icon.
	 */
	public void actionStore(){
		try{
			
			JSONObject obj = arr.getJSONObject(index - 1);
			if(!obj.isNull("step")){
				int st = obj.getInt("step");
				String str = Integer.toString(st);
				// The flag is read before the server call, so the toggle is based on the state
				// before it; a missing key throws here and no request is made.
				int f = hash.getInt(str);
				StoreOption storeOption = new StoreOption(first,second,third,st,this);
				int result = storeOption.storeQuestion();
				if(result == 0){
					Toast toast = Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();	
				}
				
				if(result == -1){
					Toast toast = Toast.makeText(this, "操作失败，请重新操作", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();
				}	
				
				if(result == -2){					
					Toast toast = Toast.makeText(this, "操作失败，请先登录", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();
				}	
				if(result == 1){
					Drawable drawable;
					// Example: with f == 1, hash[str] becomes 0 and the hollow star is shown; any
					// other value becomes 1 with the filled star.
					if(f == 1){
						drawable = this.getResources().getDrawable(R.drawable.wujiaoxing);
						hash.put(str, 0);
					}else{
						drawable = this.getResources().getDrawable(R.drawable.wujiaoxingshixin);
						hash.put(str, 1);
					}

					ImageView shoucang = (ImageView)this.findViewById(R.id.shoucang);
					shoucang.setImageDrawable(drawable);
					Toast toast = Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();
				}
			}
		}catch(JSONException e){
			System.out.println("error_storeDatiyeActivity_onclick:" +e.toString());
		}
	}
}
