/*
 * Shows the analysis of one question at a time from a finished set and lets the user star
 * questions as favourites. onCreate loads all state from the launching intent's extras, then calls
 * resetStore and setJiexiFragment. The previous and next buttons and horizontal flings change the
 * 1-based index and repeat those same two calls. setJiexiFragment fetches the analysis for
 * steps[index - 1] and swaps in a new JiexiFragment. hash holds each question's star flag;
 * resetStore reads it, actionStore flips it, and finish hands it back to the caller.
 */
package com.torvero.shiping.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.JiexiFragment;
import com.torlenex.common.StoreOption;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TkQuestionDescribleActivity extends FragmentActivity{
	private JiexiFragment jiexiFragment;
	private String[] answers;
	/**
	 * 1-based position into answers, steps and arr; navigation keeps it between 1 and count.
	 */
	private int index = 1;
	private int count, step, second, third, first;
	private int[] steps;
	private JSONArray arr;
	/**
	 * hash maps a step number written as a string to 1 when that question is starred and to 0
	 * otherwise.
	 */
	private JSONObject obj, hash;
	private String sid, title;
	private LinearLayout linearLayout;
	private GestureDetector mGestureDetector;
	
	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_jiexi);
		
		// Replacing the thread policy with a log-only penalty means disk and network access on the
		// UI thread is logged rather than rejected, and the fetch in setJiexiFragment runs on that
		// thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
												        .detectDiskReads()  
												        .detectDiskWrites()  
												        .detectNetwork()
												        .penaltyLog()
												        .build());
		
		
		Bundle bundle = this.getIntent().getExtras();
		
		// State is read only when an "index" extra is present; if one JSON string fails to parse,
		// the ones after it are not parsed.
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
			
			try {
				arr = new JSONArray(bundle.getString("arr"));
				hash = new JSONObject(bundle.getString("hash"));
				obj = new JSONObject(bundle.getString("obj"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		linearLayout = (LinearLayout) this.findViewById(R.id.linear1);
		// The container consumes every touch, so that a whole gesture over it reaches the
		// detector.
		linearLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		resetStore();
		setJiexiFragment();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * 设置解析页
	 */
	public void setJiexiFragment(){
		// An index outside 1..answers.length does nothing; for example, index 0 returns at once.
		if(index <= 0 || index > answers.length) return;
		// Turns the 1-based index into the question's step number; index 3 reads steps[2].
		int currentStep = steps[index - 1];
		String uri = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fresolve&first=" + first +
				"&second=" + second + "&third=" + third +
				"&step=" + currentStep;
		RdHttpGet get = new RdHttpGet(uri, sid);
		// The response is read here in the same call, and the page is built only after it arrives.
		String result = get.getResult();
		// With no response the activity closes, and finish still returns hash to the caller.
		if(result == null || result.isEmpty()){
			Toast.makeText(TkQuestionDescribleActivity.this, "获取解析失败，请检查网络", Toast.LENGTH_SHORT).show();
			TkQuestionDescribleActivity.this.finish();
			return;
		}
		try {
			JSONObject retObject = new JSONObject(result);
			
			// Only a result of 1 replaces the page; any other result leaves the previous page
			// shown, and JSON errors are only printed.
			if(!retObject.isNull("result") && retObject.getInt("result") == 1){
				JSONObject object = retObject.getJSONObject("data");
				// The fragment gets the 0-based position, that question's answer and arr entry,
				// and the fetched data.
				jiexiFragment = new JiexiFragment(index - 1, count, answers[index - 1], arr.getJSONObject(index - 1), object, first, second, title);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.jiexi_framelayout, jiexiFragment);
				fragmentTransaction.commit();
				TextView tx = (TextView) findViewById(R.id.jiexi_title);
				TextView up = (TextView) findViewById(R.id.jiexi_up);
				TextView down = (TextView) findViewById(R.id.jiexi_down);
				TextView all = (TextView) findViewById(R.id.textView10);
				Button fanhui = (Button) findViewById(R.id.fanhui);
				Button store = (Button) findViewById(R.id.store);
				
				tx.setText("解析：" + title);

				// Listeners are set again on every successful load, and each one replaces the
				// previous one; "up" moves back only while index is above 1.
				up.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(index > 1){
							index -= 1;
							resetStore();
							setJiexiFragment();
						}
					}
				});
				
				// "down" moves forward only while index is below count, so the last question stays
				// put.
				down.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(index < count){
							index += 1;
							resetStore();
							setJiexiFragment();
						}
					}
				});
				
				all.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						TkQuestionDescribleActivity.this.finish();
					}
				});
				
				fanhui.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						TkQuestionDescribleActivity.this.finish();
					}
				});
				
				store.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						actionStore();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putExtra("hash", hash.toString()));
		super.finish();
	}

	/**
	 * 重设收藏按钮
	 */
	public void resetStore(){
		try {
			JSONObject object = arr.getJSONObject(index - 1);
			if(!object.isNull("step")){
				int step = object.getInt("step");
				
				Drawable drawable ;
				if(hash.getInt(step + "") == 1){
					drawable = getResources().getDrawable(R.drawable.wujiaoxingshixin);
				}else{
					drawable = getResources().getDrawable(R.drawable.wujiaoxing);
				}
				ImageView view = (ImageView) findViewById(R.id.shoucang);
				view.setImageDrawable(drawable);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 进入TkQuestionReportActivity
	 */
	public void goToReportActivity() {
		Intent intent = new Intent();
		intent.setClass(this, TkQuestionReportActivity.class);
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
		startActivity(intent);
	}
	
	/**
	 * 收藏题目
	 */
	public void actionStore(){
		try {
			JSONObject object = arr.getJSONObject(index - 1);
			if(!object.isNull("step")){
				int step = object.getInt("step");
				
				// The flag is read before the request so the toggle goes from the old state; a
				// missing key throws here and no request is made.
				int currentStore = hash.getInt(step + "");
				StoreOption store = new StoreOption(first, second, third, step, TkQuestionDescribleActivity.this);
				//收藏题目 1：成功；0、-1：失败；-2：未登录
				int flag = store.storeQuestion();
				if(flag == 0){
					Toast aToast = Toast.makeText(TkQuestionDescribleActivity.this, "操作失败", Toast.LENGTH_SHORT);
					aToast.setGravity(Gravity.CENTER, 0, 0);
					aToast.show();
				}
				if(flag == -1){
					Toast aToast = Toast.makeText(TkQuestionDescribleActivity.this, "操作失败，请重新操作", Toast.LENGTH_SHORT);
					aToast.setGravity(Gravity.CENTER, 0, 0);
					aToast.show();
				}
				if(flag == -2){
					Toast aToast = Toast.makeText(TkQuestionDescribleActivity.this, "操作失败，请先登录", Toast.LENGTH_SHORT);
					aToast.setGravity(Gravity.CENTER, 0, 0);
					aToast.show();
				}
				if(flag == 1){
					Drawable drawable ;
					if(currentStore == 1){
						drawable = getResources().getDrawable(R.drawable.wujiaoxing);
						// The toggle goes one way only: 1 becomes 0 with a hollow star, and any
						// other value becomes 1 with a filled star.
						hash.put(step + "", 0);
					}else{
						drawable = getResources().getDrawable(R.drawable.wujiaoxingshixin);
						hash.put(step + "", 1);
					}
					ImageView image = (ImageView) findViewById(R.id.shoucang);
					image.setImageDrawable(drawable);
					Toast aToast = Toast.makeText(TkQuestionDescribleActivity.this, "操作成功", Toast.LENGTH_SHORT);
					aToast.setGravity(Gravity.CENTER, 0, 0);
					aToast.show();
				}
			}
		} catch (JSONException e) {
			System.out.println("error_storeDatiyeActivity_onclick:" + e.toString());
		}
	}
	
	
	/**
	 * Maps horizontal flings to navigation; onDown returns true so the detector keeps tracking the
	 * gesture up to the fling.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A move of more than 200 px to the right goes back and one of more than 200 px to the
			// left goes forward; a start x of 500 and an end x of 250 gives -250, so the next
			// question shows; velocity is ignored.
			if(e2.getX() - e1.getX() > 200){
				if(index > 1){
					index -= 1;
					resetStore();
					setJiexiFragment();
				}
			}
			if(e2.getX() - e1.getX() < -200){
				if(index < count){
					index += 1;
					resetStore();
					setJiexiFragment();
				}
			}
			return true;
			
		}
	}

}
