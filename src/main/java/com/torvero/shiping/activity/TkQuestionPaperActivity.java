/*
 * Shows the answer sheet for a quiz through DatikaFragment. From there the user submits or jumps
 * back to a question. onCreate copies quiz state from the intent extras into static fields, and
 * initView builds the fragment and buttons. tijiaoJieguo sends every answer, records progress,
 * then opens TkQuestionReportActivity with the server's reply. goToQuestion forwards the same
 * state plus a position to TkQuestionActivity. Because the fields are static, a launch without an
 * "answers" extra reuses the values from the last one.
 */
package com.torvero.shiping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.DatikaFragment;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TkQuestionPaperActivity extends FragmentActivity {
	/**
	 * Static fields are shared by all instances and outlive this one.
	 */
	private static String[] answers;
	private static int[] steps;
	private static int first, second, third, count, step;
	private static String sid, title;
	private DatikaFragment datikaFragment;
	private static JSONObject hash;
	private static JSONArray arr;
	
	private Button report, fanhui;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_datika);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// State is replaced only when the intent carries "answers".
		if(bundle.containsKey("answers")){
			answers = bundle.getStringArray("answers");
			steps = bundle.getIntArray("steps");
			first = bundle.getInt("first");
			second = bundle.getInt("second");
			third = bundle.getInt("third");
			sid = bundle.getString("sid");
			title = bundle.getString("title");
			count = bundle.getInt("count");
			step = bundle.getInt("step");
			
			System.out.println("paper first : " + first);
			
			try {
				hash = new JSONObject(bundle.getString("hash"));
				arr = new JSONArray(bundle.getString("arr"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initView();
	}

	/**
	 * 初始化数据 
	 */
	public void initData() {
		
	}

	public void initView() {
		datikaFragment = new DatikaFragment(answers);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.datika_framelayout, datikaFragment);
		fragmentTransaction.commit();
		report = (Button) findViewById(R.id.datijieguo);
		fanhui = (Button) findViewById(R.id.fanhui);
		
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tijiaoJieguo();
			}
		});
		
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TkQuestionPaperActivity.this.finish();
			}
		});
	}
	
	/**
	 * 提交结果
	 */
	public void tijiaoJieguo(){
		// With no answers nothing is sent and the screen stays.
		if(answers.length == 0) {
			return;
		}
		// Builds comma-separated "step:answer" pairs; steps {11,12} with answers {"A",""} gives
		// "11:A,12:", and lastStep becomes 11, the step of the last non-empty answer.
		String str = "";
		int lastStep = 0;
		for(int i=0; i<answers.length; i++){
			if(!answers[i].equals("")){
				lastStep = steps[i];
			}
			if(i == answers.length - 1){
				str += Integer.toString(steps[i]) +":"+ answers[i];
			}else{
				str += Integer.toString(steps[i]) +":"+ answers[i] + ",";
			}
		}
		String uri = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fanswer&first=" + first +
				"&second=" + second + "&third=" + third +
				"&answer=" + str + "&flag=1";
				
		RdHttpGet get = new RdHttpGet(uri, sid);
		
		
		String result = get.getResult();
		
		try {
			// With no response a toast asks the user to submit again, and the screen stays open.
			if(result == null || result.isEmpty()){
				Toast.makeText(TkQuestionPaperActivity.this, "交卷失败，请重新交卷", Toast.LENGTH_SHORT).show();
				return;
			}
			// Progress is recorded only when something was answered and the uid is not 0; the key
			// joins the three numbers as text, so 1, 2 and 3 give "123".
			if(lastStep != 0 && UserId.getInstance().getUid() != 0){
				MainActivity.Do.put("" + first + second + third, lastStep);
				new MainActivity().setDoprogress(getBaseContext());
			}
			// The whole reply is passed on as "obj"; the report screen counts correct answers from
			// its step keys.
			JSONObject retObject = new JSONObject(result);
			System.out.println("交卷结果：" + retObject.toString());
			Intent intent = new Intent();
			intent.setClass(this, TkQuestionReportActivity.class);
			intent.putExtra("obj", retObject.toString());
			intent.putExtra("answers", answers);
			intent.putExtra("steps", steps);
			intent.putExtra("first", first);
			intent.putExtra("second", second);
			intent.putExtra("third", third);
			intent.putExtra("sid", sid);
			intent.putExtra("count", count);
			intent.putExtra("hash", hash.toString());
			intent.putExtra("title", title);
			intent.putExtra("step", step);
			intent.putExtra("arr", arr.toString());
			startActivity(intent);
		} catch (JSONException e) {
			System.out.println("提交结果错误：" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * index is passed through unchanged, together with the rest of the quiz state.
	 */
	public void goToQuestion(int index){
		Intent intent = new Intent();
		intent.setClass(this, TkQuestionActivity.class);
		intent.putExtra("answers", answers);
		intent.putExtra("steps", steps);
		intent.putExtra("first", first);
		intent.putExtra("second", second);
		intent.putExtra("third", third);
		intent.putExtra("sid", sid);
		intent.putExtra("count", count);
		intent.putExtra("hash", hash.toString());
		intent.putExtra("title", title);
		intent.putExtra("step", step);
		intent.putExtra("index", index);
		intent.putExtra("arr", arr.toString());
		
		System.out.println("first paper : " + first);
		
		startActivity(intent);
	}
	
}
