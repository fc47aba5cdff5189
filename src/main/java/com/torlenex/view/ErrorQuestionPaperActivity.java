/*
 * Answer-sheet screen for error-question practice: it receives the answers, step ids, category ids
 * and JSON state from its launcher and shows them in DatikaFragment. Submitting builds one answer
 * string, sends it with flag=2, and on any non-empty response opens ErrorQuestionReportActivity
 * with that response and the whole session state. goToQuestion instead opens ErrorQuestionActivity
 * at a chosen position with the same state, so every screen in the flow carries identical extras.
 */
package com.torlenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.DatikaFragment;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 错题答题卡
 */
public class ErrorQuestionPaperActivity extends FragmentActivity{

		/**
		 * These are static, so every instance shares them, and the values from the most recent
		 * onCreate persist after this activity ends.
		 */
		private static int first,second,third;
		private int[] steps;
		private String sid,title;
		private String[] answers;
		private DatikaFragment datikaFragment;
		private int count;
		private int step;
		private JSONArray arr;
		private JSONObject hash;
		private Button report,fanhui;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_datika);
			Bundle bundle = this.getIntent().getExtras();
			// The fields are filled only when "answers" is present; otherwise answers stays null
			// and is passed to the fragment as null.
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
				// If hash fails to parse, arr is not parsed and stays null.
				try{
					hash = new JSONObject(bundle.getString("hash"));
					arr = new JSONArray(bundle.getString("arr"));
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			initView();
		}

		public void initView() {
			datikaFragment = new DatikaFragment(answers);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.datika_framelayout, datikaFragment);
			transaction.commit();
			report = (Button)this.findViewById(R.id.datijieguo);
			fanhui = (Button)this.findViewById(R.id.fanhui);
			report.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0){
					tijiaoJieguo();
				}
			});
			fanhui.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0){					
					finish();
				}
			});
		}

		/*
		 * 提交结果
		 */
		public void tijiaoJieguo() {
			// An empty answers array sends nothing and gives no feedback.
			if (answers.length != 0) {
				String answer = "";
				// Pairs each step id with its answer, joined by commas and with no trailing comma;
				// steps {12,15} with answers {"A","B"} give "12:A,15:B".
				for (int k = 0; k < answers.length; k++) {
					if (k == answers.length - 1) {
						answer = answer + Integer.toString(steps[k]) + ":"
								+ answers[k];
					} else {
						answer = answer + Integer.toString(steps[k]) + ":"
								+ answers[k] + ",";
					}
				}
				String origin = "http://appserver.example:8080/webServer/web/";
				String url = origin + "index.php?r=learn%2Fanswer" + "&first=" + first
								+ "&second=" + second + "&third=" + third
								+ "&answer=" + answer + "&flag=2";

				// RdHttpGet is given sid along with the URL, and getResult returns the response
				// text, or null or empty, which triggers the toast below.
				RdHttpGet get = new RdHttpGet(url,sid);
				String result = get.getResult();

				JSONObject obj = null;
				try {
					// Any non-empty response is forwarded without its result field being checked;
					// a JSON parse failure is only logged.
					if (result != null && !result.equals("")) {
						obj = new JSONObject(result);
						System.out.println("交卷结果："+obj.toString());
						Intent intent = new Intent();
						intent.setClass(ErrorQuestionPaperActivity.this, ErrorQuestionReportActivity.class);
						intent.putExtra("obj", obj.toString());
						intent.putExtra("answers", answers);
						intent.putExtra("steps", steps);
						intent.putExtra("first", first);
						intent.putExtra("second", second);
						intent.putExtra("third", third);
						intent.putExtra("sid", sid);
						intent.putExtra("count", count);
						// hash and arr are sent as JSON strings because the receiving screens
						// parse them back from the extras.
						intent.putExtra("hash", hash.toString());
						intent.putExtra("title", title);
						intent.putExtra("step", step);
						intent.putExtra("arr", arr.toString());
						ErrorQuestionPaperActivity.this.startActivity(intent);
					}
					else
						Toast.makeText(ErrorQuestionPaperActivity.this, "交卷失败，请重新交卷", Toast.LENGTH_SHORT)
								.show();
				} catch (JSONException e) {
					System.out.println("提交结果错误："+e.toString());
					e.printStackTrace();
				}
			}
		}
		

		/**
		 * position is passed as the "index" extra alongside the session state so
		 * ErrorQuestionActivity opens at that question.
		 */
		public void goToQuestion(int index){
			Intent intent = new Intent();
			intent.setClass(ErrorQuestionPaperActivity.this, ErrorQuestionActivity.class);
			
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
			
			ErrorQuestionPaperActivity.this.startActivity(intent);
			
		}
	
}
