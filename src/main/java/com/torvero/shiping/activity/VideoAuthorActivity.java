/*
 * Shows one author's video modules, plays a chosen video and lets the user pick videos to cache.
 * onCreate fills two parallel lists from a server JSON reply: list holds one JiangYi per module,
 * and lists holds that module's videos. Clicks then swap the whole content view between the module
 * list, a video grid with a playback fragment, and a download-selection screen. g_author_step
 * carries the chosen module between these screens. initDatasDownload must build the selection
 * arrays before the grid setup, select-all and start-download code read them.
 */
package com.torvero.shiping.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoAuthorAdapter;
import com.torvero.shiping.adapter.VideoDownloadAdapter;
import com.torvero.shiping.adapter.VideoListAdapter;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Async;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.JiangYi;
import com.torvero.shiping.bean.Video;
import com.torvero.shiping.fragment.VideoPlayFragment;
import com.torlenex.http.RdHttpGet;

import io.vov.vitamio.widget.MediaController;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAuthorActivity extends FragmentActivity {

	private VideoPlayFragment videoFragment; // 视频播放Fragment
	private VideoAuthorAdapter adapter; // 作者Adapter
	private VideoListAdapter vladapter; // 视频列表Adapter

	/**
	 * A 1-based id sent to the server and used as laws[authorid - 1], so it must be between 1 and
	 * laws.length (8).
	 */
	private int authorid = 1; // 作者ID

	private ImageButton fanhui; // 返回

	private String[] laws = { "刑法", "民法", "行政", "三国", "刑诉", "理论", "商经", "民诉" };
	/**
	 * Position i names module i, matches server key i + 1, and indexes both list and lists.
	 */
	private String[] titles = { "示例导学", "示例精讲", "示例真题", "示例精讲", "示例金题" }; // 每个作者视频模块名称
	/**
	 * An entry is added for every module, even an empty one, so that lists.get(i) stays aligned
	 * with row i of the module list.
	 */
	private ArrayList<ArrayList<Video>> lists = new ArrayList<ArrayList<Video>>(); // 每个作者的视频
																							// 和JiangYi顺序一一对应
	private ArrayList<JiangYi> list = new ArrayList<JiangYi>(); // 每个作者视频模块

	private DownloadManager dm;
	private VideoDownloadAdapter vadapter, sadapter;
	/**
	 * Per-video states: 0 unselected, 1 selected, -1 file on disk and URL in AppConstants.listUrl,
	 * -2 file on disk but URL not listed; sized to the current module's video count.
	 */
	private int[] g_videos_checked, g_songs_checked; // 视频 音频模块
	/**
	 * Grid position of the last tapped video, or -1 until the first tap.
	 */
	private int g_index = -1; // 当前点击的视频序号
	private int g_author_step = 0; // 当前作者模块中序号

	private int g_cache_size = 0; // 缓存数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jt_author_activity);

		// The authorId extra is optional; without it the default of 1 stays.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle.containsKey("authorId")) {
			authorid = bundle.getInt("authorId");
		}
		// initData must fill list before initView hands it to the adapter.
		initData();
		initView();

		 // dm is assigned after the views are set up, and only startDownload reads it.
		 dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
	}

	/**
	 * initView 本函数为显示作者视频模块列表
	 */
	public void initView() {
		TextView tx = (TextView) this.findViewById(R.id.jt_author_title);
		// Maps the 1-based id to its subject name; for example authorId 2 shows "民法".
		tx.setText(laws[authorid - 1]);

		fanhui = (ImageButton) this.findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VideoAuthorActivity.this.finish();
			}
		});

		ListView lv = (ListView) findViewById(R.id.jt_author_listview);
		adapter = new VideoAuthorAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row position is the module index used by lists and titles.
				setVideoListView(arg2);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * initData 本函数为获取视频列表
	 */
	public void initData() {
		// The reply is read as a JSON object with an int "new" and optional arrays under keys "1"
		// to "5", each item holding aid, title, file and play.
		String url = "http://appserver.example:8080/webServer/web/index.php?r=video%2Fauthor&author=" + authorid;
		RdHttpGet get = new RdHttpGet(url);
		String result = get.getResult();
		try {
			JSONObject obj = new JSONObject(result);

			// One JiangYi and one video list are built for every title, whatever the server sent.
			for (int i = 0; i < titles.length; i++) {
				ArrayList<Video> av = new ArrayList<Video>();

				JiangYi jy = new JiangYi();
				jy.setId(i + 1);
				jy.setTitle(titles[i]);
				// Only the module whose number equals "new" gets status 1; for example new = 3
				// marks 示例真题. If "new" is missing, the JSONException ends the whole loop, leaving
				// list one entry longer than lists.
				if (obj.getInt("new") != i + 1) {
					jy.setStatus(0);
				} else {
					jy.setStatus(1);
				}
				list.add(jy);

				// A missing key or a JSON null both lead to an empty list being added.
				if (!obj.isNull(Integer.toString(i + 1))) {
					JSONArray arr = obj.getJSONArray(Integer.toString(i + 1));

					for (int j = 0; j < arr.length(); j++) {
						JSONObject ob = arr.getJSONObject(j);

						Video v = new Video();
						v.setId(ob.getInt("aid"));
						v.setTitle(ob.getString("title"));
						v.setStep(titles[i]);
						// StepId is the 1-based position of the video within its module.
						v.setStepId(j + 1);
						v.setFile(ob.getString("file"));
						try {
							// The play field is stored URL-decoded; UTF-8 is always supported in
							// Java, so the catch is not reached in practice.
							v.setUrl(URLDecoder.decode(ob.getString("play"), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						av.add(v);
					}
					lists.add(av);
				} else {
					lists.add(av);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * setVideoListView 该函数点击老师模块后调用
	 * 
	 * @param index
	 *            模块序号
	 */
	public void setVideoListView(final int index) {
		// The whole content view is replaced, so views from the module list layout no longer
		// exist.
		setContentView(R.layout.jt_daoxue);
		// Stored before the range check, so the download screen later reads whatever index was
		// passed.
		g_author_step = index;

		// An out-of-range index still swaps the layout but leaves it unfilled.
		if (index >= 0 && index < lists.size()) {
			TextView tx = (TextView) this.findViewById(R.id.jt_video_title);
			// For example authorid 1 and index 1 give "刑法-示例精讲".
			String str = laws[authorid - 1] + "-" + titles[index];
			tx.setText(str);

			final ArrayList<Video> arr = lists.get(index);
			final GridView gv = (GridView) this.findViewById(R.id.jt_daoxue_gridview);
			vladapter = new VideoListAdapter(VideoAuthorActivity.this, arr);
			gv.setAdapter(vladapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					// g_index is the last tapped position. Its number background is reset to white,
					// if its row is on screen, before the new item turns blue.
					if (g_index != -1) {
						// getChildAt counts from the first visible row; with g_index 7 and first
						// visible 4 it takes child 3, and it returns null if that row is scrolled
						// off.
						View vs = gv.getChildAt(g_index - gv.getFirstVisiblePosition());
						if (vs != null) {
							TextView g_tx = (TextView) vs.findViewById(R.id.jt_video_num);
							g_tx.setBackgroundColor(Color.parseColor("#ffffff"));
						}
					}
					TextView now = (TextView) arg1.findViewById(R.id.jt_video_num);
					now.setBackgroundColor(Color.parseColor("#0e80ff"));
					g_index = arg2;

					// 设置视频播放
					Video v = arr.get(arg2);
					String url = v.getUrl();
					String title = v.getTitle();
					// Every tap builds a new fragment that replaces the one shown before.
					setFragment(url, title);
				}
			});
			vladapter.notifyDataSetChanged();
			ImageButton bt = (ImageButton) this.findViewById(R.id.video_download);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download screen replaces the grid layout, and initDownload works on the
					// module in g_author_step.
					setContentView(R.layout.jt_download);
					initDownload();
				}
			});
		}
	}

	/**
	 * Rejects a file name that does not resolve inside the public Downloads directory, then queues
	 * a Wi-Fi-only request whose notification stays after completion and returns the id from
	 * enqueue.
	 */
	public long startDownload(String uri, String title, String description, String file) {
		if (!isInsideDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file)) {
			throw new IllegalArgumentException("Invalid file name: " + file);
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file);
		request.setTitle(title);
		request.setDescription(description);
		request.setMimeType("application/vnd.android.package-archive");
		return dm.enqueue(request);
	}

	/**
	 * Canonical paths resolve ".." and links, so "a/../../x" lands outside and gives false. The
	 * added separator stops a sibling such as "Download2" from matching, and "." resolves to the
	 * base itself and also gives false.
	 */
	private static boolean isInsideDir(File base, String name) {
		if (name == null) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	

	/**
	 * setFragment 该函数设置VideoFragment
	 * 
	 * @param url
	 *            url 视频网址
	 * @param title
	 *            title 视频名称
	 */
	public void setFragment(String url, String title) {
		// A new MediaController is made for each fragment.
		videoFragment = new VideoPlayFragment(url, title, getApplicationContext(), new MediaController(this));
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.video_fragment, videoFragment);
		// commit schedules the replace; it runs later on the main thread.
		transaction.commit();
	}

	/**
	 * initDownload 初始化下载模块
	 */
	public void initDownload() {

		// Runs first because the two grid setups read the arrays it creates; reopening the screen
		// discards earlier selections.
		initDatasDownload();
		initVideosDownload(false);
		initSongsDownload(false);

		TextView downloadTitle = (TextView) this.findViewById(R.id.download_title);
		TextView shipingTitle = (TextView) this.findViewById(R.id.download_shiping_title);
		TextView yinpinTitle = (TextView) this.findViewById(R.id.download_yinpin_title);
		TextView sizeText = (TextView) this.findViewById(R.id.jt_download_size); // 缓存数量
		Button closeButton = (Button) this.findViewById(R.id.download_close); // 关闭按钮
		Button shipingAllButton = (Button) this.findViewById(R.id.download_shiping_all); // 视频全选按钮
		Button yinpinAllButton = (Button) this.findViewById(R.id.download_yinpin_all); // 音频全选按钮
		Button viewCacheButton = (Button) this.findViewById(R.id.chakan); // 查看缓存课程
		Button startButton = (Button) this.findViewById(R.id.kaishi); // 开始缓存

		// 设置标题
		String str = laws[authorid - 1] + "-" + titles[g_author_step];
		downloadTitle.setText(str);

		// 设置底部
		shipingTitle.setText("视频");
		closeButton.setText("关闭");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing rebuilds the video grid for the same module.
				setVideoListView(g_author_step);
			}
		});

		shipingAllButton.setText("全选");
		shipingAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the grid and sets every entry to 1, including entries that were -1 or
				// -2.
				initVideosDownload(true);
			}
		});

		yinpinAllButton.setText("全选");
		yinpinAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initSongsDownload(true);
			}
		});

		viewCacheButton.setText("查看缓存课程");
		viewCacheButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VideoAuthorActivity.this, VideoDownloadActivity.class);
				startActivity(i);
			}
		});

		// 设置缓存数量
		DBHelper db = new DBHelper(VideoAuthorActivity.this);
		g_cache_size = db.getDownloadSize();
		// A count of zero leaves the layout's own text.
		if (g_cache_size != 0) {
			sizeText.setText(Integer.toString(g_cache_size));
		}

		startButton.setText("开始缓存");
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startDownloading();
				System.out.println("aaaaaaaaaaaa111111111");
			}
		});
	}

	/**
	 * initDatasDownload 初始化视频音频选中状态
	 */
	public void initDatasDownload() {
		// g_author_step must index an existing entry of lists.
		ArrayList<Video> arr = lists.get(g_author_step);

		int count = arr.size();
		g_videos_checked = new int[count];
		g_songs_checked = new int[count];

		for (int i = 0; i < count; i++) {
			g_videos_checked[i] = 0;
			g_songs_checked[i] = 0;

			Video v = arr.get(i);
			String file = v.getFile();
			String url = v.getUrl();
			// The file name from the server is joined to external storage's Download folder.
			String path = Environment.getExternalStorageDirectory().getPath() + "/Download/" + file;

			// 视频
			if (fileIsExists(path)) {
				boolean isHas = false;
				// Membership in AppConstants.listUrl is tested ignoring case.
				for (String urlString : AppConstants.listUrl) {
					if (url.equalsIgnoreCase(urlString)) {
						isHas = true;
						break;
					}
				}
				if (!isHas) {
					g_videos_checked[i] = -2;
				} else {
					g_videos_checked[i] = -1;
				}
			}

			// 音频
			if (fileIsExists(path)) {
				boolean isHas = false;
				for (String urlString : AppConstants.listUrl) {
					if (url.equalsIgnoreCase(urlString)) {
						isHas = true;
						break;
					}
				}
				if (!isHas) {
					g_songs_checked[i] = -2;
				} else {
					g_songs_checked[i] = -1;
				}
			}
		}
	}

	/**
	 * Any exception while checking, such as a SecurityException, yields false.
	 */
	public boolean fileIsExists(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * getState 获取选择状态
	 * 
	 * @param type
	 *            类型 1=视频 2=音频
	 * @param index
	 *            序号
	 * @return int 返回选择状态
	 */
	public int getState(int type, int index) {
		// An unknown type or out-of-range index yields 0, the same as unselected.
		int j = 0;
		switch (type) {
		case 1:
			if (index >= 0 && index < g_videos_checked.length) {
				j = g_videos_checked[index];
			}
			break;
		case 2:
			if (index >= 0 && index < g_songs_checked.length) {
				j = g_songs_checked[index];
			}
			break;
		default:
			break;
		}
		return j;
	}

	/**
	 * An unknown type or out-of-range index is ignored without error.
	 */
	public void setState(int type, int index, int num) {
		switch (type) {
		case 1:
			if (index >= 0 && index < g_videos_checked.length) {
				g_videos_checked[index] = num;
			}
			break;
		case 2:
			if (index >= 0 && index < g_songs_checked.length) {
				g_songs_checked[index] = num;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * initVideosDownload 初始化视频
	 * 
	 * @param all
	 *            true 全选，反之false
	 */
	public void initVideosDownload(boolean all) {
		final ArrayList<Video> arr = lists.get(g_author_step);
		GridView gv = (GridView) VideoAuthorActivity.this.findViewById(R.id.video_shiping);

		if (all) {
			vadapter = new VideoDownloadAdapter(VideoAuthorActivity.this, 1, arr, true);
			for (int i = 0; i < g_videos_checked.length; i++) {
				setState(1, i, 1);
			}
		} else {
			vadapter = new VideoDownloadAdapter(VideoAuthorActivity.this, 1, arr);
		}
		gv.setAdapter(vadapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int state = getState(1, arg2);
				// Entries in state -1 or -2 ignore taps; 0 becomes 1 with a check image, and 1
				// goes back to 0.
				if (state == -1 || state == -2) {
				} else {
					int num = 0;
					ImageView img = (ImageView) arg1.findViewById(R.id.jt_video_status);
					if (state == 0) {
						num = 1;
						img.setImageResource(R.drawable.xuanze_duigou);
					} else {
						img.setImageResource(R.drawable.video_back);
					}
					setState(1, arg2, num);
				}
			}
		});
		vadapter.notifyDataSetChanged();
	}

	/**
	 * initSongsDownload 初始化音频
	 * 
	 * @param all
	 *            true 全选，反之false
	 */
	public void initSongsDownload(boolean all) {
		final ArrayList<Video> arr = lists.get(g_author_step);
		GridView gvw = (GridView) VideoAuthorActivity.this.findViewById(R.id.video_yinpin);

		if (all) {
			sadapter = new VideoDownloadAdapter(VideoAuthorActivity.this, 2, arr, true);
			for (int i = 0; i < g_songs_checked.length; i++) {
				setState(2, i, 1);
			}
		} else {
			sadapter = new VideoDownloadAdapter(VideoAuthorActivity.this, 2, arr);
		}
		gvw.setAdapter(sadapter);

		gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Same toggle as the video grid, applied to g_songs_checked.
				int state = getState(2, arg2);
				if (state == -1 || state == -2) {
				} else {
					int num = 0;
					ImageView img = (ImageView) arg1.findViewById(R.id.jt_video_status);
					if (state == 0) {
						num = 1;
						img.setImageResource(R.drawable.xuanze_duigou);
					} else {
						img.setImageResource(R.drawable.video_back);
					}
					setState(2, arg2, num);
				}
			}
		});
	}

	/**
	 * startDownloading 点击下载后，开始下载
	 */
	public void startDownloading() {
		// Only video selections are read here; g_songs_checked is not used.
		for (int i = 0; i < g_videos_checked.length; i++) {
			System.out.println("aaaaaaaaaaaa");
			if (g_videos_checked[i] == 1) {
				Video v = lists.get(g_author_step).get(i);
				System.out.println("v_file::" + v.getFile());
				
				String video_url = v.getUrl();
				
				boolean isHas = false;
				// A URL already in AppConstants.listUrl, compared ignoring case, is not queued
				// again.
				for(String urlString : AppConstants.listUrl) {
					if(video_url.equalsIgnoreCase(urlString)) {
						isHas = true;
						break;
					}
				}
				
				// The file name must also resolve inside external storage's Download folder.
				if(!isHas && isInsideDir(new File(Environment.getExternalStorageDirectory(), "Download"), v.getFile())) {				
					Async asyncTask = new Async();										
					HashMap<String, String> map = new HashMap<String, String>();					
					map.put("name", v.getTitle());
					map.put("url", v.getUrl());
					map.put("filepath", v.getFile());
					// For example a video with id 42 gets appid "video_42".
					map.put("appid", "video_" + Integer.toString(v.getId()));
					asyncTask.setDataMap(map);
					asyncTask.setContext(VideoAuthorActivity.this);
					// The task is registered in AppConstants.mapTask under its URL before it
					// starts.
					AppConstants.mapTask.put(video_url, asyncTask);
					
					// Version strings starting with "1." or "2." use plain execute(). Every other
					// version shares AsyncTask's thread pool.
					if(AppConstants.osVersion.startsWith("2.") || AppConstants.osVersion.startsWith("1.")) {
						asyncTask.execute(video_url);
					} else {
						asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url);
					}
				}
				
			}
		}
	}

}
