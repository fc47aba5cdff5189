/*
 * Shows wrong-answer questions one at a time in a DatiyeFragment, keeps the user's answers, and
 * lets the user favorite a question or submit all answers. onCreate either fetches the questions
 * with initData or, when an "index" extra is present, restores arrays and JSON passed in by
 * another screen; then initView shows the current question. The arrays arr, steps and answers
 * share indices, and hash maps each step string to its favorite flag. The fragment calls
 * setFragmentData or saveAnswer to store answers and move between questions. goToQuestionPaper and
 * goToQuestionReport pass the same state onward as extras.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.TkQuestionActivity.MyOnTouchListener;
import com.torvero.shiping.fragment.DatiyeFragment;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.StoreOption;
import com.torlenex.http.RdHttpGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorQuestionActivity extends FragmentActivity implements
		OnClickListener {

	final int RIGHT = 0;
	final int LEFT = 1;
	
	private DatiyeFragment datiFragment;
	
	private JSONArray arr;
	private JSONObject hash;
	private String[] answers;
	
	private int count;
	private int step;
	private int[] steps;
	
	private int hj;
	
	private Button datika;
	private Button jiaojuan;
	private ImageButton fanhui;
	private ImageButton shoucang;
	
	private String sid;
	
	/**
	 * Static, so these resolved values are shared by every instance and read by the favorite and
	 * submit actions.
	 */
	private static int first;
	private static int second;
	private static int third;
	private int[] years = { 2015, 2014, 2013, 2012, 2011 };
	private int[] laws = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private String title="";
	
	/**
	 * Read by initData to decide whether the incoming values are list positions (0) or already
	 * server values. onCreate resets it to 0 after each start.
	 */
	public static int from=0;

	/**
	 * Index into arr and answers of the question currently shown.
	 */
	private int sub=0;

	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.layout_datiye);

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		Bundle bundle = this.getIntent().getExtras();
		int one = bundle.getInt("first");
		int two = bundle.getInt("second");
		int three = bundle.getInt("third");
		title=bundle.getString("title");
		
		// An "index" extra means state is being handed back, so everything is read from the extras
		// and no request is made.
		if (bundle.containsKey("index")) {
			
			answers = bundle.getStringArray("answers");
			
			int index=bundle.getInt("index");
			
			// index is 1-based: index 3 selects sub 2. An index outside 1..answers.length returns
			// before any view is set up.
			if (index>0&&index<=answers.length) {
				sub=index-1;
			}else{
				return;
			}
			
			steps=bundle.getIntArray("steps");
			step=bundle.getInt("step");
			count=bundle.getInt("count");
			
			sid=bundle.getString("sid");
			
			try {
				// hash and arr arrive as JSON strings, the same form goToQuestionPaper and
				// goToQuestionReport write.
				hash=new JSONObject(bundle.getString("hash"));
				
				arr=new JSONArray(bundle.getString("arr"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			initData(one, two, three);
		}

		initView(one, two, three);
		
		from=0;

	}

	/**
	 * 初始化布局控件，显示当前题目的答题页
	 * */
	private void initView(int one, int two, int three) {
		datika = (Button) findViewById(R.id.datika);
		datika.setOnClickListener(this);
		jiaojuan = (Button) findViewById(R.id.jiaojuan);
		jiaojuan.setOnClickListener(this);
		shoucang = (ImageButton) findViewById(R.id.shoucang);
		shoucang.setOnClickListener(this);
		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		final TextView tx=(TextView) findViewById(R.id.dty);
		tx.setText(title);
		showDatiyeFragment();
		
	}

	public void initData(int first, int second, int three) {
		

		this.first = first;

		// When from is 0, second is a position that is mapped through years or laws, and third is
		// shifted to 1-based. Example: first 2, second 0, three 0 gives second laws[0]=1 and third
		// 1.
		switch (first) {
		case 1:

			if (from==0) {
				this.second = years[second];
				this.third = three+1;
			}else{
				this.second = second;
				this.third = three;
			}
			
			break;

		case 2:

			if (from==0) {
				this.second = laws[second];
				this.third = three+1;
			}else{
				this.second = second;
				this.third = three;
			}

			break;
		}
		
		System.out.println("first : "+this.first +" second : "+this.second +" third : "+this.third);

		String url = "http://app.example:8080/webServer/web/index.php?r=false%2Finfo&first=" + this.first
				+ "&second=" + this.second + "&third=" + this.third;

		JSONObject ob;

		sid = GetSessionId.getSessionId(ErrorQuestionActivity.this);

		RdHttpGet get = new RdHttpGet(url, sid);

		String result = get.getResult();

		if (result != null && !"".equals(result)) {

			try {
				ob = new JSONObject(result);
				hash = new JSONObject();

				if (!ob.isNull("data")) {
					arr = (JSONArray) ob.get("data");

					// The response's own first, second and third replace the values that were sent
					// in the request.
					this.first = ob.getInt("first");
					this.second = ob.getInt("second");
					this.third = ob.getInt("third");

					count = arr.length();

					if (count != 0) {

						// Position j of steps holds the step of arr[j], and hash maps that step's
						// string to its flag; hj keeps the first step.
						steps = new int[count];

						for (int j = 0; j < count; j++) {

							JSONObject ject = arr.getJSONObject(j);

							int st = ject.getInt("step");
							int fl = ject.getInt("flag");

							hash.put(st + "", fl);

							steps[j] = st;

							if (j == 0) {
								hj = st;
							}

						}

						// Every answer starts as an empty string, so the submitted answer string
						// has an entry for every step.
						answers = new String[count];

						for (int i = 0; i < count; i++) {
							answers[i] = "";
						}

					} else {
						Toast.makeText(ErrorQuestionActivity.this, "该考点下暂无错题记录",
								Toast.LENGTH_SHORT).show();
						// An empty list closes the screen, because there is no question to show.
						finish();
					}
				} else {
					// 没有数据
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(ErrorQuestionActivity.this, "网络错误，请检查网络",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * 显示题目碎片 
	 * */
	private void showDatiyeFragment() {

		//是否收藏;
		try {
			JSONObject obj = arr.getJSONObject(sub);
			
			try {
				
				Drawable drawable = null;
				
				// A flag of 1 shows the filled star and anything else shows the outline star. A
				// failed lookup only logs and leaves the previous image.
				if (hash.getInt(obj.getInt("step") + "") == 1) {
					drawable = getResources().getDrawable(R.drawable.wujiaoxingshixin);
				} else {
					drawable = getResources().getDrawable(R.drawable.wujiaoxing);
				}
				
				shoucang.setImageDrawable(drawable);
				
			} catch (Exception e) {
				System.out.println("error_showDatiye:"+ e.toString());
			}
			
			// The fragment receives the current position, the total and the saved answer, so it
			// can restore the user's earlier choice.
			datiFragment = new DatiyeFragment(sub, count, answers[sub],obj);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.datiye_framelayout, datiFragment);
			ft.commit();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	/**
	 * 由答题碎片回调,
	 * 
	 * @param:drec 滑动的方向; 
	 * @param:num 页面的索引值(0~count-1);
	 * @param:answer 当前用户答案;
	 * */
	public void setFragmentData(int drec,int num, String answer) {

		// On the last question the paper screen is opened first; the answer is still stored and
		// the view refreshed afterwards.
		if (num >= count-1) {
			goToQuestionPaper();
		}

		if (num>=0&&num<answers.length) {
			answers[num] = answer;
			
			switch (drec) {
			case RIGHT:

				// RIGHT moves back one and stops at 0; LEFT moves forward and stops at count-1.
				// Example with count 5: LEFT from 2 shows 3, and RIGHT from 0 stays at 0.
				sub = num == 0 ? 0 : num - 1;

				break;

			case LEFT:

				sub = num >= count-1 ? count-1 : num + 1;

				break;
				
			}
			
			showDatiyeFragment();
			
		}
		
	
	}
	
	/**
	 * Stores an answer without moving to another question. Indices outside the array are ignored.
	 */
	public void saveAnswer(int num,String answer){
		if (num>=0&&num<answers.length) {
			answers[num] = answer;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datika:

			goToQuestionPaper();

			break;
		case R.id.jiaojuan:

			goToQuestionReport();

			break;

		case R.id.fanhui:

			finish();

			break;

		case R.id.shoucang:

			// 收藏
			try {
				

				JSONObject obj = arr.getJSONObject(sub);
				 
				System.out.println("题目信息 ： "+obj.toString());
				
				if (obj.isNull("step")) {
					
					
					
				}else{
					
					int st=obj.getInt("step");
					
					String str=st+"";
					
					// The flag is read before the request, so the toggle below flips from the
					// state the user saw.
					int f=hash.getInt(str);
					
					StoreOption storeOption = new StoreOption(first, second,
							third, st, ErrorQuestionActivity.this);
					
					// A result of 1 is success; 0, -1 and -2 each show their own failure toast,
					// and -2 asks the user to log in.
					int result = storeOption.storeQuestion();
					
					if (result==0) {
						
						final Toast toast = Toast.makeText(
								ErrorQuestionActivity.this, "操作失败",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					
					if (result == -1) {
						final Toast toast = Toast.makeText(
								ErrorQuestionActivity.this, "操作失败，请重新操作",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					if (result == -2) {
						// 用户（sid）失效
						final Toast toast = Toast.makeText(
								ErrorQuestionActivity.this, "操作失败，请先登录",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					if (result==1) {
						
						Drawable drawable = null;
						// On success the stored flag flips (1 becomes 0, anything else becomes 1)
						// and the star image follows it.
						if (f == 1) {
							hash.put(str, 0);
							drawable = getResources().getDrawable(
									R.drawable.wujiaoxing);
						} else {
							hash.put(str, 1);
							drawable = getResources().getDrawable(
									R.drawable.wujiaoxingshixin);
						}
						
						shoucang.setImageDrawable(drawable);
						
						final Toast toast = Toast.makeText(
								ErrorQuestionActivity.this, "操作成功",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}
				}
				
				

			} catch (JSONException e) {

				System.out.println("error_storeDatiyeActivity_onclick:"
						+ e.toString());

			}

			break;

		default:
			break;
		}

	}

	private void goToQuestionPaper() {

		Intent intent = new Intent();
		intent.setClass(ErrorQuestionActivity.this,
				ErrorQuestionPaperActivity.class);
		// Passes the full state, with hash and arr as JSON strings, so the restore path in
		// onCreate can rebuild it.
		intent.putExtra("answers", answers);
		intent.putExtra("steps", steps);
		intent.putExtra("first", first);
		intent.putExtra("second", second);
		intent.putExtra("third", third);
		intent.putExtra("sid", sid);
		intent.putExtra("count", count);
		intent.putExtra("hash", hash.toString());
		intent.putExtra("title", title);
		intent.putExtra("step",step);
		intent.putExtra("arr", arr.toString());
		startActivity(intent);

	}

	/**
	 * 去答题报告
	 * */
	private void goToQuestionReport() {
		// Joins each step with its answer as step:answer, separated by commas. For example, steps
		// {11,12} with answers {"A",""} give "11:A,12:". steps is indexed by the same positions as
		// answers.
		if (answers.length == 0) {
			return;
		}

		String str = "";

		for (int i = 0; i < answers.length; i++) {
			if (i == answers.length - 1) {
				str += Integer.toString(steps[i]) + ":" + answers[i];
			} else {
				str += Integer.toString(steps[i]) + ":" + answers[i] + ",";
			}
		}

		String url = "http://app.example:8080/webServer/web/index.php?r=learn%2Fanswer&first=" + first
				+ "&second=" + second + "&third=" + third + "&answer=" + str
				+ "&flag=2";

		RdHttpGet get = new RdHttpGet(url, sid);

		String re = get.getResult();

		try {
			if (re == null || "".equals(re)) {
				Toast.makeText(ErrorQuestionActivity.this, "交卷失败，请重新交卷",
						Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject obj = new JSONObject(re);

			System.out.println("交卷结果：" + obj.toString());

			Intent intent = new Intent();
			intent.setClass(ErrorQuestionActivity.this,
					ErrorQuestionReportActivity.class);

			intent.putExtra("obj", obj.toString());
			intent.putExtra("answers", answers);
			intent.putExtra("steps", steps);
			intent.putExtra("first", first);
			intent.putExtra("second", second);
			intent.putExtra("third", third);
			intent.putExtra("sid", sid);
			intent.putExtra("count", count);
			intent.putExtra("hash", hash.toString());
			intent.putExtra("title",title);
			intent.putExtra("step",step);
			intent.putExtra("arr", arr.toString());

			startActivity(intent);

			// This screen is finished only after a successful submit, so going back from the
			// report does not return here.
			finish();

		} catch (JSONException e) {

			System.out.println("提交结果错误：" + e.toString());
			e.printStackTrace();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Iterates over a copy, so a listener may unregister itself during its callback without
		// disturbing the loop; normal dispatch then follows.
		for (MyOnTouchListener listener : new ArrayList<MyOnTouchListener>(onTouchListeners)) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

}
