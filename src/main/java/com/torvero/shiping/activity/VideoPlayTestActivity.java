/*
 * Plays one step's list of course videos in a Vitamio VideoView and overlays danmaku comments that
 * are fetched per video from a server, and lets the user post new ones. onCreate reads the intent
 * extras, builds one Video list per step with initData, takes the list at g_author_step as arr,
 * and lays out portrait or landscape controls through show_screen. Picking a grid item calls
 * showVideo, which may first ask about the network, then starts playback and loads that video's
 * danmaku through getMukioData and initDanmaku. A static MyRunnable posted on a static handler
 * refreshes the seek bar and time text; onPause clears it, and onResume and onCreate post it
 * again. Orientation changes rewire the controls through showNormalView and showFullView, which
 * share the status, isXuan, isDown and isDisplay flags with endGesture.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.http.RdNetwork;
import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoListAdapter;
import com.torvero.shiping.adapter.VideoPlayDownloadAdapter;
import com.torvero.shiping.adapter.VideoXuankeAdapter;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Async;
import com.torvero.shiping.bean.Video;
import com.torvero.shiping.utils.LibsChecker;
import com.torvero.shiping.utils.NetworkDialog;
import com.torlenex.http.RdHttpGet;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayTestActivity extends Activity{

	/**
	 * Static so that the static MyRunnable can read it; onPrepared replaces it with the player
	 * bound to the VideoView, so speed and seek calls reach the current video only after the first
	 * prepare.
	 */
	private static MediaPlayer mMediaPlayer;	
	private RelativeLayout watch;
	private RelativeLayout desc;
	private RelativeLayout xuanke;
	private GridView grid_watch;
	private TextView grid_title;
	private GridView grid_xuanke;
	private Button xuanke_btn;
	private ImageButton grid_download;
	private Button jiansu;
	private Button jiasu;
	private TextView speed_text;
	private ImageButton ibn;
	private ImageButton fanhui;
	private ImageButton daoxue_fanhui;
	
	private ImageView full_screen;	
	private LinearLayout loading;
	private RelativeLayout ruida_relative;
	private FrameLayout bright;
	private RelativeLayout progress;
	private RelativeLayout title;
	/**
	 * handler, run, total and seek are static for the same reason: MyRunnable is a static nested
	 * class and reads them directly.
	 */
	private static Handler handler;
	private static MyRunnable run;
	/**
	 * Read by each tick of MyRunnable: when it is above zero, the tick seeks to zero, resets it
	 * and waits two seconds before the next tick.
	 */
	private static long position = 0;	
	private static TextView total;
	private ImageButton kuaijin;
	private static SeekBar seek;
	private VideoView mVideoView;
	private View mLoadingView;
	private TextView video_title;
	private ImageButton video_download;
	private TextView topic_text;
	
	//弹幕参数
	private RelativeLayout shuruceng;
	private TextView danmu_off;
	private ImageView danmu_shuru_off;
	private ImageView fasong;
	private EditText editText;
	private IDanmakuView mDanmakuView ;
	private BaseDanmakuParser mParser = null;
	private DanmakuContext mContext ;
	private JSONArray mks;
		
	/**
	 * laws is indexed by authorid - 1, so authorid must be 1 to 8; titles is indexed by
	 * g_author_step, so the step must be 0 to 4, and initData reads JSON keys "1" to "5" from it.
	 */
	private String[] laws = {"刑法","民法","行政","三国","刑诉","理论","商经","民诉"};
	private String[] titles = {"瑞达导学","瑞达精讲","瑞达真题","瑞达精粹","瑞达金题"};
	/**
	 * Id of the video whose danmaku were loaded last; addDanmaku sends it with each comment
	 * posted.
	 */
	private static String vid = null;
	private String mPath = "";
	private int authorid = 1;
	private int g_author_step = 0;
	private String data = "";
	private String videos = "";
	/**
	 * Playback rate shown in speed_text; the buttons and side swipes keep it between 0.5 and 2.0,
	 * and showVideo resets it to 1.0 for each new video.
	 */
	private float speed = 1.0f;
	/**
	 * True while the play/pause button is in its playing state; ibn flips it and picks the icon
	 * from it.
	 */
	private boolean open = true;
	/**
	 * Grid position of the highlighted item in grid_watch, or -1 when no item has been chosen yet.
	 */
	private int g_index =-1;
	private int status = 0; 	//0 :竖屏	1:横屏
	/**
	 * In landscape, isXuan and isDown are true while their panel is closed, so the next tap on its
	 * button opens it; showNormalView sets both to false.
	 */
	private boolean isXuan = false;
	private boolean isNotice = true;
	private boolean isDown = true;
	/**
	 * Whether the progress and title bars are visible; endGesture flips it each time it shows or
	 * hides them.
	 */
	private boolean isDisplay = true;
	/**
	 * One list per entry of titles, in the same order, so lists.get(step) matches titles[step];
	 * initData adds an empty list for a missing key to keep the indexes aligned.
	 */
	private ArrayList<ArrayList<Video>> lists = new ArrayList<ArrayList<Video>>(); 	
	private ArrayList<Video> arr = new ArrayList<Video>();
	private NetworkDialog dialog;
	private VideoListAdapter vladapter;
	private VideoXuankeAdapter adapter;
	private VideoPlayDownloadAdapter vdadapter;
	private GestureDetector mGestureDetector;
	
	/**
	 * Whether the danmaku overlay is shown; it starts false to match the hide() call in onCreate.
	 */
	private boolean danmuFlag = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the Vitamio libraries are not ready, onCreate returns before any layout or field is
        // set, which is why the lifecycle methods below check mVideoView, handler and mDanmakuView
        // for null.
        if (!LibsChecker.checkVitamioLibs(this, R.string.init_decoders))
            return;
        setContentView(R.layout.full_videoview_play);
        // getExtras() must return a bundle here; without an authorId extra, the defaults authorid
        // 1 and step 0 are kept and data stays empty.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle.containsKey("authorId")) {
        	authorid = bundle.getInt("authorId");
        	g_author_step = bundle.getInt("step");
        	data = bundle.getString("data");
        	videos = bundle.getString("videos");
        }
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        // Used for speed changes and seeks until onPrepared swaps in the player that the VideoView
        // actually prepared.
        mMediaPlayer = new MediaPlayer(this);
        
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	mMediaPlayer = mp;
            	// Speed taps made before the first prepare went to the unbound player.
            	mp.setPlaybackSpeed(speed);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            	// When a video ends in landscape, the screen goes back to portrait before playback
            	// is paused.
            	if (status == 1) full_screen();            	
            	mVideoView.pause();
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        full_screen = (ImageView) findViewById(R.id.video_full_screen);
        loading = (LinearLayout) findViewById(R.id.video_loading);
        bright = (FrameLayout) findViewById(R.id.operation_volume_brightness);
        progress = (RelativeLayout) findViewById(R.id.seek_progress_relative);  	
        title = (RelativeLayout) findViewById(R.id.title_relative);
        watch = (RelativeLayout) findViewById(R.id.relativeLayout6);
        desc = (RelativeLayout) findViewById(R.id.relativeLayout5);
        xuanke = (RelativeLayout) findViewById(R.id.xuanke);
        grid_watch = (GridView) findViewById(R.id.jt_daoxue_gridview);
        grid_xuanke = (GridView) findViewById(R.id.xuanke_grid);
        jiansu = (Button) findViewById(R.id.jiansu);
        jiasu = (Button) findViewById(R.id.jiasu);
        xuanke_btn = (Button) findViewById(R.id.xuanke_button);
        speed_text = (TextView) findViewById(R.id.beilv);
        ibn = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        fanhui = (ImageButton) findViewById(R.id.fanhui);
        total = (TextView) findViewById(R.id.time_text);
        kuaijin = (ImageButton) findViewById(R.id.kuaijin);
        video_title = (TextView) findViewById(R.id.jt_video_title);
        video_download = (ImageButton) findViewById(R.id.video_download);
        topic_text = (TextView) findViewById(R.id.topic_text);
        ruida_relative = (RelativeLayout) findViewById(R.id.ruida_relative);
        daoxue_fanhui = (ImageButton) findViewById(R.id.daoxue_fanhui);
        grid_title = (TextView) findViewById(R.id.download_xuanke);
        grid_download = (ImageButton) findViewById(R.id.download_link); 
        //弹幕设置
        mDanmakuView = (IDanmakuView) findViewById(R.id.danmakuView1);
        mDanmakuView.hide();
        //输入层
        shuruceng = (RelativeLayout) findViewById(R.id.relative1);
        shuruceng.setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.editText1);
        danmu_off = (TextView) findViewById(R.id.textView2);
        danmu_off.setVisibility(View.GONE);
        // Toggles the overlay, and shows the input icon danmu_shuru_off only while the overlay is
        // on, so comments can be typed only when they are visible.
        danmu_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(!danmuFlag){
            		danmuFlag = true;
            		mDanmakuView.show();
            		danmu_off.setBackgroundResource(R.drawable.rect_blue1);
            		danmu_off.setTextColor(Color.parseColor("#0E80FF"));
            		danmu_shuru_off.setVisibility(View.VISIBLE);
            	}else{
            		danmuFlag = false;
            		mDanmakuView.hide();
            		danmu_off.setBackgroundResource(R.drawable.rect_gray1);
            		danmu_off.setTextColor(Color.parseColor("#FFFFFF"));
            		danmu_shuru_off.setVisibility(View.GONE);
            	}
            }
        });
        danmu_shuru_off = (ImageView) findViewById(R.id.imageView4);
        danmu_shuru_off.setVisibility(View.GONE);
        danmu_shuru_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Opens the input layer and requests the soft keyboard for editText.
            	shuruceng.setVisibility(View.VISIBLE);
            	shuruceng.requestFocus();
		        InputMethodManager inputManager=(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(editText, 0);
            }
        });
        fasong = (ImageView) findViewById(R.id.imageView5);       
        fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		String str = editText.getText().toString();
        		// Empty text or text over 50 characters is refused with a toast, so a 51-character
        		// entry is never sent; in every case the input layer closes and the keyboard is
        		// hidden.
        		if(str.length()==0 || str.length()>50){
        			Toast.makeText(getBaseContext(), "输入字符太长", Toast.LENGTH_SHORT).show();
        		}else {
        			addDanmaku(false,str);
				}
        		shuruceng.setVisibility(View.GONE);
        		shuruceng.clearFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);				
            }
        });
        // Every playback control stays hidden until showVideo reveals them for the first chosen
        // video.
        loading.setVisibility(View.GONE);
        bright.setVisibility(View.GONE);
        xuanke.setVisibility(View.GONE);
        xuanke_btn.setVisibility(View.GONE);
        kuaijin.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        jiansu.setVisibility(View.GONE);
        jiasu.setVisibility(View.GONE);
        speed_text.setVisibility(View.GONE);
        grid_download.setVisibility(View.GONE);
        
        topic_text.setText("");
        speed_text.setText("1.0");
        jiasu.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		// Example: 1.9 plus 0.1 reaches 2.0 and clamps to 2; float rounding can leave
        		// values like 1.2000001, so the text goes through DecimalFormat "0.0" to show one
        		// decimal.
        		speed += 0.1f;
        		speed = speed >=2.0f ? 2:speed;
        		DecimalFormat decimalFormat=new DecimalFormat("0.0");
        		String p=decimalFormat.format(speed);
        		speed_text.setText(p);
        		mMediaPlayer.setPlaybackSpeed(speed);
        	}
        });
        jiansu.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		// The step is done in double and cast back to float; from 0.6 the result is about
        		// 0.5 and the clamp holds it at 0.5.
        		speed -= 0.1;
        		speed = (float) (speed <=0.5  ? 0.5:speed);
        		DecimalFormat decimalFormat=new DecimalFormat("0.0");
        		String p=decimalFormat.format(speed);
        		speed_text.setText(p);
        		mMediaPlayer.setPlaybackSpeed(speed);
        	}
        });
        ibn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The danmaku view is paused and resumed with the video so the comments stay in
            	// step with the video time.
            	if (open) {
            		open = false;
            		mVideoView.pause();
            		ibn.setImageResource(R.drawable.mediacontroller_play);
            		mDanmakuView.pause();
            	}else {
            		open = true;
            		mVideoView.start();
            		mDanmakuView.resume();
            		ibn.setImageResource(R.drawable.mediacontroller_pause);
				}
            }
        });
        daoxue_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
            }
        });
        
        seek = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        seek.setEnabled(true);
        // Progress is per mille of the duration: 0 is the start and 1000 is the end.
        seek.setMax(1000);
        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Example: duration 600000 ms at progress 250 gives 150000 ms and the text
					// "02:30/10:00".
					long newposition = mMediaPlayer.getDuration() * progress / 1000;
					String time = getTime((int) (newposition / 1000)) + "/"
							+ getTime((int) (mMediaPlayer.getDuration() / 1000));
					mMediaPlayer.seekTo( newposition);
					if (total != null) {
						seek.setProgress(progress);
					}
					total.setText(time);
				}
			}
		});    
        total.setText("00:00");	
	    handler = new Handler();
	    run = new MyRunnable(mVideoView);
	    // First tick one second after creation; each tick then schedules the next one itself.
	    handler.postDelayed(run, 1000);
        initData();
        // arr is the list for the chosen step, which the grids and adapters below all index into.
        arr = lists.get(g_author_step);
	    mGestureDetector = new GestureDetector(this,new MyGestureListener());
	    // Picks the portrait or landscape controls from the requested orientation.
	    show_screen();
    }
	/**
	 * Fetches a video's danmaku with a blocking HTTP GET, then turns each server record into the
	 * object with "c" and "m" keys that the AcFun loader reads, and passes the result to
	 * initDanmaku. When the reply is null, nothing changes and the overlay keeps its previous
	 * setup.
	 */
	private void getMukioData(int id){
		String url_mukio = "http://appserver.example:8080/webServer/web/index.php?r=mukio%2Findex&id=" + id;
		RdHttpGet get = new RdHttpGet(url_mukio);
		String result = get.getResult();
		if (result != null && result!="") {
			// A fresh array for each call, so comments from the previous video are not mixed in.
			mks = new JSONArray();
			JSONArray arr;
			try {
				JSONObject obj = new JSONObject(result);
				arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject ob = (JSONObject) arr.get(i);
					JSONObject o = new JSONObject();
					// The AcFun parser reads the "c" values by position, so stime, color, mode,
					// size, id and time must keep this order.
					o.put("c", ob.get("stime") + "," + ob.get("color") +","+ ob.getInt("mode")+ "," + ob.getInt("size") + "," + ob.getInt("id") +","+ ob.get("time"));
					o.put("m", ob.getString("message"));
					mks.put(i,o);
				}
				System.out.println("mks--->"+mks.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			initDanmaku();
		}
	}
    /**
     * Builds a new DanmakuContext with a stroked text style, duplicate merging, 1.2 scroll speed
     * and text scale, and at most five scrolling lines, with overlap settings for scrolling and
     * top comments. It then parses mks into mParser, installs callbacks and prepares the view;
     * drawing starts from the prepared callback.
     */
    private void initDanmaku(){
    	 // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        
        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(true).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
        .setMaximumLines(maxLinesPair)
        .preventOverlapping(overlappingEnablePair); 
        if (mDanmakuView != null) {   
			try {
				// mks is serialized to UTF-8 bytes because the loader reads from a stream.
				mParser = createParser(new ByteArrayInputStream(mks.toString().getBytes("UTF-8")));
				System.out.println("loading---->");
			} catch (IOException e) {
				e.printStackTrace();
			}
             mDanmakuView.setCallback(new DrawHandler.Callback() {
                 @Override
                 public void updateTimer(DanmakuTimer timer) {
                 }
                 @Override
                 public void drawingFinished() {
                 }
                 @Override
                 public void danmakuShown(BaseDanmaku danmaku) {
                 }
                 @Override
                 public void prepared() {
                     // start() is called only here, once the view reports that parsing and
                     // preparing have finished.
                     mDanmakuView.start();
                 }
             });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                 @Override
                 public void onDanmakuClick(IDanmakus danmakus) {
                     Log.d("DFM", "onDanmakuClick danmakus size:"+danmakus.size());
                 }
                 @Override
                 public void onDanmakuClick(BaseDanmaku latest) {
                     Log.d("DFM", "onDanmakuClick text:"+latest.text);
                 }
             });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
             ((View)mDanmakuView).setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View view) {
                	 endGesture();
                	 shuruceng.setVisibility(View.GONE);
                	 editText.clearFocus();
        			InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                 }
             });
             
         }
       
    }
    
    
	/**
	 * Shows the user's comment 1.2 seconds after the current danmaku time with priority 1, then
	 * sends it with a blocking GET tagged with vid. Without a context, or when the factory or view
	 * is missing, it returns before anything is sent.
	 */
	private void addDanmaku(boolean islive,String str) {
    	// No danmaku context until a video's danmaku have loaded.
    	if (mContext == null) {
    		return;
    	}
    	BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = str;
        danmaku.padding = 5;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        // Text size follows screen density: at density 2.0 the size is 25 × 1.4 = 35.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.GREEN;
        mDanmakuView.addDanmaku(danmaku);
        
		String message = str;
		try {
			// Encoded so that spaces or '&' in the comment cannot break the query string; if
			// encoding fails, the raw text is sent.
			message = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url_danmu = "http://appserver.example:8080/webServer/web/index.php?r=mukio%2Fsave&stime="+danmaku.time+"&color=16777215&mode=1&size="+danmaku.textSize+"&vid="+vid+"&message="+message;		
		RdHttpGet get = new RdHttpGet(url_danmu);
		String result = get.getResult();
		if (result != null && result!="") {
			try {
				JSONObject obj = new JSONObject(result);
				if(!obj.isNull("result")){
					obj.getInt("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
    }

    @Override
    public void onBackPressed(){
    	// The danmaku view is released and set to null, so the null check in onDestroy stops a
    	// second release.
    	super.onBackPressed();
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * A null stream gives a parser that returns an empty Danmakus. Otherwise the AcFun loader
     * reads the stream; a load error is only printed, and the parser still loads whatever data
     * source the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {       
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }                
            };
        }
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {e.printStackTrace();}

        BaseDanmakuParser parser = new AcFunDanmakuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;
    
    }
	/**
	 * Parses data, a JSON object with keys "1" to "5" (one for each entry of titles), into lists.
	 * Each Video takes aid, title, file and sizes, plus the step name and a 1-based stepId. A copy
	 * in the public Download directory is used, with status 1, only if it lies inside that
	 * directory, exists, its url is not in AppConstants.listUrl and its size equals video_size.
	 * Every other case uses the decoded play url with status 0.
	 */
	public void initData() {
		try {
			JSONObject obj = new JSONObject(data);
			for (int i = 0; i < titles.length; i++) {
				ArrayList<Video> av = new ArrayList<Video>();
				if(!obj.isNull(Integer.toString(i+1))){
					JSONArray arr = obj.getJSONArray(Integer.toString(i+1));
					for (int j = 0; j < arr.length(); j++) {
						JSONObject ob = arr.getJSONObject(j);
						Video v = new Video();
						v.setId(ob.getInt("aid"));
						v.setTitle(ob.getString("title"));
						v.setStep(titles[i]);
						v.setStepId((j+1));
						v.setFile(ob.getString("file"));
						v.setSong_size(ob.getInt("song_size"));
						v.setVideo_size(ob.getInt("video_size"));
						try {
							// The play url arrives URL-encoded and is decoded before it is
							// compared or stored.
							String url = URLDecoder.decode(ob.getString("play"), "UTF-8");
							String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/Download/";
							String path = downloadDir + ob.getString("file");
							// The file name comes from the server, so isInsideDir rejects names
							// such as "../x.mp4" that resolve outside the Download directory.
							if(isInsideDir(downloadDir, path) && fileIsExists(path)){//判断path路径下是否有这个文件
								boolean isHas = false;
								for (String urlString : AppConstants.listUrl) {
									if(url.equalsIgnoreCase(urlString)){
										isHas = true;
										break;
									}
								}
								if(!isHas){			
									v.setUrl(path);
									try {
										int curr = getFileSizes(path);
										System.out.println("play test curr:"+curr+"->video_size:"+v.getVideo_size());
										// A size mismatch means an incomplete file, so it is
										// deleted and the entry gets status 0 and the online url.
										if(curr==v.getVideo_size()){
											v.setStatus(1);
										}else{
											File fl = new File(path); 
											boolean flag = fl.delete();
											System.out.println("delete flag:"+flag);
											v.setUrl(url);
											v.setStatus(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									v.setUrl(url);
									v.setStatus(0);
								}
							}else{
								v.setUrl(url);
								v.setStatus(0);
							}								
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						av.add(v);
					}
					// Both branches add a list, so lists always gets one entry for each titles
					// element while the JSON parses.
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
	 * Compares canonical paths, which resolve "..", and adds a trailing separator so that
	 * "/Download2/a" is not taken as inside "/Download". An IOException counts as outside.
	 */
	private boolean isInsideDir(String baseDir, String path){
		try{
			String base = new File(baseDir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		}catch (IOException e) {
			return false;
		}
	}
	/**
	 * true only when the path exists; any exception while checking gives false.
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
	 * Reads available() from a newly opened stream as the size; a missing file gives 0 after
	 * printing the error.
	 */
	public int getFileSizes(String path) throws Exception {
		int size = 0;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return size;
	}
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        // Every touch goes to the gesture detector before the child views get it, so side
	        // swipes change speed even over the controls; the return value still comes from normal
	        // dispatch.
	        mGestureDetector.onTouchEvent(ev);
	        return super.dispatchTouchEvent(ev);
	    }
	 
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Reaches this point only for touches no child consumed; a gesture the detector handled
		// ends here, and otherwise lifting the finger runs endGesture.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		} 

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			endGesture();//抬起手指时切换控制界面的显示
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * In portrait, each call toggles the progress and title bars. In landscape it toggles them
	 * only while both panels are closed; otherwise it closes the open panel and marks both closed,
	 * so the first tap only dismisses the panel.
	 */
	private void endGesture() {
        if (status == 0) {
			if (isDisplay) {       	
				progress.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				isDisplay = false;
			} else {
				progress.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				isDisplay = true;
			}  
        }else{
			if(isXuan && isDown){
				if (isDisplay) {       	
					progress.setVisibility(View.GONE);
					title.setVisibility(View.GONE);
					isDisplay = false;
				} else {
					progress.setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					isDisplay = true;
				}  
			}else{
				xuanke.setVisibility(View.GONE);
				isXuan = true;
				isDown = true;
			}
        }

	}
	public void show_screen(){
	    // Uses the requested orientation, not the current configuration, so it matches what
	    // full_screen last asked for.
	    if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	    	showNormalView();
		}else {
			showFullView();
		}
	}
    /**
     * Flips the requested orientation and the danmaku toggle with it; leaving landscape also hides
     * the input icon and layer. The controls then change in onConfigurationChanged or, if the
     * activity is recreated, in show_screen.
     */
    public void full_screen(){
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            danmu_off.setVisibility(View.VISIBLE);
        }else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            danmu_off.setVisibility(View.GONE);
            danmu_shuru_off.setVisibility(View.GONE);
            shuruceng.setVisibility(View.GONE);
		}
    }
    /**
     * Example: 125 gives minute 2 and second 5, so "02:05"; minutes never wrap into hours, so 3725
     * gives "62:05".
     */
    public static String getTime(int seconds) {
		String m;
		int minute = seconds / 60;
		int second = seconds - minute * 60;
		if (minute > 9) {
			m = "" + minute;
		} else {
			m = "0" + minute;
		}
		String s = second > 9 ? "" + second : "0" + second;
		return m + ":" + s;
	}
    @Override
	protected void onPause() {
		super.onPause();
		
		if (mVideoView != null) {
			mVideoView.pause();
		}
		// Clearing every callback stops the progress tick while paused; onResume clears again
		// before reposting so only one tick is ever pending. There is no handler when onCreate
		// stopped early.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
        // Only a prepared danmaku view is paused; before the first video's comments load there is
        // nothing to pause.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.resume();
		} 
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(run, 1000);
		}
		// Resumes only a prepared view that onPause or the play button actually paused.
		if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mVideoView != null) {
			// Playback is stopped and pending ticks cleared before the danmaku view is released.
			mVideoView.stopPlayback();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if  (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
	}
	@Override
	public void onConfigurationChanged(Configuration config){
	    // Landscape sizes the video to the whole display. Portrait keeps the video's width, capped
	    // at the screen width, with a fixed 606 px height; for example, a 1920-wide video on a
	    // 1080-wide screen gets 1080 × 606.
	    Display display = getWindowManager().getDefaultDisplay();
	    int ScreenHeight = display.getHeight();
	    int ScreenWidth = display.getWidth();
	    if (config.orientation==Configuration.ORIENTATION_LANDSCAPE) {	    	
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight);
	    	mVideoView.setLayoutParams(lp);                         
	    	mVideoView.getHolder().setFixedSize(ScreenWidth, ScreenHeight);
	    	showFullView();
	    }else {
	    	int width = mVideoView.getVideoWidth(),height = mVideoView.getVideoHeight();
	    	if (width > ScreenWidth) {
		    	width = ScreenWidth;
			}
		    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, 606);
		    mVideoView.setLayoutParams(lp);                         
		    mVideoView.getHolder().setFixedSize(width, 606);
            showNormalView();
        }
	    super.onConfigurationChanged(config);   
    
    }
	/**
	 * dp to px, rounded: 10 dp at density 2.625 is 26.25 + 0.5 = 26.75, which truncates to 26.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	//停止播放
	private void stopPlayer() {
        if (mVideoView != null) {
        	mVideoView.pause();
        }
    }
	//开始播放
    private void startPlayer() {
        // Checks the static player, which matches the view's player only after onPrepared has run.
        if (mVideoView != null && !mMediaPlayer.isPlaying()) {
        	mVideoView.start();
        }
    }
    private boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }
	/**
	 * Sets landscape mode with both panels closed. grid_download and xuanke_btn share the xuanke
	 * panel and grid, and each button tracks its own open flag. In this mode fanhui returns to
	 * portrait instead of finishing.
	 */
	public void showFullView(){
        full_screen.setVisibility(View.GONE);
        watch.setVisibility(View.GONE);
        xuanke.setVisibility(View.GONE);
        status = 1;
        isXuan = true;
        isDown = true;
        grid_download.setVisibility(View.VISIBLE);
        grid_download.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		// showNormalView only hides these buttons, so the listeners stay set and check
        		// status before acting.
        		if(status == 1){
        			if(isDown){
        				xuanke.setVisibility(View.VISIBLE);
        				showDownload();
        				isDown = false;						
        			}else{
        				xuanke.setVisibility(View.GONE);
        				isDown = true;
        			}
        		}
        	}
        });		
        xuanke_btn.setVisibility(View.VISIBLE);
		xuanke_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(status==1){
					if(isXuan){
						xuanke.setVisibility(View.VISIBLE);
						showXuanke();
						isXuan = false;
					}else{
						xuanke.setVisibility(View.GONE);
						isXuan = true;
					}
				}
			}
		});
    	fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	full_screen();
            }
        });
    }
	
    /**
     * Fills the shared grid with arr through VideoXuankeAdapter under a laws/titles heading; a tap
     * plays that video and closes the panel.
     */
    public void showXuanke(){
    	String title_desc = laws[authorid-1] + "-" + titles[g_author_step];
		grid_title.setText(title_desc);
		adapter = new VideoXuankeAdapter(this,arr);
		grid_xuanke.setAdapter(adapter);
		grid_xuanke.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Video video = arr.get(position);							
				String url = video.getUrl();
				String title = video.getTitle();
				int id = video.getId();
				showVideo(url, title,id);								
				xuanke.setVisibility(View.GONE);
				isXuan = true;
			}
		});
		adapter.notifyDataSetChanged();
    }
    /**
     * Fills the same grid with VideoPlayDownloadAdapter; a tap starts a download for that video
     * and closes the panel.
     */
    public void showDownload(){
    	grid_title.setText("下载");
		vdadapter = new VideoPlayDownloadAdapter(this,1,arr);
		grid_xuanke.setAdapter(vdadapter);				
		grid_xuanke.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {						
				Video video = arr.get(position);
				String url = video.getUrl();
				String title = video.getTitle();
				String file = video.getFile();
				int id = video.getId();
				startDownloading(url,title,file,id);										
				xuanke.setVisibility(View.GONE);
				isDown = true;
			}
		});		
		vdadapter.notifyDataSetChanged();
    }
    /**
     * Only http: urls are downloaded, so local files are skipped, and so is a url already in
     * AppConstants.listUrl. Otherwise a new Async task gets the name, url, an appid of "video_"
     * plus the id, and the file name. It is registered in AppConstants.mapTask under the url
     * before it runs.
     */
    public void startDownloading(String url,String title,String file,int id){
    	if(url==null||!url.startsWith("http:")){
			return;
		}
		boolean isHas = false;
		for (String urlString : AppConstants.listUrl) {
			if(url.equalsIgnoreCase(urlString)){
				isHas = true;
				break;
			}
		}
		if(!isHas){
			Async asyncTask = new Async();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", title);
			map.put("url", url);
			map.put("appid", "video_" + Integer.toString(id));
			map.put("filepath", file);
			asyncTask.setDataMap(map);
			asyncTask.setContext(this);
			AppConstants.mapTask.put(url, asyncTask);
	    	// executeOnExecutor is not available on 1.x/2.x, which run the task with plain
	    	// execute. Later versions share AsyncTask's thread pool.
	    	if(AppConstants.osVersion.startsWith("2.")||AppConstants.osVersion.startsWith("1.")){	    		
	    		asyncTask.execute(url);
	    	}else{
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	    	}		
		}
    }
    /**
     * Sets portrait mode: status 0, both panel flags false, and the landscape-only controls
     * hidden. fanhui now finishes the activity, the full-screen icon switches to landscape, the
     * video grid is refilled from arr, and video_download opens VideoAuthorDownloadActivity with
     * the same extras this activity received.
     */
    public void showNormalView(){
        status = 0;
        isXuan = false;
        isDown = false;
        xuanke.setVisibility(View.GONE);
        xuanke_btn.setVisibility(View.GONE);
        grid_download.setVisibility(View.GONE);
    	fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
            }
        });
        full_screen.setVisibility(View.VISIBLE);
        full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	full_screen();
            }
        });
        watch.setVisibility(View.VISIBLE);     		
        String title_desc = laws[authorid-1] + "-" + titles[g_author_step];
        video_title.setText(title_desc);
        video_download.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass (VideoPlayTestActivity.this,VideoAuthorDownloadActivity.class);    				
				intent.putExtra("authorId", authorid);
				intent.putExtra("step", g_author_step);
				intent.putExtra("data", data);
				intent.putExtra("videos",videos);
	        	startActivity(intent);
			}
		});
		vladapter = new VideoListAdapter(this,arr);
		grid_watch.setAdapter(vladapter);
		grid_watch.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {	
				// Clears the previous highlight, if its row is on screen, before marking the new item.
				if(g_index!=-1){
	    			// getChildAt takes an index among visible rows, hence the subtraction; a row
	    			// scrolled off screen gives null and is skipped.
	    			View vs = grid_watch.getChildAt(g_index - grid_watch.getFirstVisiblePosition());
	    			if (vs != null) {
	    				TextView g_tx = (TextView)vs.findViewById(R.id.jt_video_num);
	    				g_tx.setBackgroundColor(Color.parseColor("#ffffff"));
	    			}
	    		}
	    		TextView now = (TextView)itemView.findViewById(R.id.jt_video_num);
	    		now.setBackgroundColor(Color.parseColor("#0e80ff"));
	    		g_index = position;	    		
				Video v = arr.get(position);  					
				String url = v.getUrl(); 
				String title = v.getTitle();
				int id = v.getId();
				showVideo(url, title,id);
			}
		});		
		vladapter.notifyDataSetChanged();
    }
    /**
     * For http: urls, while isNotice is still true, the network is checked first: result 0 (none)
     * or 2 (mobile data) shows a dialog and returns. Confirming the dialog sets isNotice to false,
     * so later videos skip the check. Local paths are played straight away. Playback resets speed
     * to 1.0, shows the controls, starts the path and loads that video's danmaku.
     */
    public void showVideo(String url,String title,int id){
    	if (url!=null && url.startsWith("http:")) {
            if (isNotice) {
            	RdNetwork rn = new RdNetwork(this);
            	int rslt = rn.checkNetworkNew();
            	if (rslt == 0) {
            		showDialog(url,title,"无网络，请检查网络",id);
            		return;
            	} else if (rslt == 2) {
            		showDialog(url,title,"当前为3G/4G网络是否继续播放？",id);
            		return;
            	}
            }
        }
    	speed = 1.0f;
    	speed_text.setText("1.0");
        mVideoView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        jiasu.setVisibility(View.VISIBLE);
        jiansu.setVisibility(View.VISIBLE);
        speed_text.setVisibility(View.VISIBLE);
        ruida_relative.setVisibility(View.GONE);
        topic_text.setText(title);
        mVideoView.setVideoPath(url);
        mVideoView.start();
        getMukioData(id);
	    // vid is set only after getMukioData returns; addDanmaku sends it with each posted
	    // comment.
	    vid = ""+id;
    }
    /**
     * Closing only dismisses the dialog; confirming plays the same video again with the network
     * check turned off.
     */
    public void showDialog(final String url,final String title,String str,final int id){
    	dialog = new NetworkDialog(this, R.style.myDialogTheme);
		dialog.setTitle("提示");
		dialog.setRecord(str);
		dialog.setClosedListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOpenListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isNotice = false;
				showVideo(url,title,id);
			}
		});
		dialog.show();
    }
    
    /**
     * Holds the VideoView weakly so that pending ticks do not keep the view alive; once it is
     * gone, the tick stops rescheduling. Otherwise each path posts the next tick: after two
     * seconds following the position seek, after one second in every other case.
     */
    private static class MyRunnable implements Runnable {
		private WeakReference<View> view;

		public MyRunnable(View view) {
			this.view = new WeakReference<View>(view);
		}

		@Override
		public void run() {
			View v = this.view.get();
			if (v != null) {
				// While paused, the tick only reposts itself, which keeps the loop alive until
				// playback resumes.
				if (mMediaPlayer.isPlaying()) {
					long now = mMediaPlayer.getCurrentPosition();
					if (position > 0) {
						position = 0;
						mMediaPlayer.seekTo(position);
						handler.postDelayed(run, 2000);
						long totalsize = mMediaPlayer.getDuration();
						if (total != null) {
							int progress = (int) (position * 1000 / totalsize);
							seek.setProgress(progress);
							String time = getTime((int) (now / 1000))
									+ "/"
									+ getTime((int) (totalsize / 1000));
							total.setText(time);
						}
					} else {
						long totalsize = mMediaPlayer.getDuration();
						if (total != null) {
							// Example: 90000 ms of 600000 ms gives progress 150 and the text
							// "01:30/10:00".
							int progress = (int) (now * 1000 / totalsize);
							seek.setProgress(progress);
							String time = getTime((int) (now / 1000))
									+ "/"
									+ getTime((int) (totalsize / 1000));
							total.setText(time);
						}
						handler.postDelayed(run, 1000);
					}
				} else {
					handler.postDelayed(run, 1000);
				}
			}
		}
	}
    /**
     * A double tap is consumed and does nothing else. A drag that starts in the right fifth of the
     * display raises speed and one in the left fifth lowers it, by 0.1 for each onScroll callback,
     * so one long drag can run to the clamp. On a 1080-px display these edges are past 864 and
     * below 216.
     */
    private class MyGestureListener extends SimpleOnGestureListener {
		/** 双击 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {       
			// 滑动起点位置
			float mOldX = e1.getX();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			if (mOldX > windowWidth * 4.0 / 5.0){ // 右边滑动
				speed += 0.1f;
        		speed = speed >=2.0f ? 2:speed;
        		DecimalFormat decimalFormat=new DecimalFormat("0.0");
        		String p=decimalFormat.format(speed);
        		speed_text.setText(p);
        		mMediaPlayer.setPlaybackSpeed(speed);
			}
			else if (mOldX < windowWidth / 5.0) { // 左边滑动
				speed -= 0.1;
        		speed = (float) (speed <=0.5  ? 0.5:speed);
        		DecimalFormat decimalFormat=new DecimalFormat("0.0");
        		String p=decimalFormat.format(speed);
        		speed_text.setText(p);
        		mMediaPlayer.setPlaybackSpeed(speed);
        	}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in portrait finishes; in landscape it only returns to portrait. The key is consumed
        // in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(status==0){
				finish();
			}else{
				full_screen();
			}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
