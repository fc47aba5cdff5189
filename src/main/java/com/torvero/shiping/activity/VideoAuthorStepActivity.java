/*
 * Lists the steps present for one author and opens the player for a tapped step. initData turns
 * each JSON key "1" to "5" that is present into a JiangYi with a 1-based id and title, and marks
 * the one equal to the "new" field with status 1. initView binds that list to a ListView. Taps
 * forward authorId, the 0-based step, data and videos to VideoPlayTestActivity, and the image
 * opens VideoDownloadActivity with videos.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoAuthorAdapter;
import com.torvero.shiping.bean.JiangYi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAuthorStepActivity extends Activity {
	private String[] laws = new String[] { "刑法", "民法", "行政", "三国", "刑诉", "理论",
			"商经", "民诉" };
	private String[] titles = new String[] { "瑞达导学", "瑞达精讲", "瑞达真题", "瑞达精粹",
			"瑞达168" };

	private int authorid = 1;
	private VideoAuthorAdapter adapter;
	private ArrayList<JiangYi> list = new ArrayList<JiangYi>();

	private ImageButton fanhui;
	private ImageView wodekejian;

	private String data = "";
	private String videos = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jt_author_activity);

		Bundle bundle = getIntent().getExtras();
		// The other extras are read only when authorId is present; without it, data stays empty,
		// parsing fails and the list is empty.
		if (bundle.containsKey("authorId")) {
			authorid = bundle.getInt("authorId");
			data = bundle.getString("data");
			videos = bundle.getString("videos");
		}

		initData();
		initView();
	}

	public void initData() {
		try {
			JSONObject obj = new JSONObject(data);
			for (int i = 0; i < titles.length; i++) {
				JiangYi jy = new JiangYi();
				if (!obj.isNull(Integer.toString(i + 1))) {
					jy.setId(i + 1);
					jy.setTitle(titles[i]);

					// A missing or non-integer "new" throws, ending the loop with only the steps
					// already added.
					if (obj.getInt("new") != (i + 1)) {
						jy.setStatus(0);
					} else {
						jy.setStatus(1);
					}
					list.add(jy);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		TextView tx = (TextView) findViewById(R.id.jt_author_title);
		// authorid is 1-based, e.g. 3 shows laws[2].
		tx.setText(laws[authorid - 1]);

		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoAuthorStepActivity.this.finish();
			}
		});

		wodekejian = (ImageView) findViewById(R.id.imageView1);
		wodekejian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(VideoAuthorStepActivity.this,VideoDownloadActivity.class);
				intent1.putExtra("videos", videos);
				startActivity(intent1);
			}
		});

		ListView lv = (ListView) findViewById(R.id.jt_author_listview);
		// 设置透明的选中背景
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new VideoAuthorAdapter(VideoAuthorStepActivity.this, list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The list skips absent steps, so the position is not the step; id-1 gives the
				// 0-based step. E.g. with only steps 1 and 3 present, position 1 sends step 2.
				JiangYi jy = list.get(arg2);
				
				Intent intent = new Intent();
				intent.setClass(VideoAuthorStepActivity.this,VideoPlayTestActivity.class);
				intent.putExtra("authorId", authorid);
				intent.putExtra("step", jy.getId()-1);
				intent.putExtra("data", data);
				intent.putExtra("videos", videos);
				startActivity(intent);
			}
		});

		adapter.notifyDataSetChanged();
	}
}
