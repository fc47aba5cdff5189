/*
 * Shows the report for a submitted error-question set: the correct count, the accuracy percentage
 * and the submission time, plus DatibaogaoFragment built from the response. onCreate copies the
 * response (obj) and the session state from the intent, then initView fills the text views and
 * buttons. goToDescribleActivity opens the explanation screen for one position with
 * startActivityForResult, and onActivityResult replaces hash with the favourite map returned from
 * there.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.DatibaogaoFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 	错题报告
 */
public class ErrorQuestionReportActivity extends FragmentActivity{

	private int count,first,second,third,step;
	private String[] answers;
	private int[] steps;
	private String sid,title;
	private Button contin;
	private JSONObject obj;
	private JSONArray arr;
	private JSONObject hash;
	private TextView time,right,total,desc,kaodian;
	private ImageButton fanhui;
	/**
	 * Stays empty unless the extras carry "date"; onCreate then fills it with the current local
	 * time.
	 */
	private String date = "";
	
	private DatibaogaoFragment datibaogaoFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 优先初始化父类数据
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_datibaogao);

		Bundle bundle = this.getIntent().getExtras();
		// 判断是否有需要传递的数据
		if (bundle.containsKey("obj")) {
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
		
		// A date passed in with the extras is kept, so the original submission time is shown
		// rather than the time the screen reopened.
		if(date.equals("")){
			SimpleDateFormat sdf=  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			Date dt = new Date();
			date = sdf.format(dt);  
		}

		initView();
	}

	public void initView() {
		kaodian = (TextView)this.findViewById(R.id.datibaogao_kaodian);
		time = (TextView) this.findViewById(R.id.datibaogao_time);
		right = (TextView) this.findViewById(R.id.datibaogao_right);
		total = (TextView) this.findViewById(R.id.datibaogao_total);
		desc = (TextView) this.findViewById(R.id.datibaogao_desc);
		fanhui = (ImageButton)this.findViewById(R.id.fanhui);
		contin = (Button) this.findViewById(R.id.contin);

		System.out.println("transform steps : " +Arrays.toString(steps));
		// flag=2 results are keyed by position 1..count, not by step
		int[] positions = new int[count];
		for (int i = 0; i < count; i++) positions[i] = i + 1;
		datibaogaoFragment = new DatibaogaoFragment(obj,count,positions);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.datibaogao_framelayout, datibaogaoFragment);
		transaction.commit();

		// Opens MainActivity, then finishes this report.
		fanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(ErrorQuestionReportActivity.this, com.torvero.shiping.activity.MainActivity.class);
				ErrorQuestionReportActivity.this.startActivity(it);
				finish();
			}
		});
		contin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only the category ids and title are passed to ErrorQuestionActivity.
				Intent it = new Intent(ErrorQuestionReportActivity.this, ErrorQuestionActivity.class);
				it.putExtra("first", first);
				it.putExtra("second", second);
				it.putExtra("third", third);
				it.putExtra("title", title);
				// This is a static field, so it is set before startActivity and keeps its value
				// for any later reader.
				ErrorQuestionActivity.from = 1;
				ErrorQuestionReportActivity.this.startActivity(it);
				finish();
			}
		});

		kaodian.setText("练习类型："+title);
		time.setText("交卷时间："+date);
		int rt = getRight(obj);
		int ra = 0;
		// Integer division truncates: rt = 7 and count = 9 give 700 / 9 = 77 percent; a count of 0
		// leaves the rate at 0.
		if(count != 0 ){
			ra = rt * 100/ count;			
		}
		right.setText(Integer.toString(rt));
		total.setText("共" + Integer.toString(count) + "道题");
		desc.setText("共" + Integer.toString(count) + "题，答对" + Integer.toString(rt)
					+ "题，正确率" + Integer.toString(ra) + "%");

	}

	/**
	 * Counts the keys "1" to "count" whose integer value is 1; missing or null keys are skipped.
	 * For example, {"1":1,"2":0,"3":1} with count 3 gives 2.
	 */
	public int getRight(JSONObject ob) {
		int num = 0;
		for (int i = 0; i < count; ++i) {
			if (!ob.isNull(Integer.toString(i + 1))) {
				try {
					// A value that is not an integer throws; the catch falls through to ++num, so
					// that position is counted as correct.
					if (ob.getInt(Integer.toString(i + 1)) != 1)
						continue;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				++num;
			}
		}
		return num;
	}
	
	/**
	 * Forwards the session state plus the date, using request code 0, so the updated hash comes
	 * back through onActivityResult.
	 */
	public void goToDescribleActivity(int index){
		Intent intent = new Intent();
		intent.setClass(ErrorQuestionReportActivity.this, ErrorQuestionDescribleActivity.class);
		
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
		
		ErrorQuestionReportActivity.this.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither requestCode nor resultCode is checked. When data is null, the existing hash is
		// kept; otherwise it is replaced by the returned map.
		if (data != null) {
			try {
				hash = new JSONObject(data.getStringExtra("hash"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
