/*
 * Shows a pull-to-refresh, load-more list of news items fetched from a web endpoint, and opens a
 * detail screen for a tapped item. Each refresh or load runs loadData on a background thread,
 * which pauses, calls getData to fetch and parse a JSON array, and posts the result to handler
 * with what 0 for refresh or 1 for load. The handler runs on the main thread and either replaces
 * or extends the shared list that the adapter displays. The local field is the paging offset sent
 * with each request.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.R;
import com.torvero.shiping.adapter.NewsAdapter;
import com.torvero.shiping.bean.NewsData;
import com.torlenex.common.AutoListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private ArrayList<NewsData> list = new ArrayList<NewsData>();
	private AutoListView lv;
	private NewsAdapter adapter;
	private ImageButton imageButton;
	/**
	 * Paging offset sent in the query string; onRefresh resets it to 0 and each onLoad raises it
	 * by 10.
	 */
	private int local=0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Both cases take obj to be the list built by getData, which never returns null; an
			// empty array still reaches setResultSize as 0.
			ArrayList<NewsData> result = (ArrayList<NewsData>) msg.obj;

			switch (msg.what) {
			case 0:
				lv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;

			case 1:
				lv.onLoadComplete();
				list.addAll(result);
				break;

			default:
				break;
			}
			lv.setResultSize(result.size());
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row positions are shifted by one, so tapping position 1 opens list.get(0).
					NewsData dd=list.get(position-1);
					int newsId=dd.getId();
					Intent intent=new Intent();
					intent.setClass(getBaseContext(), NewsContentActivity.class);
					intent.putExtra("id", newsId);
					intent.putExtra("title", dd.getTitle());
					startActivity(intent);
				}
			});
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wo_zxzx);
		initView();
	}

	private void initView() {
		imageButton = (ImageButton) findViewById(R.id.fanhui);
		imageButton.setOnClickListener(this);

		lv = (AutoListView) findViewById(R.id.listView1);

		adapter = new NewsAdapter(getBaseContext(), list);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnLoadListener(this);
		initData();
		// The list is still empty here; items arrive later through handler.
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {

		loadData(0);
	}

	@Override
	public void onRefresh() {
		local=0;
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
		// The increment follows the thread start, while getData reads local only after the 700 ms
		// pause, so the first load normally asks for offset 10.
		local+=10;
	}

	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = getData();
				handler.sendMessage(msg);
			}
		}).start();
	}

	private ArrayList<NewsData> getData() {
		System.out.println("local:"+local);
		String url="http://appserver.example:8080/webServer/web/index.php?r=news%2Findex&local="+local;
		RdHttpGet get=new RdHttpGet(url);
		String result=get.getResult();
		ArrayList<NewsData> lt=new ArrayList<NewsData>();
			try {
				JSONArray myJsonArray = new JSONArray(result);
				for (int i = 0; i < myJsonArray.length(); i++) {
				JSONObject ob = myJsonArray.getJSONObject(i);
				NewsData dd=new NewsData();
				dd.setId(ob.getInt("id"));
				dd.setImage(ob.getString("appimage"));
				dd.setTime(ob.getString("time"));
				dd.setTitle(ob.getString("title"));
				lt.add(dd);
				}
				// On a JSONException, the items parsed before the bad entry are still returned.
				return lt;
				} catch (JSONException e) {
			e.printStackTrace();
			}
			return lt;
	}
	
}
