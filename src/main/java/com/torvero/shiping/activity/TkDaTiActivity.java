/*
 * Loads a set of quiz questions from a server and shows the first one with its lettered options.
 * The extras "first", "second" and "third" pick the bank and position: for bank 1 or 2, the second
 * value is an index into a fixed year or law table and the third is shifted to start at 1. The
 * HTTP request runs synchronously inside onCreate, and the server's reply sets the stored first,
 * second and third, the question array and the count. Only the question at index sub, which stays
 * 0, is rendered.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torlenex.http.RdHttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TkDaTiActivity extends Activity {
	private int[] years = {2015, 2014, 2013, 2012, 2011};
	private int[] laws = {2, 7, 1, 3, 5, 6, 8, 4};
	private int first;
	private int second;
	private int third;
	private JSONArray arr;
	private int sub = 0;
	private int count;
	private String title = "";
	private String options = "";
	private int type = 0;
	private int step;
	private String wtitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dati_listview);
		
		// The only penalty is logging, so disk and network access on this thread is reported in
		// the log while the request below goes ahead.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.detectDiskReads()
										.detectDiskWrites()
										.detectNetwork()
										.penaltyLog()
										.build();
		StrictMode.setThreadPolicy(policy);

		Bundle bundle = this.getIntent().getExtras();
		int first = bundle.getInt("first");
		int second = bundle.getInt("second");
		int third = bundle.getInt("third");
		// Defaults to step 0 when the extra is absent.
		if(bundle.containsKey("step")) {
			step = bundle.getInt("step");
		} else {
			step = 0;
		}
		
		System.out.println("first::"+first+"::second::"+second+"::third::"+third);

		initView(first, second, third);
	}

	 public void initView(int first, int second, int third) {

		 //按照题库或者年取值
		this.first = first;
		// E.g. first=1, second=1, third=0 gives this.second=2014 and this.third=1; any other first
		// leaves both at their earlier values, 0 on first use.
		switch(first) {
			case 1: this.second = years[second]; this.third = third + 1; break;
			case 2: this.second = laws[second]; this.third = third + 1; break;
			default: break;
		}
		
		//网络请求
		String url = "http://quiz-server.example:8080/webServer/web/index.php?r=learn%2Fquestion&first="
					  + first + "&second=" + this.second + "&third=" + this.third + "&step=" + step;
		RdHttpGet get = new RdHttpGet(url);
		String result = get.getResult();
		
		//解析结果
		if(result != null && result != "") {
			try {
					JSONObject ob = new JSONObject(result);
					// A missing or null "data" leaves the screen empty.
					if(!ob.isNull("data")) {
						
						arr = (JSONArray) ob.get("data");
						this.first = ob.getInt("first");
						this.second = ob.getInt("second");
						this.third = ob.getInt("third");
						count = arr.length();

						if(count != 0) {
							showText(sub, (JSONObject)arr.get(sub));
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Maps type codes 0 to 3 to their label strings; any other code gives an empty label.
	 */
	public String getOptionType(int type) {
		String st;
		switch(type) {
			case 0: st = "不定选"; break;
			case 1: st = "单选"; break;
			case 2: st = "多选"; break;
			case 3: st = "主观题"; break;
			default: st= ""; break;
		}
		return st;
	}

	public void showText(int num, JSONObject ob) {

			try {
				title = ob.getString("title");
				options = ob.getString("options");
				type = ob.getInt("type");
				
				String otype = getOptionType(type);
				
				// E.g. sub=0, count=10 gives "1/10" followed by the type label, the title and an
				// empty answer bracket.
				String st = "" + Integer.toString(sub + 1) + "/" + Integer.toString(count) + "（" + otype + "）" + title + "（   ）";
	
				TextView tx = (TextView)findViewById(R.id.textVie);
				tx.setText(st);
				
				LinearLayout lv = (LinearLayout) findViewById(R.id.options);

				// Options arrive as one '#'-separated string, e.g. "x#y" becomes "A、x" and "B、y".
				String[] str = options.split("#");
				for(int i = 0; i < str.length; i++) {

					TextView tv = new TextView(this);
					String option = str[i];
					String c = String.valueOf((char)('A' + i));
					option = c + "、" + option;

			        tv.setText(option);
			        tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						} 
			        });
					// Views are appended without clearing the container, so the options from each
					// call stack up.
					lv.addView(tv);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

	}


}
