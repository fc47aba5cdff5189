/*
 * Shows the report after a quiz is submitted: the practice title, submission time, number correct,
 * total and percentage, with DatibaogaoFragment showing per-question results. onCreate reads the
 * server reply (obj) and the quiz state from extras and fills in a time if none was passed, then
 * initView builds everything. goToDescribleActivity opens the analysis screen for one question,
 * and onActivityResult takes back its updated star flags in hash. "Continue" restarts practice in
 * TkQuestionActivity, first asking a user who is not logged in whether to log in.
 */
package com.torvero.shiping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.DatibaogaoFragment;
import com.torlenex.common.CustomDialog;
import com.torlenex.common.UserId;
import com.torlenex.view.DengluActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TkQuestionReportActivity extends FragmentActivity {
	private int count, step, second, first, third;
	private String title;
	private TextView kaodian, time, right, total, desc;
	private Button contin;
	private ImageButton fanhui;
	private JSONObject obj, hash;
	/**
	 * steps is static, so its value is shared by all instances and outlives this one.
	 */
	private static int[] steps;
	private DatibaogaoFragment datibaogaoFragment;
	private String sid;
	private JSONArray arr;
	private String[] answers;
	private String date = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_datibaogao);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// State is read only when an "obj" extra is present; "date" is optional inside that case.
		if(bundle.containsKey("obj")){
			count = bundle.getInt("count");
			title = bundle.getString("title");
			step = bundle.getInt("step");
			
			first = bundle.getInt("first");
			second = bundle.getInt("second");
			third = bundle.getInt("third");
			answers = bundle.getStringArray("answers");
			steps = bundle.getIntArray("steps");
			sid = bundle.getString("sid");
			try {
				obj = new JSONObject(bundle.getString("obj"));
				hash = new JSONObject(bundle.getString("hash"));
				arr = new JSONArray(bundle.getString("arr"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(bundle.containsKey("date")){
				date = bundle.getString("date");
			}
		}
		

		// An absent or empty date becomes the current time in "yyyy-MM-dd HH:mm:ss" form.
		if(date.equals("")){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	        Date dt = new Date();  
			date = sdf.format(dt);
		}
		initView();
		
	}

	public void initView(){
		kaodian = (TextView) findViewById(R.id.datibaogao_kaodian);
		time = (TextView) findViewById(R.id.datibaogao_time);
		right = (TextView) findViewById(R.id.datibaogao_right);
		total = (TextView) findViewById(R.id.datibaogao_total);
		desc = (TextView) findViewById(R.id.datibaogao_desc);
		fanhui = (ImageButton) findViewById(R.id.fanhui);
		contin = (Button) findViewById(R.id.contin);
		datibaogaoFragment = new DatibaogaoFragment(obj, count, steps);
		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.datibaogao_framelayout, datibaogaoFragment);
		fragmentTransaction.commit();
		
		
		
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(TkQuestionReportActivity.this, MainActivity.class);
				startActivity(it);
				TkQuestionReportActivity.this.finish();
			}
		});
		
		contin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A uid of 0 counts as not logged in and shows the dialog; otherwise practice
				// restarts with from set to 1 before the launch.
				int uid = UserId.getInstance().getUid();
				
				if(uid == 0){
					dialog("请登陆后继续，否则不记录做题进度");
				}else{
					Intent it = new Intent(TkQuestionReportActivity.this, TkQuestionActivity.class);
					it.putExtra("first", first);
					it.putExtra("second", second);
					it.putExtra("third", third);
					it.putExtra("title", title);
					TkQuestionActivity.from = 1;
					startActivity(it);
					TkQuestionReportActivity.this.finish();
				}
			}
		});
		
		kaodian.setText("练习类型：" + title);
		time.setText("交卷时间：" + date);
		int total_right = getRight(obj);
		int rate = 0;
		// The rate is an integer percentage that drops any fraction: 7 right out of 9 gives 700 /
		// 9 = 77; a count of 0 gives 0 and avoids dividing by zero.
		if(count != 0)
			rate = total_right * 100 / count;
		
		right.setText(Integer.toString(total_right));
		total.setText("共" + count + "道题");
		desc.setText("共" + count + "题，答对" + total_right + "题，正确率" + rate + "%");
	}
	
	/**
	 * Counts the steps whose entry in ob reads as 1; for ob {"11":1,"12":0} and steps {11,12,13},
	 * only step 11 counts, and the missing 13 is skipped.
	 */
	public int getRight(JSONObject ob){
		int total_right = 0;
		System.out.println("ob : " + ob.toString());
		for(int i=0; i<steps.length; i++){
			if( ob.isNull(Integer.toString(steps[i])) ) continue;
			
			try {
				if( ob.getInt(Integer.toString(steps[i])) != 1 ) {
					continue;
				}
			} catch (Exception e) {
				System.out.println("正确题数：" + e.toString());
			}
			total_right++;
		}
		
		return total_right;
	}
	

	/**
	 * Opens the analysis screen for a result; that screen's finish sends back the updated hash,
	 * which onActivityResult reads.
	 */
	public void goToDescribleActivity(int index){
		Intent intent = new Intent();
		intent.setClass(this, TkQuestionDescribleActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("first", first);
		intent.putExtra("second", second);
		intent.putExtra("third", third);
		intent.putExtra("step", step);
		intent.putExtra("count", count);
		intent.putExtra("sid", sid);
		intent.putExtra("title", title);
		intent.putExtra("arr", arr.toString());
		intent.putExtra("answers", answers);
		intent.putExtra("steps", steps);
		intent.putExtra("obj", obj.toString());
		intent.putExtra("hash", hash.toString());
		intent.putExtra("date", date);
		
		startActivityForResult(intent, 0);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data replaces hash whatever the result code; if parsing fails, the old hash
		// stays.
		if (data != null) {
			try {
				hash = new JSONObject(data.getStringExtra("hash"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The positive button opens the login screen and closes this one; the negative button
	 * continues without login, the same as the logged-in path.
	 */
	private void dialog(String value){
		final CustomDialog dialog = new CustomDialog(
					this, 
					R.style.myDialogTheme);
		
		dialog.setTextViewValue(value);
		dialog.setOnPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(TkQuestionReportActivity.this,
						DengluActivity.class);
				startActivity(intent);
				TkQuestionReportActivity.this.finish();
				dialog.dismiss();
			}
		});
		
		dialog.setOnNegativeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(TkQuestionReportActivity.this, TkQuestionActivity.class);
				it.putExtra("first", first);
				it.putExtra("second", second);
				it.putExtra("third", third);
				it.putExtra("title", title);
				TkQuestionActivity.from = 1;
				startActivity(it);
				TkQuestionReportActivity.this.finish();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

}
