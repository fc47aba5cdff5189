/*
 * Builds a download picker for one author's step. The JSON passed in is parsed into per-step video
 * lists. The chosen step's files are then checked on external storage to set each item's state,
 * and two grids let the user pick video and audio files. States live in g_videos_checked and
 * g_songs_checked, indexed by position in the step's list, and grid taps and select-all change
 * them along with the pick counters. The start button hands every state-1 item whose URL is not
 * already in AppConstants.listUrl to an Async task; initData must run before initDownload, and
 * initDatasDownload before the grids.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoDownloadAdapter;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Async;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAuthorDownloadActivity extends Activity{
	/**
	 * 1-based: laws[authorid-1] picks the title prefix, so it must be between 1 and 8.
	 */
	private int authorid=1;
	private String[] laws=new String[]{"刑法","民法","行政","三国","刑诉","理论","商经","民诉"};
	private String[] titles=new String[]{"瑞达导学","瑞达精讲","瑞达真题","瑞达精讲","瑞达金题"};
	private ArrayList<ArrayList<Video>> lists=new ArrayList<ArrayList<Video>>();
	private VideoDownloadAdapter vadapter,sadapter;
	/**
	 * 0-based index into both titles and lists; it picks which step's videos the screen works on.
	 */
	private int g_author_step = 0;
	/**
	 * Count reported by DBHelper.getDownloadSize when the screen opens.
	 */
	private int g_cache_size = 0;
	
	private String data="";
	private String videos="";
	
	private Button look,start,song_all,video_all,close;
	private TextView title,video_title,song_title,num;
	
	/**
	 * Pick counters for videos (s) and audio (y) since the last start press; download_count is the
	 * running total shown in the badge.
	 */
	private int download_count_s=0;
	private int download_count_y=0;
	private int download_count=0;
	
	/*
	0=未选择
	1=已选择
	-1=已存在但未下载完
	-2=下载完成
	*/
	private int[] g_videos_checked;
	private int[] g_songs_checked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.jt_download);		
		Bundle bundle=getIntent().getExtras();
		// step, data and videos are read only when authorId is present. Otherwise data stays
		// empty, initData fails to parse it, and every step list is empty.
		if(bundle.containsKey("authorId")){
			authorid=bundle.getInt("authorId");
			g_author_step = bundle.getInt("step");
			data=bundle.getString("data");
			videos=bundle.getString("videos");
		}
		
		// initData fills lists, which every later step reads through g_author_step.
		initData();
		initDownload();
	}
	
	public void initData(){
		try {
			JSONObject obj=new JSONObject(data);
			// JSON keys "1" to "5" map to titles[0] to titles[4]. A missing or null key still adds
			// an empty list, so lists.get(step) lines up with titles.
			for(int i=0;i<titles.length;i++){
				ArrayList<Video> av=new ArrayList<Video>();
				if(!obj.isNull(Integer.toString(i+1))){	
					JSONArray arr=obj.getJSONArray(Integer.toString(i+1));
					for(int j=0;j<arr.length();j++){
						JSONObject ob=arr.getJSONObject(j);
						Video v=new Video();
						v.setId(ob.getInt("aid"));
						v.setTitle(ob.getString("title"));
						v.setStep(titles[i]);
						// 1-based position within the step, e.g. the third entry of the array gets
						// 3.
						v.setStepId(j+1);
						v.setFile(ob.getString("file"));
						v.setSong_name(ob.getString("song_name"));
						v.setVideo_size(ob.getInt("video_size"));
						v.setSong_size(ob.getInt("song_size"));
						
						//解码播放地址和音频下载地址
						try {
							// play and song_down arrive URL-encoded and are stored decoded; a
							// decode failure skips the remaining URL setters but still adds the
							// video.
							v.setUrl(URLDecoder.decode(ob.getString("play"),"UTF-8"));
							v.setSong_down(URLDecoder.decode(ob.getString("song_down"),"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						av.add(v);
					}
					lists.add(av);
				}else{
					lists.add(av);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A bad entry ends the parse; the steps not read get empty lists, so lists.get(step)
			// stays in range.
			while(lists.size()<titles.length){
				lists.add(new ArrayList<Video>());
			}
		}
	}
	
	/**
	 * 下载功能
	 */
	public void initDownload(){
		// The state arrays are sized here first, because select-all and the grid click handlers
		// read their lengths and entries.
		initDatasDownload();
		initVideosDownload(false);
		initSongsDownload(false);
		
		title=(TextView)findViewById(R.id.download_title);
		video_title=(TextView)findViewById(R.id.download_shiping_title);
		song_title=(TextView)findViewById(R.id.download_yinpin_title);
		num=(TextView)findViewById(R.id.jt_download_size);
		close=(Button)findViewById(R.id.download_close);
		video_all=(Button)findViewById(R.id.download_shiping_all);
		song_all=(Button)findViewById(R.id.download_yinpin_all);
		look=(Button)findViewById(R.id.chakan);
		start = (Button) findViewById(R.id.kaishi);
		
		// The author is 1-based and the step 0-based; e.g. authorid 2 and step 1 give laws[1] +
		// "-" + titles[1].
		String titleText = laws[authorid-1]+"-"+titles[g_author_step];
		title.setText(titleText);
		
		video_title.setText("视频");
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoAuthorDownloadActivity.this.finish();
			}
		});
		
		video_all.setText("全选");
		video_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initVideosDownload(true);
			}
		});
		
		song_all.setText("全选");
		song_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initSongsDownload(true);
			}
		});
		
		look.setText("查看缓存课程");
		look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(VideoAuthorDownloadActivity.this, VideoDownloadActivity.class);
				intent.putExtra("videos", videos);
				startActivity(intent);
				VideoAuthorDownloadActivity.this.finish();
			}
		});
		
		//设置缓存数量
		DBHelper db = new DBHelper(this);
		// Downloads already recorded seed the running total, so the badge shows them before any
		// new pick. With none, the badge is left as laid out.
		g_cache_size = db.getDownloadSize();
		download_count=g_cache_size;
		if(g_cache_size!=0){
			num.setText(Integer.toString(g_cache_size));
			num.setVisibility(View.VISIBLE);
		}
		
		start.setText("开始缓存");
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//开始下载
				startDownloading();
				
				// Adds this round's picks to the total: 3 cached plus 2 videos and 1 audio shows
				// 6.
				download_count=download_count+download_count_s+download_count_y;
				
				if(download_count>0){
					Toast.makeText(VideoAuthorDownloadActivity.this,"开始缓存", Toast.LENGTH_SHORT).show();
					num.setVisibility(View.VISIBLE);
					num.setText(Integer.toString(download_count));
				}else{
					Toast.makeText(VideoAuthorDownloadActivity.this,"请选择要缓存的文件", Toast.LENGTH_SHORT).show();
					num.setVisibility(View.INVISIBLE);
				}
				
				// The counters reset so the next press counts only new taps. The states stay at 1,
				// so a later press passes those items to startDownloading again.
				download_count_s=download_count_y=0;		
			}
		});
	}
	
	public void initDatasDownload() {
		// Sizes both state arrays to the current step's list. Each entry is then derived from the
		// file of that name found directly under Download on external storage.
		ArrayList<Video> arr = lists.get(g_author_step);
		int count = arr.size();
		g_videos_checked = new int[count];
		g_songs_checked = new int[count];
		
		for(int i=0;i<count;i++){
			g_videos_checked[i] = 0;
			g_songs_checked[i] = 0;
			
			Video v = arr.get(i);
			String file = v.getFile();
			String song_url = v.getSong_down();
			String song_name = v.getSong_name();
			String video_path = Environment.getExternalStorageDirectory().getPath()+ "/Download/" + file;
			String song_path = Environment.getExternalStorageDirectory().getPath()+ "/Download/" + song_name;
			
			/**
			 * 判断视频课件是否已被缓存完
			 */
			if(fileIsExists(video_path)){
				//已缓存，判断是否缓存完全
				boolean isHas = false;
				int vtotal = v.getVideo_size();
				System.out.println("h vtotal:"+vtotal);
				try {
					int vcurr = getFileSizes(video_path);
					System.out.println("h vcurr:"+vcurr);
					// A file smaller than the listed video_size is partial (-1), otherwise
					// complete (-2); e.g. 500 of 1000 bytes gives -1. If reading the size throws,
					// the state stays 0.
					isHas = vcurr<vtotal;
					if(!isHas){
						//已经缓存完
						g_videos_checked[i] = -2;
					}else{
						//未缓存完，用-1来表示，已经被下载，不应该被删除
						g_videos_checked[i] = -1;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			/**
			 * 判断音频课件是否已被缓存完
			 */
			if(fileIsExists(song_path)){
				//已缓存，判断是否缓存完
				boolean isHas = false;
				int stotal = v.getSong_size();
				System.out.println("h stotal:"+stotal);
				try {
					int scurr = getFileSizes(song_path);
					System.out.println("h scurr:"+scurr);
					boolean isExt = false;
					// A partial audio file is kept as -1 only while its URL is in
					// AppConstants.listUrl. Otherwise the file is deleted and the state stays 0,
					// so it can be picked again.
					if(scurr<stotal){					
						for(String urlString:AppConstants.listUrl){
							if(song_url.equalsIgnoreCase(urlString)){
								isExt=true;
								break;
							}
						}
						if(!isExt){
							//下载失败，而且也没在下载任务里
							File fl=new File(song_path);
							fl.delete();
							continue;
						}else{
							//下载失败，但已在下载任务中
							isHas=true;
						}	
					}else{
						//已经下载完成
						isHas=false;
					}
					
					if(!isHas){
						//下载完成
						g_songs_checked[i] = -2;
					}else{
						//正在下载，不应该被删除
						g_songs_checked[i] = -1;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * 检测文件是否存在
	 */
	public boolean fileIsExists(String path){
		// Any exception from File, such as the one thrown for a null path, counts as not existing.
		boolean isHas = false;
		try{
		    File f=new File(path);
		    if(f.exists()){
		    	isHas = true;
		    }else{
		    	isHas = false;
		    }
		}catch (Exception e) {
			isHas = false;
		}
		return isHas;
	}
	

	/* 
	 * 取得文件大小 
	 */
	public int getFileSizes(String path) throws Exception{
		// A missing file reports 0. Otherwise the size is the available() count of a freshly
		// opened stream, as an int.
		if(!fileIsExists(path)){
			return 0;
		}else{
			int size = 0;
		    File file = new File(path); 
		    FileInputStream fis = null; 
		      
		    try {        
		        fis = new FileInputStream(file); 
		        size = fis.available();
		    } catch (FileNotFoundException e) { 
		        e.printStackTrace(); 
		    }     
		    return size; 
		}
	}	
	
	/**
	 * type 1 reads video states and 2 reads audio states; an out-of-range index or any other type
	 * yields 0, the unselected state.
	 */
	public int getState(int type,int index){
		int ret = 0;
		
		switch(type){
		case 1:
			ret = (index>=0&&index<g_videos_checked.length)?g_videos_checked[index]:0;
			break;
		case 2:
			ret = (index>=0&&index<g_songs_checked.length)?g_songs_checked[index]:0;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Out-of-range indexes and unknown types are ignored, so callers need not check bounds.
	 */
	public void setState(int type, int index, int num) {
		switch(type){
		case 1:
			if(index>=0&&index<g_videos_checked.length)
				g_videos_checked[index] = num;
			break;
		case 2:
			if(index>=0&&index<g_songs_checked.length)
				g_songs_checked[index] = num;
			break;
		}
	}
	
	
	
	public void initVideosDownload(boolean all){
		ArrayList<Video> arr=lists.get(g_author_step);
		GridView gv=(GridView)findViewById(R.id.video_shiping);
		
		// Select-all picks every item that is not partial or complete (those stay as they are,
		// as a tap leaves them) and sets the count to the number picked.
		if(all){
			vadapter = new VideoDownloadAdapter(VideoAuthorDownloadActivity.this, 1,arr,true);
			download_count_s=0;
			for (int i = 0; i < g_videos_checked.length; i++) {
				if (getState(1, i) < 0) continue;
				setState(1, i, 1);
				download_count_s++;
			}
		}else{
			vadapter = new VideoDownloadAdapter(VideoAuthorDownloadActivity.this, 1,arr);
		}
		gv.setAdapter(vadapter);
		
		// The grid position is used directly as the index into the state array, so grid order must
		// match the step's list.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, 
					int arg2,long arg3) {	
				int state = getState(1,arg2);
				// Partial and complete items ignore taps. The others toggle between 0 and 1,
				// updating download_count_s and the check icon.
				if (state == -1||state == -2){
					return;
				}
				
				ImageView img = (ImageView) arg1.findViewById(R.id.jt_video_status);
				
				int num=0;
				if(state==0){
					num=1;
					download_count_s++;
					img.setImageResource(R.drawable.xuanze_duigou);					
				}else{
					download_count_s--;
					img.setImageResource(R.drawable.video_back);
				}
				
				setState(1, arg2, num);
			}
		});
		
		vadapter.notifyDataSetChanged();
	}
	
	public void initSongsDownload(boolean all){
		ArrayList<Video> ar = lists.get(g_author_step);
		GridView gvw = (GridView) findViewById(R.id.video_yinpin);
		
		// Same select-all rule as the video grid, applied to the audio states and
		// download_count_y.
		if(all){
			sadapter = new VideoDownloadAdapter(VideoAuthorDownloadActivity.this, 2,ar,true);
			download_count_y=0;
			for (int i = 0; i < g_songs_checked.length; i++) {
				if (getState(2, i) < 0) continue;
				setState(2, i, 1);
				download_count_y++;
			}
		}else{
			sadapter = new VideoDownloadAdapter(VideoAuthorDownloadActivity.this, 2,ar);
		}
		gvw.setAdapter(sadapter);

		gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, 
					int arg2,long arg3) {
				int state = getState(2,arg2);
				if (state == -1||state == -2){
					return;
				}
				
				ImageView img = (ImageView) arg1.findViewById(R.id.jt_video_status);				

				int num=0;
				if(state==0){
					num=1;
					download_count_y++;
					img.setImageResource(R.drawable.xuanze_duigou);					
				}else{
					download_count_y--;
					img.setImageResource(R.drawable.video_back);
				}
				setState(2, arg2, num);
			}
		});
	}

	/**
	 * Handles picked videos, then picked audio. Each state-1 item whose URL is not already in
	 * AppConstants.listUrl (compared case-insensitively) gets its own Async task.
	 */
	public void startDownloading(){
		//视频课件下载
		for (int i = 0; i < g_videos_checked.length; i++) {
			if (g_videos_checked[i] != 1) {
				continue;
			}

			Video v = lists.get(g_author_step).get(i);
			String video_url = v.getUrl();

			boolean isHas = false;
			for (String urlString : AppConstants.listUrl) {
				if (video_url.equalsIgnoreCase(urlString)) {
					isHas = true;
					break;
				}
			}

			if (!isHas) {
				Async asyncTask = new Async();

				HashMap<String, String> map = new HashMap<String, String>();
				// name gets a video marker, appid is "video_" plus the id, and filepath is the
				// same file name that initDatasDownload looks for.
				map.put("name", v.getTitle() + "(视频)");
				map.put("url", v.getUrl());
				map.put("appid", "video_" + Integer.toString(v.getId()));
				map.put("filepath", v.getFile());
				asyncTask.setDataMap(map);

				asyncTask.setContext(VideoAuthorDownloadActivity.this);
				// The task is registered in AppConstants.mapTask under its URL before it starts,
				// so it can be looked up by that URL.
				AppConstants.mapTask.put(video_url, asyncTask);

				// On Android 1.x and 2.x, execute() is used. Otherwise the tasks share AsyncTask's
				// thread pool.
				if (AppConstants.osVersion.startsWith("2.")
						|| AppConstants.osVersion.startsWith("1.")) {
					asyncTask.execute(video_url);
				} else {
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video_url);
				}
			}
		}

		//音频课件下载
		for (int i = 0; i < g_songs_checked.length; i++) {
			if (g_songs_checked[i] != 1) {
				continue;
			}

			Video v = lists.get(g_author_step).get(i);
			String song_url = v.getSong_down();

			boolean isHas = false;
			for (String urlString : AppConstants.listUrl) {
				if (song_url.equalsIgnoreCase(urlString)) {
					isHas = true;
					break;
				}
			}

			if (!isHas) {
				Async asyncTask = new Async();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", v.getTitle() + "(音频)");
				map.put("url", v.getSong_down());
				// The song_ prefix keeps audio appids apart from video appids for the same id.
				map.put("appid", "song_" + Integer.toString(v.getId()));
				map.put("filepath", v.getSong_name());
				asyncTask.setDataMap(map);

				asyncTask.setContext(VideoAuthorDownloadActivity.this);
				AppConstants.mapTask.put(song_url, asyncTask);

				// Same OS-version choice as for videos.
				if (AppConstants.osVersion.startsWith("2.")
						|| AppConstants.osVersion.startsWith("1.")) {
					asyncTask.execute(song_url);
				} else {
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song_url);
				}
			}
		}
	}

}
