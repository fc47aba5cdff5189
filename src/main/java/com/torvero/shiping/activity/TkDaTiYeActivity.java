/*
 * Runs a quiz session that shows one question at a time. onCreate reads first, second, third,
 * title and step from the intent extras, and initView turns them into query values and fetches the
 * question list with RdHttpGet. Every later screen reads the state set up here: arr holds the
 * questions, and steps, answers and hash match it by question. Question fragments report back
 * through setFragmentData, the answer sheet comes from datikaView, and tijiaoJieguo submits every
 * answer and shows a report layout. setJiexiFragment fetches and shows the explanation for a
 * single question.
 */
package com.torvero.shiping.activity;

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
import com.torvero.shiping.fragment.DatibaogaoFragment;
import com.torvero.shiping.fragment.DatikaFragment;
import com.torvero.shiping.fragment.DatiyeFragment;
import com.torvero.shiping.fragment.JiexiFragment;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.StoreOption;
import com.torlenex.http.RdHttpGet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TkDaTiYeActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Query values sent with every request; initView replaces them with the values the server
	 * returns.
	 */
	private int first = 0;

	private int second = 0;

	private int third = 0;

	/**
	 * Holds the step of the first returned question.
	 */
	private int hj = 0;

	/**
	 * Step id for each question index, matching arr; used in explanation requests and in the
	 * submitted answer string.
	 */
	private int[] steps;

	private JSONArray arr;

	/**
	 * Number of returned questions; it bounds every question index.
	 */
	private int count;

	/**
	 * One answer string per question, same index as arr, starting as an empty string.
	 */
	private String[] answers;

	/**
	 * Zero-based index of the question on screen; the favourite button also acts on this question.
	 */
	private int sub = 0;

	/**
	 * Lookup tables for second: when first is 1 it becomes years[s], when first is 2 it becomes
	 * laws[s]; an s outside the table throws.
	 */
	private int years[] = { 2015, 2014, 2013, 2012, 2011 };
	private int laws[] = { 2, 7, 1, 3, 5, 6, 8, 4 };

	private DatiyeFragment datiFragment;
	private DatikaFragment datikaFragment;
	private DatibaogaoFragment datibaogaoFragment;
	private JiexiFragment jiexiFragment;

	private String title = "";
	private String options = "";
	private int type = 0;
	private String date = "";
	/**
	 * Taken from the extras when present, otherwise 0, and sent as the step parameter of the first
	 * request.
	 */
	private int step = 0;

	private String wtitle;

	private ImageButton fanhui;
	private ImageButton shoucang;

	private String sid;

	private JSONObject dts;

	/**
	 * One-based index of the explanation on screen; the up and down listeners read it to find the
	 * neighbouring question.
	 */
	private int jiexi_index;

	/**
	 * Direction codes for setFragmentData: RIGHT moves to the previous question, LEFT to the next.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;

	/**
	 * Maps a step, as a string, to its favourite flag (0 or 1); onClick flips the flag after a
	 * successful store.
	 */
	private HashMap<String, Integer> hash = new HashMap<String, Integer>();

	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_datiye);

		// The only penalty in this thread policy is a log entry, so the blocking requests below
		// run on the main thread and are just logged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();

		StrictMode.setThreadPolicy(policy);

		// getInt returns 0 for a missing key, so absent first, second or third extras become 0.
		Bundle bundle = this.getIntent().getExtras();
		int first = bundle.getInt("first");
		int second = bundle.getInt("second");
		int third = bundle.getInt("third");
		this.title = bundle.getString("title");
		if (bundle.containsKey("step")) {
			this.step = bundle.getInt("step");
		} else
			this.step = 0;
		System.out.println("first::" + first + "::second::" + second
				+ "::third::" + third);

		initView(first, second, third);
	}

	public void initView(int f, int s, int t) {

		TextView tx = (TextView) this.findViewById(R.id.dty);
		tx.setText(title);

		fanhui = (ImageButton) this.findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);

		shoucang = (ImageButton) this.findViewById(R.id.shoucang);
		shoucang.setOnClickListener(this);

		this.first = f;
		// Example: f=1, s=0, t=2 gives second=2015 and third=3. With f=2, s=1, second becomes 7.
		// Any other f leaves second and third at 0.
		switch (f) {
		case 1:
			this.second = years[s];
			this.third = t + 1;
			break;
		case 2:
			this.second = laws[s];
			this.third = t + 1;
		default:
			break;
		}

		String url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fquestion&first="
				+ this.first
				+ "&second="
				+ this.second
				+ "&third="
				+ this.third
				+ "&step=" + this.step;

		sid = GetSessionId.getSessionId(this);
		RdHttpGet get = new RdHttpGet(url, sid);
		// The result is used straight away; a null or empty reply shows a toast and ends the
		// activity.
		String result = get.getResult();
		if (result == null || result.equals("")) {
			Toast.makeText(this, "获取题目失败，请检查网络", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			try {
				JSONObject ob = new JSONObject(result);
				System.out.println("TkDatiyeActivity http : " + ob.toString());
				// When data is null, arr stays null and nothing is shown. When data is present,
				// the server's first, second and third replace the values computed above.
				if (!ob.isNull("data")) {
					this.arr = (JSONArray) ob.get("data");
					this.first = ob.getInt("first");
					this.second = ob.getInt("second");
					this.third = ob.getInt("third");
					this.count = arr.length();
					// Returns before steps and answers are created, so no question is shown.
					if (this.count == 0)
						return;
					System.out.println("arr : " + arr.toString());
					int j;
					this.steps = new int[this.count];
					// Example: data with steps 5 and 9 and flags 0 and 1 gives steps={5,9}, hash
					// {"5":0,"9":1} and hj=5.
					for (j = 0; j < this.count; j++) {
						JSONObject ject = arr.getJSONObject(j);
						int st = ject.getInt("step");
						int fl = ject.getInt("flag");
						System.out.println("step : " + st);
						hash.put(st + "", fl);
						this.steps[j] = st;
						if (j == 0) {
							this.hj = st;
							System.out.println("step hj : " + this.hj);
						}
					}
					System.out.println("hash flag : " + hash.toString());
					// Empty strings stand for unanswered questions and are submitted as "step:".
					this.answers = new String[this.count];
					for (int i = 0; i < this.count; i++)
						answers[i] = "";
					// sub is still 0 here, so the first question is shown.
					this.showDatiyeFragment();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Saves the answer for question num and moves sub one step. With count=5, LEFT from 4 stays at
	 * 4, RIGHT from 0 stays at 0, and LEFT from 2 goes to 3. An out-of-range num drops the answer
	 * and changes nothing.
	 */
	public void setFragmentData(int drec, int num, String answer) {
		if (num < 0 || num >= this.answers.length)
			return;
		this.answers[num] = answer;
		switch (drec) {
		case RIGHT:
			this.sub = (num == 0) ? 0 : num - 1;
			break;
		case LEFT:
			this.sub = (num >= this.count - 1) ? (this.count - 1) : num + 1;
			break;

		default:
			break;
		}
		this.showDatiyeFragment();
	}

	/**
	 * Builds a new fragment for question sub each time and puts it in the frame, then updates the
	 * star icon from the same question object.
	 */
	public void showDatiyeFragment() {

		try {
			this.datiFragment = new DatiyeFragment(this.sub, this.count,
					this.answers[this.sub], arr.getJSONObject(this.sub));
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.datiye_framelayout, datiFragment);
			transaction.commit();
			this.doStore(arr.getJSONObject(this.sub));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads flag from the question JSON: 0 selects R.drawable.wujiaoxing and any other value
	 * selects wujiaoxingshixin.
	 */
	private void doStore(JSONObject ob) {
		try {
			int flag = ob.getInt("flag");
			Drawable drawable;
			if (flag == 0) {
				drawable = this.getResources().getDrawable(R.drawable.wujiaoxing);
			} else {
				drawable = this.getResources().getDrawable(
						R.drawable.wujiaoxingshixin);
			}
			this.shoucang.setImageDrawable(drawable);
		} catch (JSONException e) {
			System.out.println("doStore error : " + e.toString());
		}

	}

	/**
	 * Inflates layout_datiye again and rebinds both buttons, because the answer sheet or
	 * explanation layout replaced the content. index is one-based; an out-of-range index returns
	 * after the layout is inflated, leaving an empty frame with no title.
	 */
	public void setDatiyeFragment(int index) {
		this.setContentView(R.layout.layout_datiye);
		fanhui = (ImageButton) this.findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		shoucang = (ImageButton) this.findViewById(R.id.shoucang);
		shoucang.setOnClickListener(this);
		if (index <= 0 || index > this.answers.length)
			return;
		TextView tx = (TextView) this.findViewById(R.id.dty);
		tx.setText(this.title);
		this.sub = index - 1;
		this.showDatiyeFragment();
	}

	/**
	 * index is one-based. The layout is swapped before the range check, so an invalid index leaves
	 * layout_jiexi empty.
	 */
	public void setJiexiFragment(int index) {
		this.setContentView(R.layout.layout_jiexi);
		if (index <= 0 || index > this.answers.length)
			return;

		this.jiexi_index = index;

		// Step id of the chosen question, used as the step parameter of the explanation request.
		int currentStep = this.steps[index - 1];

		System.out.println("currentStep :" + currentStep);
		String url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fresolve&first="
				+ this.first
				+ "&second="
				+ this.second
				+ "&third="
				+ this.third + "&step=" + currentStep;
		RdHttpGet get = new RdHttpGet(url, sid);
		String result = get.getResult();
		try {
			if (result == null || result.equals("")) {
				Toast.makeText(this, "获取解析失败，请检查网络", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				JSONObject obj = new JSONObject(result);
				System.out.println("题库获取解析 : " + obj.toString());
				if (obj.isNull("result")) {
					Toast.makeText(this, "获取解析失败，请检查网络", Toast.LENGTH_SHORT).show();
					this.finish();
				} else {
					// Only a result of 1 builds the fragment; any other value leaves the
					// explanation layout empty.
					if (obj.getInt("result") == 1) {
						JSONObject ob = obj.getJSONObject("data");
						jiexiFragment = new JiexiFragment(index - 1, count,
								answers[index - 1], arr.getJSONObject(index - 1), ob, first, second, this.title);

						FragmentManager manager = getSupportFragmentManager();
						FragmentTransaction transaction = manager
								.beginTransaction();
						transaction
								.replace(R.id.jiexi_framelayout, jiexiFragment);
						transaction.commit();

						// These views are looked up after setContentView, so they belong to
						// layout_jiexi.
						TextView tx = (TextView) this.findViewById(R.id.jiexi_title);
						TextView up = (TextView) this.findViewById(R.id.jiexi_up);
						TextView down = (TextView) this
								.findViewById(R.id.jiexi_down);
						TextView all = (TextView) this
								.findViewById(R.id.textView10);

						tx.setText("解析：" + this.title);

						// Each press calls setJiexiFragment again, which inflates the layout and
						// sends a new request; jiexi_index stays between 1 and count.
						up.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (jiexi_index > 1)
									TkDaTiYeActivity.this
											.setJiexiFragment(jiexi_index - 1);
							}

						});

						down.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (jiexi_index < count)
									TkDaTiYeActivity.this
											.setJiexiFragment(jiexi_index + 1);
							}

						});

						all.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}

						});

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the content with the answer sheet and passes the whole answers array to it; its
	 * button submits the answers.
	 */
	public void datikaView() {
		this.setContentView(R.layout.layout_datika);
		datikaFragment = new DatikaFragment(this.answers);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.datika_framelayout, datikaFragment);
		transaction.commit();
		Button btn = (Button) this.findViewById(R.id.datijieguo);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TkDaTiYeActivity.this.tijiaoJieguo();
			}

		});
	}

	public void tijiaoJieguo() {
		if (this.answers.length == 0)
			return;
		// The time is fixed on the first submission and reused if the submission is repeated.
		if (this.date.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = new Date();
			this.date = sdf.format(dt);
		}
		// Example: steps {5,9} and answers {"A",""} give "5:A,9:".
		String str = "";
		for (int i = 0; i < this.answers.length; i++) {
			if (i == this.answers.length - 1) {
				str += Integer.toString(this.steps[i]) + ":" + answers[i];
			} else {
				str += Integer.toString(this.steps[i]) + ":" + answers[i] + ",";
			}
		}
		String url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fanswer&first="
				+ this.first
				+ "&second="
				+ this.second
				+ "&third="
				+ this.third
				+ "&answer=" + str + "&flag=" + 1;
		RdHttpGet get = new RdHttpGet(url, this.sid);
		String result = get.getResult();
		try {
			if (result == null || result.equals("")) {
				Toast.makeText(this, "交卷失败，请重新交卷", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = new JSONObject(result);
				System.out.println("题库交卷 ： " + obj.toString());
				// The report is shown only when the reply has a key "1"; otherwise the screen does
				// not change.
				if (!obj.isNull("1")) {
					this.setContentView(R.layout.layout_datibaogao);
					datibaogaoFragment = new DatibaogaoFragment(obj,
							this.count, this.steps);
					FragmentManager manager = getSupportFragmentManager();
					FragmentTransaction transaction = manager
							.beginTransaction();
					transaction.replace(R.id.datibaogao_framelayout,
							datibaogaoFragment);
					transaction.commit();

					TextView kaodian = (TextView) this
							.findViewById(R.id.datibaogao_kaodian);
					TextView time = (TextView) this
							.findViewById(R.id.datibaogao_time);
					TextView right = (TextView) this
							.findViewById(R.id.datibaogao_right);
					TextView total = (TextView) this
							.findViewById(R.id.datibaogao_total);
					TextView desc = (TextView) this
							.findViewById(R.id.datibaogao_desc);

					// A local button from the report layout; it finishes the activity directly
					// instead of going through onClick.
					ImageButton fanhui = (ImageButton) this.findViewById(R.id.fanhui);
					fanhui.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							TkDaTiYeActivity.this.finish();
						}

					});
					
					Button contin = (Button) this.findViewById(R.id.contin);
					contin.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent it = new Intent(TkDaTiYeActivity.this, MainActivity.class);
							TkDaTiYeActivity.this.startActivity(it);
							TkDaTiYeActivity.this.finish();
						}
						
					});
					
					kaodian.setText("练习类型：" + this.title);
					time.setText("交卷时间：" + this.date);
					// Integer division truncates: 3 right out of 4 gives 75, and 2 out of 3 gives
					// 66.
					int rightCount = this.getRight(obj);
					int rate = 0;
					if (this.count != 0)
						rate = rightCount * 100 / this.count;
					right.setText(Integer.toString(rightCount));
					total.setText("共" + this.count + "道题");
					desc.setText("共" + this.count + "题，答对" + rightCount + "题，正确率"
							+ rate + "%");
				}
			}
		} catch (JSONException e) {
			System.out.println("提交结果错误：" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Checks the keys "1" to "count" in the reply. A value of 1 counts as right; a missing or null
	 * key does not count. Example: {"1":1,"2":0,"3":1} with count 3 gives 2.
	 */
	public int getRight(JSONObject ob) {

		int num = 0;
		for (int i = 0; i < this.count; i++) {
			if (!ob.isNull(Integer.toString(i + 1))) {
				// an entry whose value cannot be read as an int still counts
				try {
					if (ob.getInt(Integer.toString(i + 1)) != 1)
						continue;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				num += 1;
			}
		}

		return num;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fanhui:
			this.finish();
			break;
		case R.id.shoucang:
			try {
				// Acts on the question at sub, the one on screen.
				JSONObject obj = arr.getJSONObject(this.sub);
				System.out.println("题目信息 ： " + obj.toString());
				if (obj.isNull("step")) {

				} else {
					int st = obj.getInt("step");
					String str = st + "";
					// The step is in hash because initView filled hash from the same arr.
					int f = hash.get(str);
					StoreOption storeOption = new StoreOption(this.first, this.second,
							this.third, st, this);
					// A return of 0, -1 or -2 shows a centred failure toast; 1 flips the flag and
					// the icon.
					int result = storeOption.storeQuestion();
					if (result == 0) {
						Toast toast = Toast.makeText(this, "操作失败",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if (result == -1) {
						Toast toast = Toast.makeText(this, "操作失败，请重新操作",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if (result == -2) {
						Toast toast = Toast.makeText(this, "操作失败，请先登录",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if (result == 1) {
						Drawable drawable;
						// Flips the flag: 1 becomes 0 with the hollow icon, anything else becomes
						// 1 with the filled icon.
						if (f == 1) {
							drawable = this.getResources().getDrawable(
									R.drawable.wujiaoxing);
							hash.put(str, 0);
						} else {
							drawable = this.getResources().getDrawable(
									R.drawable.wujiaoxingshixin);
							hash.put(str, 1);
						}
						this.shoucang.setImageDrawable(drawable);
						Toast toast = Toast.makeText(this, "操作成功",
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
		case R.id.datika:
			this.datikaView();
			break;
		// Opens the answer sheet the same way as datika; submitting happens from that sheet's
		// button.
		case R.id.jiaojuan:
			this.datikaView();
		default:
			break;
		}
	}

	/**
	 * Every registered listener sees the event first and its return value is ignored; the event
	 * then always goes on to normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The list allows duplicates, so a listener registered twice is called twice; unregistering
	 * removes one entry.
	 */
	public void registerMyOnTouchListener(
			MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(
			MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

}
