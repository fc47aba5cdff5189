/*
 * Shows one step's videos for one subject in a grid and plays a tapped video in a fragment.
 * onCreate reads the author id, step, JSON data and videos string from the intent extras. initData
 * turns the JSON into one list of Video per title step, and initView binds the list at index step
 * to the grid. A tap highlights the cell and calls setFragment. On a non-wifi http link,
 * setFragment first asks through showDialog, then replaces the video_fragment container with a new
 * VideoPlayFragment held in a static field that onPause uses to stop playback.
 */
package com.torvero.shiping.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvero.http.RdNetwork;
import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoListAdapter;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.Video;
import com.torvero.shiping.fragment.VideoPlayFragment;
import com.torvero.shiping.utils.NetworkDialog;

import io.vov.vitamio.widget.MediaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStepListActivity extends FragmentActivity{

	/**
	 * The id is 1-based, because initView reads laws[authorid - 1]. An id of 1 picks the first
	 * subject label.
	 */
	private int authorid = 1;
	private String [] laws = {"刑法","民法","行政","三国","刑诉","理论","商经","民诉"};
	private String[] titles = {"明远导学","明远精讲","明远真题","明远精粹","明远金题"};
	/**
	 * Holds one inner list per entry of titles, filled in order by initData, so index
	 * g_author_step selects that step's videos.
	 */
	private ArrayList<ArrayList<Video>> lists = new ArrayList<ArrayList<Video>>(); 
	private VideoListAdapter vladapter;
	private GridView gv;
	private TextView title;
	/**
	 * Grid position of the last tapped video, or -1 before any tap. It is also passed to
	 * VideoPlayFragment.
	 */
	private int g_index = -1;
	private int g_author_step = 0;
	private String data = "";
	private String videos = "";
	private String title_desc = "";
	/**
	 * g_file and g_id are copied from the tapped Video just before setFragment and passed into the
	 * fragment.
	 */
	private String g_file = "";
	private int g_id = 0;
	/**
	 * Static, so it is shared across instances; onPause stops whatever video it currently holds.
	 */
	private static VideoPlayFragment videoFragment;
	private ImageButton fanhui,download;
	/**
	 * Stays true until the user accepts mobile-data playback in the dialog. After that,
	 * setFragment skips the wifi check for this activity.
	 */
	private boolean isNotice = true;
	private NetworkDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jt_daoxue);
		
		// The other extras are read only when authorId is present; otherwise authorid 1, step 0
		// and the empty data and videos strings stay as set above.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle.containsKey("authorId")){
			authorid = bundle.getInt("authorId");
			g_author_step = bundle.getInt("step");
			data = bundle.getString("data");
			videos = bundle.getString("videos");
		}
		// initData must run before initView, because initView builds the screen only when
		// g_author_step indexes a list that initData added.
		initData();
		initView();
	}
	
	public void onDestory(){
		super.onDestroy();
		if(videoFragment != null){
			videoFragment.destoryVideo();
		}
	}
	public void onPause(){
		super.onPause();
		if(videoFragment != null){
			videoFragment.destoryVideo();
		}
	}
	
	public void initView(){
		// If the step is outside the lists that were built, nothing is wired and the grid stays
		// without an adapter.
		if(g_author_step >=0 && g_author_step < lists.size()){
			title = (TextView) findViewById(R.id.jt_video_title);
			gv = (GridView) findViewById(R.id.jt_daoxue_gridview);
			fanhui = (ImageButton)findViewById(R.id.daoxue_fanhui);//返回按钮
			download = (ImageButton)findViewById(R.id.video_download);//下载按钮
			
			// Worked example: authorid 2 and step 1 give laws[1] + "-" + titles[1].
			title_desc = laws[authorid -1] +"-"+ titles[g_author_step];
			title.setText(title_desc);
			
			fanhui.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoStepListActivity.this.finish();
				}
			});
			
			// The download button forwards the same four extras this activity received to
			// VideoAuthorDownloadActivity.
			download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(VideoStepListActivity.this,VideoAuthorDownloadActivity.class);
					intent.putExtra("authorId",authorid);
					intent.putExtra("step",g_author_step);
					intent.putExtra("data",data);
					intent.putExtra("videos",videos);
					VideoStepListActivity.this.startActivity(intent);
				}
			});
			
			final ArrayList<Video> arr = lists.get(g_author_step);
			vladapter = new VideoListAdapter(VideoStepListActivity.this,arr);
			gv.setAdapter(vladapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// g_index is -1 until the first tap. After that it holds the previous tap's
					// position, whose number is reset to white, if its row is on screen, before the
					// new one is highlighted.
					if(g_index != -1){
						// getChildAt counts only visible children, so the absolute position is
						// shifted. For example, previous position 12 with first visible 10 gives
						// child 2, and null when that row is scrolled off.
						View vs = gv.getChildAt(g_index - gv.getFirstVisiblePosition());
						if(vs != null){
							TextView g_tx = (TextView)vs.findViewById(R.id.jt_video_num);
							g_tx.setBackgroundColor(Color.parseColor("#ffffff"));
						}
					}
					TextView now = (TextView) arg1.findViewById(R.id.jt_video_num);
					now.setBackgroundColor(Color.parseColor("#0e80ff"));
					g_index = arg2;

					// arg2 indexes arr directly, because the adapter was built from this same
					// list.
					Video v = arr.get(arg2);
					String url = v.getUrl();
					System.out.println("open_url:"+url);
					String title = v.getTitle();
					g_file = v.getFile();
					g_id = v.getId();
					setFragment(url,title);
				}
			});
			vladapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("resource")
	public void initData(){
		try {
			JSONObject obj = new JSONObject(data);
			// Keys "1" to "5" map to titles[0..4]. Each step adds exactly one list, which is empty
			// when its key is missing or null, so a full parse leaves one list per title in order.
			for(int i=0;i<titles.length;i++){
				ArrayList<Video> av = new ArrayList<Video>();
				if(!obj.isNull(Integer.toString(i + 1))){
					JSONArray arr = obj.getJSONArray(Integer.toString(i+1));
					for(int j=0;j<arr.length();j++){
						JSONObject ob = arr.getJSONObject(j);
						Video v = new Video();
						v.setId(ob.getInt("aid"));
						v.setTitle(ob.getString("title"));
						v.setStep(titles[i]);
						// stepId is the video's 1-based position within its step.
						v.setStepId(j+1);
						v.setFile(ob.getString("file"));
						try {
							// The decoded play URL is both the stream address and the key DBHelper
							// uses to look up the recorded total size.
							String url = URLDecoder.decode(ob.getString("play"),"UTF-8");
							//判断视频是否存在
							String path = Environment.getExternalStorageDirectory().getPath() + "/Download/" + ob.getString("file");						
							if(fileIsExists(path)){
								//判断视频是否下载完成
								DBHelper db = new DBHelper(VideoStepListActivity.this);
								int vtotal = db.getTotalSize(url);
								
								try {
									int vcurr = getFileSizes(path);
									// A local copy is used only when its size equals the recorded
									// total and that total is nonzero. For example, a total of
									// 5000 with a file of 5000 gives the local path and status 1,
									// while a file of 3000 keeps the remote url with status 0.
									if(vcurr == vtotal && vtotal != 0){
										v.setUrl(path);
										v.setStatus(1);
									}else{
										v.setUrl(url);
										v.setStatus(0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}				
							}else{//不存在
								v.setUrl(url);
								v.setStatus(0);						
							}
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
		}		
	}
	
	/**
	 * Returns true only when File.exists is true; any exception while checking yields false.
	 */
	public boolean fileIsExists(String path){
		try{
			File f=new File(path);
			if(!f.exists()){
				return false;
			}
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns 0 for a missing file; otherwise it returns what FileInputStream.available reports,
	 * which initData compares with the recorded total.
	 */
	public int getFileSizes(String path) throws Exception{
		int size = 0;
		if(!fileIsExists(path)){
			return size;
		}
		
		File file = new File(path);
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			size = fis.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return size;
	}
	
	public void setFragment(final String url,final String title){
		// Only URLs starting with "http:" get the wifi prompt. Local paths and "https:" links skip
		// it, as does any call after the user has agreed once.
		if(url != null && url.startsWith("http:") && isNotice){
			RdNetwork rn = new RdNetwork(VideoStepListActivity.this);
			if(!rn.checkWifi()){
				//弹出对话框
				  showDialog(url,title);
				  return;
			}
		}
		
		// Each call builds a new fragment that replaces whatever the container held, and the
		// static field is repointed to it.
		videoFragment = new VideoPlayFragment(url,title,VideoStepListActivity.this,new MediaController(VideoStepListActivity.this),title_desc,g_index,g_file,g_id,g_author_step,data);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.video_fragment, videoFragment);
		transaction.commit();
	}
	
	/**
	 * 提醒是否在wifi状态下观看视频
	 */
	public void showDialog(final String url,final String title){
		dialog = new NetworkDialog(VideoStepListActivity.this, R.style.myDialogTheme);
        dialog.setTitle("提示");
        dialog.setRecord("当前为3G/4G网络是否继续播放？");
        dialog.setClosedListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();  
    		}
    	});
        // Closing only dismisses the dialog. Accepting clears isNotice and calls setFragment
        // again, which then skips the check and plays.
        dialog.setOpenListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    			isNotice = false;
    			setFragment(url,title);
    		}
    	});
        dialog.show();
		
	}
}
