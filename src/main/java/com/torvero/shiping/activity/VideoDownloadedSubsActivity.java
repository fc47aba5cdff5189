/*
 * Lists the downloaded videos and audio tracks of one group of entries passed in by the launching
 * intent, and lets the user play or delete them. onCreate copies the intent extras. initView binds
 * the views and buttons, and initData parses the JSON in data into arrLists and the parallel files
 * array. refreshList attaches a fresh adapter and row click handling. A flag of 1 puts the list in
 * selection mode, where taps toggle the static checked array; deleteChecked then removes each
 * checked file and its fileDownloading row, and the list is rebuilt.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoDownloadedSubAdapter;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.VideoDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadedSubsActivity extends Activity {
	private String url = "http://appserver.example:8080/webServer/web/index.php?r=video%2Fauthor&author=";
	private String law = "";
	private int authorid = 0;
	/**
	 * Used as a string key into the JSON in data; for example, step 2 reads the array stored under
	 * "2".
	 */
	private int step = 0;
	private TextView title;
	private String sub = ""; 
	private static ListView list;
	private ImageButton choice;
	private Button select;
	private ImageButton back;
	private Button delete;
	private RelativeLayout loadingRelativeLayout;
	private VideoDownloadedSubAdapter adapter;
	/**
	 * One 0/1 mark per row of arrLists, where 1 means selected. It is replaced when the list is
	 * rebuilt with rows or when selection mode toggles, so its length follows arrLists.
	 */
	private static int[] checked;
	private ArrayList<VideoDownload> arrLists = new ArrayList<VideoDownload>(); 
	/**
	 * 0 means a row tap opens a player; 1 means a row tap toggles that row's mark.
	 */
	private int flag = 0;
	/**
	 * Each index holds the path array of the entry that produced the arrLists row at the same
	 * index.
	 */
	private JSONArray files = new JSONArray();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jt_videos_author_download);
		Bundle bundle = getIntent().getExtras();
		// The five extras are read only when authorId is present; otherwise the fields keep their
		// defaults, and an authorid of 0 skips loading.
		if (bundle.containsKey("authorId")) {
			authorid = bundle.getInt("authorId");
			law = bundle.getString("law");
			sub = bundle.getString("sub");
			step = bundle.getInt("step");
			data = bundle.getString("data");
		}
		initView();
	}

	public void initView() {
		title = (TextView) this.findViewById(R.id.download_author_title);
		delete = (Button) this.findViewById(R.id.delete);
		list = (ListView) this.findViewById(R.id.download_author_listview);
		choice = (ImageButton) this.findViewById(R.id.download_choice);
		back = (ImageButton) this.findViewById(R.id.back);
		select = (Button) this.findViewById(R.id.select_all);
		loadingRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.lodingRelativeLayout);
		this.loadingRelativeLayout.setVisibility(View.GONE);
		// 初始化数据
		this.title.setText(law+"-"+sub);
		this.arrLists.clear();
		if (authorid != 0) {
			initData(); 
		}

		this.refreshList(flag,0);
		this.choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 0) {
					flag = 1;
				} else {
					flag = 0;
				}
				// Redrawn with nothing selected, so nothing stays checked.
				checked = new int[arrLists.size()];
				refreshList(flag,0);
			}
		});
		
		this.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Files are deleted before arrLists is cleared, because deleteChecked reads rows
				// through their checked index.
				deleteChecked();
				arrLists.clear();
				if (authorid != 0) {
					initData(); 
				}
				refreshList(flag,0);
			}
		});

		this.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoDownloadedSubsActivity.this.finish();
			}
		});

		this.select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all enters selection mode, so a tap then toggles a row.
				flag = 1;
				refreshList(1,1); 
			}
		});
	}
	private String data = "";
	public void initData() {
		// files is rebuilt with arrLists, so their indexes stay aligned.
		files = new JSONArray();
		JSONObject ob;
		try {
			// data is parsed as an object whose keys are step numbers, each holding an array of
			// entries with file, song_name, sizes, aid and title; a parse failure leaves the list
			// empty.
			ob = new JSONObject(data);
			if(!ob.isNull(Integer.toString(step))){
				JSONArray arr = ob.getJSONArray(Integer.toString(step));
				for(int i=0;i<arr.length();i++){
					JSONObject o = arr.getJSONObject(i);
					// An entry's video row and song row share one path array, so when both are
					// complete the same array goes into files twice, once for each row.
					JSONArray ar = new JSONArray();
					String file = o.getString("file");
					try {
						URLDecoder.decode(o.getString("play"),"UTF-8") ;
						int id = o.getInt("aid");
						String title = o.getString("title");
						String path = Environment.getExternalStorageDirectory()
								.getPath() + "/Download/" + file;
						if (fileIsExists(path)) {
							// only list files that are completely downloaded
							boolean isHas = false;
							int vtotal = o.getInt("video_size");
							try {
								int  vcurr = getFileSizes(path);
								// A file smaller than its expected size counts as still
								// downloading and is skipped. For example, 900 bytes on disk
								// against a video_size of 1000 leaves it out, while 1000 or more
								// lists it.
								if (vcurr < vtotal) {
									isHas = true;
								}
								if (!isHas) {
									ar.put(path);
									try {
										int bytes = getFileSizes(path);
										VideoDownload vd = new VideoDownload();
										vd.setId(id);
										vd.setTitle(title);
										vd.setSize(1);
										vd.setTotalBytes(bytes);
										vd.setUrl(path);
										arrLists.add(vd);
										files.put(ar);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The audio part of the same entry goes through the same completeness check,
					// this time against song_size.
					String song_name = o.getString("song_name");
					try {
						URLDecoder.decode(o.getString("song_down"),"UTF-8") ;
						int aid = o.getInt("aid");
						String tit = o.getString("title");
						String song_path = Environment.getExternalStorageDirectory()
								.getPath() + "/Download/" + song_name;
						if (fileIsExists(song_path)) {
							boolean isExt = false;
							int stotal = o.getInt("song_size");
							try {
								int vcurr = getFileSizes(song_path);
								if (vcurr < stotal) {
									isExt = true;
								}
								if (!isExt) {
									ar.put(song_path);
									try {
										int by = getFileSizes(song_path);
										VideoDownload vdd = new VideoDownload();
										vdd.setId(aid);
										vdd.setTitle(tit);
										vdd.setSize(1);
										vdd.setTotalBytes(by);
										vdd.setUrl(song_path);
										arrLists.add(vdd);
										files.put(ar);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (arrLists.size() > 0) {
					// When no row qualifies, checked keeps whatever array it held before.
					checked = new int[arrLists.size()];
					for (int k = 0; k < arrLists.size(); k++) {
						checked[k] = 0;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public int getFileSizes(String path) throws Exception {
		int size = 0;
		// Returns 0 for a missing file; otherwise the size is the stream's available byte count,
		// which is an int.
		if (fileIsExists(path)) {
			File file;
			try {
				file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		return size;
	}
	
	public void refreshList(int num,int type) {
		this.list = (ListView) this.findViewById(R.id.download_author_listview);
		this.adapter = new VideoDownloadedSubAdapter(this, num, arrLists,
				type);
		this.list.setAdapter(adapter);
		// Mode 1 with type 1 means select-all: every mark is set after the adapter is built with
		// the same arguments.
		if (num == 1 && type == 1 && checked != null) {
			for (int i = 0; i < checked.length; i++) {
				checked[i] = 1;
			}
		}
		this.list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (flag == 1) {
					System.out.println("arg2:" + arg2 + "-->check:" + checked[arg2]);
					if (checked[arg2] == 0) {
						checked[arg2] = 1;
						// The adapter's shared selection map is updated along with checked, so the
						// redrawn row shows the new state.
						VideoDownloadedSubAdapter.getIsSelected().put(arg2, true);

					} else {
						checked[arg2] = 0;
						VideoDownloadedSubAdapter.getIsSelected().put(arg2, false);
					}
					System.out.println("-->check:" + checked.toString());
					adapter.notifyDataSetChanged();

				} else {
					VideoDownload vd = arrLists.get(arg2);
					String title = vd.getTitle();
					String url = vd.getUrl();
					Intent intent = new Intent();
					// The text after the last dot picks the player. A path ending in .mp3 opens
					// SoundPlayActivity and anything else opens VideoPlayActivity; a path with no
					// dot is its own last piece and so counts as video.
					String str[] = url.split("\\.");
					if(str.length>=1){
						if(str[str.length-1].equals("mp3")){
							intent.setClass(VideoDownloadedSubsActivity.this,
									SoundPlayActivity.class);
						}else{
							intent.setClass(VideoDownloadedSubsActivity.this,
									VideoPlayActivity.class);
						}
					}
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					startActivity(intent);
					if(str.length>=1){
						if(!str[str.length-1].equals("mp3")){
						Toast.makeText(getBaseContext(), "播放器启动中，请稍等...",
								Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	public void deleteChecked(){
		if (checked == null) {
			return;
		}
		for(int i=0;i<checked.length;i++){
			System.out.println("check statue:" + checked[i]);
			System.out.println("flag:" + flag);

			// The index check keeps files.getJSONArray(i) within the array's range.
			if (checked[i] != 0 && i<files.length()) {
				VideoDownload vd = arrLists.get(i);
				String path1 = vd.getUrl();
				if (fileIsExists(path1)) {
					File fl = new File(path1);
					JSONArray arr;
					try {
						arr = files.getJSONArray(i);
						for (int j = 0; j < arr.length(); j++) {
							String path = arr.getString(j);
							System.out.println("path-->" + path);
							if (fileIsExists(path)) {
								// Only the path matching this row has its database record removed,
								// so deleting a video row leaves the record for the song of the
								// same entry in place.
								if (path.equalsIgnoreCase(path1)) {
									// The record key is the bare file name; for example,
									// /sdcard/Download/a.mp4 gives a.mp4.
									String name = path.substring(
											path.lastIndexOf('/')).replace("/",
											"");
									DBHelper dbHelper = new DBHelper(this);
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									String sql = "DELETE FROM fileDownloading WHERE fileName=?";
									db.execSQL(sql, new Object[] { name });
									db.close();
								}
							}
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					// Deleted after its record, which is only looked up while the file exists.
					fl.delete();
				}
				
			}
		}
	}
	public String getSessionId() {
		SharedPreferences settings = this.getSharedPreferences(
				"cookie", Context.MODE_PRIVATE);
		// Returns an empty string when no session id has been stored under "cookie".
		String PHPSESSID = settings.getString("PHPSESSID", "");
		return PHPSESSID;
	}
	
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 shows the loading overlay that initView hides at startup.
			if (msg.what == 0) {
				loadingRelativeLayout.setVisibility(View.VISIBLE);
			}
		}
	};
}
