/*
 * Hosts two tabs over a single container: index 0 of `fragments` holds a VideoDownloadingFragment
 * and index 1 a VideoDownloadedFragment. Taps on the tab texts or horizontal flings wider than 200
 * pixels switch between them. `flag` (1 or 2) and `position` (0 or 1) are kept in step, so
 * `flag-1` always gives the list index of the visible tab. Edit mode swaps the visible tab for a
 * fresh fragment built with f=1. `reset` puts the shared instances back.
 * VideoDownloadingFragment.cleanMsg runs whenever the downloaded tab is entered or the activity
 * pauses.
 */
package com.torvero.shiping.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.VideoDownloadedFragment;
import com.torvero.shiping.fragment.VideoDownloadingFragment;

import java.util.ArrayList;

public class VideoDownloadActivity extends FragmentActivity implements View.OnClickListener{
	private ImageButton imageButton1,imageButton2;
	private RelativeLayout relativeLayout;
	private TextView cancelText,downloadingText,downloadedText;
	private ImageView imageView1,imageView2;
	private VideoDownloadedFragment downloadedFragment;
	private VideoDownloadingFragment downloadingFragment;
	private GestureDetector mDetector;
	private String videos="";
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	/**
	 * Always equals position+1; onClick passes flag-1 to resetFragment as the list index of the
	 * visible tab.
	 */
	private int flag=1;//默认在我的下载  1 我的下载 ，2 下载队列
	private int position=0;//0 我的下载 1 下载队列
	
	private Handler handler;//定义Handler
    /**
     * Calls refreshItem and reposts itself every 1000 ms for as long as the first tab is active
     * and getRefreshNum is non-zero; once either test fails it stops reposting.
     */
    private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			if(position==0&&VideoDownloadingFragment.getRefreshNum()!=0){
				VideoDownloadingFragment.refreshItem();
				handler.postDelayed(runnable, 1000);
			}
		}
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jt_videos_download);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle.containsKey("videos")){
			// When the extra is absent, videos stays "" and both fragments are built from that
			// empty string.
			videos=bundle.getString("videos");
		}
		
		initViews();
		
		// Order fixes the indices: 0 is the downloading fragment, 1 the downloaded one; position
		// starts at 0, so the downloading fragment is shown first.
		fragments.add(downloadingFragment);
		fragments.add(downloadedFragment);
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		transaction.replace(R.id.main_layout,fragments.get(position));
		transaction.commit();
		
		// Fed from both dispatchTouchEvent and onTouchEvent, so flings over child views also reach
		// MyGestureListener.
		mDetector = new GestureDetector(this,new MyGestureListener());
	}
	
	@Override
	public void onPause(){
		super.onPause();
		VideoDownloadingFragment.cleanMsg();
	}
	
	public void onDestory(){
		super.onDestroy();
		VideoDownloadingFragment.cleanMsg();
	}
	
	/**
	 * Returns 0 while the downloading fragment is shown and 1 for the downloaded one.
	 */
	public int getPosition(){
		return position;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);  
		return super.onTouchEvent(event);
	}
	
	private void initViews() {
		imageButton1=(ImageButton)findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(this);
		imageButton2=(ImageButton)findViewById(R.id.imageButton2);
		imageButton2.setOnClickListener(this);
		cancelText=(TextView)findViewById(R.id.textView1);
		cancelText.setOnClickListener(this);
		downloadingText=(TextView)findViewById(R.id.textView2);
		downloadingText.setOnClickListener(this);
		downloadedText=(TextView)findViewById(R.id.textView3);
		downloadedText.setOnClickListener(this);
		imageView1=(ImageView)findViewById(R.id.imageView1);
		imageView2=(ImageView)findViewById(R.id.imageView2);
		// Start state matches flag=1: the underline under the first tab is visible and the one
		// under the second is hidden.
		imageView2.setVisibility(View.INVISIBLE);
		relativeLayout=(RelativeLayout)findViewById(R.id.relative1);
		relativeLayout.setVisibility(View.GONE);
		
		// These f=0 instances are the shared non-edit fragments that reset() puts back into the
		// list.
		downloadingFragment=new VideoDownloadingFragment(0,this,videos);
		downloadedFragment=new VideoDownloadedFragment(0,videos);
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		// The transaction opened above is only committed by the two tab cases, and only when the
		// tab actually changes.
		switch(v.getId()){
			case R.id.textView1:
				// Leaves edit mode on the visible tab; for example, flag=2 gives
				// resetFragment(0,1), which shows a new non-edit downloaded fragment.
				resetFragment(0,flag-1);
				break;
			case R.id.textView2:
				// Leaves any edit mode first, so the fragment at index 0 is the shared instance
				// again.
				reset();
				position=0;
				if(flag!=1){
					downloadingText.setTextColor(Color.parseColor("#444444"));
					imageView1.setVisibility(View.VISIBLE);
					downloadedText.setTextColor(Color.parseColor("#999999"));
					imageView2.setVisibility(View.INVISIBLE);
					flag=1;
					Fragment fragment=fragments.get(0);
					transaction.replace(R.id.main_layout,fragment);
					transaction.commit();
				}
				break;
			case R.id.textView3:
				reset();
				position=1;
				// Runs even when this tab is already shown, so the queue's refresh stops on every
				// tap of this tab.
				VideoDownloadingFragment.cleanMsg();
				if(flag!=2){
					downloadingText.setTextColor(Color.parseColor("#999999"));
					imageView1.setVisibility(View.INVISIBLE);
					downloadedText.setTextColor(Color.parseColor("#444444"));
					imageView2.setVisibility(View.VISIBLE);
					flag=2;
					Fragment fragment=fragments.get(1);
					transaction.replace(R.id.main_layout,fragment);
					transaction.commit();
				}
				break;
			case R.id.imageButton1:
				finish();
				break;
			case R.id.imageButton2:
				// Enters edit mode (f==1) on the tab shown; flag follows tab taps and flings.
				resetFragment(1,flag-1);
				break;
			default:break;
		}
	}
	
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		mDetector.onTouchEvent(ev);  
		return super.dispatchTouchEvent(ev);  
	} 
	/**
	 * 重设fragment
	 * @param f 1为可编辑并且半选
	 * @param p 0为在我的下载  非0为在下载队列
	 */
	public void resetFragment(int f,int p){
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		fragments.clear();
		if(p==0){
			VideoDownloadingFragment ft=new VideoDownloadingFragment(f,this,videos);
			fragments.add(ft);
			fragments.add(downloadedFragment);
		}else{
			// Any non-zero p is clamped to 1 so that fragments.get(p) stays within the two-element
			// list.
			p=1;
			VideoDownloadingFragment.cleanMsg();
			VideoDownloadedFragment ft=new VideoDownloadedFragment(f,videos);
			fragments.add(downloadingFragment);
			fragments.add(ft);
		}
		transaction.replace(R.id.main_layout, fragments.get(p));
		transaction.commit();
		// In edit mode cancelText shows "取消"; tapping it calls resetFragment with f=0 to leave edit
		// mode.
		if(f==1){
			imageButton2.setVisibility(View.GONE);
			cancelText.setText("取消");
		}else{
			imageButton2.setVisibility(View.VISIBLE);
			cancelText.setText("");
		}
	}
	/**
	 * 恢复fragment
	 */
	public void reset(){
		fragments.clear();
		fragments.add(downloadingFragment);
		fragments.add(downloadedFragment);
		imageButton2.setVisibility(View.VISIBLE);
		cancelText.setText("");
	}
	/**
	 * x is the horizontal travel of the fling. For example, e1.x=500 and e2.x=250 give x=-250,
	 * which moves from the first tab to the second; a move of 200 pixels or less in either
	 * direction is ignored.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {   
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
			float velocityY) {  
			float x=e2.getX()-e1.getX();
			FragmentManager manager=getSupportFragmentManager();
			FragmentTransaction transaction=manager.beginTransaction();
			if(x>200&&flag==2){
				reset();
				transaction.replace(R.id.main_layout,fragments.get(0));
				transaction.commit();
				flag=1;
				position=0;
				downloadingText.setTextColor(Color.parseColor("#444444"));
				imageView1.setVisibility(View.VISIBLE);
				downloadedText.setTextColor(Color.parseColor("#999999"));
				imageView2.setVisibility(View.INVISIBLE);
			}
			if(x<-200&&flag==1){
				reset();
				// As a tap on the tab does: the queue's refresh loop stops.
				VideoDownloadingFragment.cleanMsg();
				transaction.replace(R.id.main_layout,fragments.get(1));
				transaction.commit();
				flag=2;
				position=1;
				downloadingText.setTextColor(Color.parseColor("#999999"));
				imageView1.setVisibility(View.INVISIBLE);
				downloadedText.setTextColor(Color.parseColor("#444444"));
				imageView2.setVisibility(View.VISIBLE);
			}
			return true;  
		}  
	  
		@Override
		public boolean onDown(MotionEvent e) {  
			return true;  
		}  
	}  
}
