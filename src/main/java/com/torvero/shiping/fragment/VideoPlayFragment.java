/*
 * Plays one video through a Vitamio VideoView and wires the on-screen controls for speed, full
 * screen, play/pause and seeking. Setup happens in onCreateView, only when mPath is not its empty
 * default. The prepared callback swaps in the bound player, applies the current speed and seeks to
 * the saved position. A Handler posts MyRunnable every second, and each run calls refresh to move
 * the seek bar and time label. onResume restarts that loop, while pausedVideo and destoryVideo
 * clear it. The bar, label, duration, position, handler, runnable and player are static, so every
 * instance of the fragment shares them.
 */
package com.torvero.shiping.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.VideoPlayTestActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;

public class VideoPlayFragment extends Fragment
{

	/**
	 * 定义播放地址. Stays empty in a fragment the system restores, which then sets nothing up.
	 */
	private  String mPath = "";
	/**
	 * 定义播放视频的标题
	 */
	private  String mTitle;
	/**
	 * Looked up in every onCreateView, even without a path, so destoryVideo can stop it.
	 */
	private VideoView mVideoView;
	private MediaController mMedia;
	private Context ctx;
	/**定义底部进度条**/
	private static SeekBar seek;
	/**定义总时间**/
	private static TextView total;
	/**定义总时长**/
	private static long totalsize;
	/**
	 * Created in onCreateView on the UI thread and shared by all instances; pausedVideo,
	 * destoryVideo and onResume clear its queue.
	 */
	private static Handler handler;
	private static MyRunnable run;
	/**视频位置**/
	private static long position = 0;
	/**
	 * Starts as a fresh player built in onCreateView and is replaced by the VideoView's own player
	 * in onPrepared. The speed, seek and refresh code all go through this field.
	 */
	private static MediaPlayer mMediaPlayer;
	
	/**定义倍数**/
	private  float speed = 1.0f;
	/**定义开关**/
	private boolean open = true;
	/**
	 * When true, dragging the seek bar seeks on every progress change instead of waiting for
	 * release.
	 */
	private boolean mInstantSeeking = true;
	/**定义标题描述**/
	private String title_desc = "";
	/**定义步骤**/
	private int index = 0;
	/**描述文件**/
	private String file = "";
	
	 /**定义id**/
	private  int id = 0;
	 /**所选择的章节step位置**/
	private  int step = 0;
	/**定义data**/
	private  String data = "";
	
	
	public VideoPlayFragment(String path, String title,Context ctx,MediaController mct, String title_desc, int index, String file, int id, int step, String data)
	{
		super();
		this.mPath = path;
		this.mTitle = title;
		this.ctx = ctx;
		this.mMedia = mct;
		this.title_desc = title_desc;
		this.index = index;
		this.file = file;
		this.id = id;
		this.step = step;
		this.data = data;
	}
	
	
	/**
	 * No-argument form used when the framework re-creates the fragment; ctx and mMedia stay null.
	 */
	public VideoPlayFragment()
	{
	}
	
	
	public VideoPlayFragment(String path, String title,Context ctx,MediaController mct)
	{
		super();
		this.mPath = path;
		this.mTitle = title;
		this.ctx = ctx;
		this.mMedia = mct;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Runs against the context passed to the constructor, before any Vitamio player or path is
		// set up.
		Vitamio.isInitialized(ctx);
		View view = inflater.inflate(R.layout.videoview, container,false);

		mVideoView = (VideoView) view.findViewById(R.id.surface_view);
		if(mPath != "")
		{
			// Gives the click and seek handlers a non-null player until onPrepared replaces it.
			mMediaPlayer = new MediaPlayer(getActivity());
			mVideoView.setVideoPath(mPath);
			mVideoView.requestFocus();
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mMediaPlayer = mp;
					// Speed taps made before the prepare went to the unbound player.
					mMediaPlayer.setPlaybackSpeed(speed);
					// refresh divides by this value, so it is set here before the loop's next tick
					// reads it.
					totalsize = mp.getDuration();
					// If playback is already running, only a pending position above zero is
					// applied. Otherwise playback starts and seeks to the saved position. Both
					// paths reset position, so a later prepare does not reapply it.
					if(mMediaPlayer.isPlaying())
					{
						if(position > 0)
						{
							mVideoView.seekTo(position);
							position = 0;
						}
						
					}
					else
					{
						mVideoView.start();
						mVideoView.seekTo(position);
						position = 0;
					}
				
				}
			});
			
			TextView add = (TextView) view.findViewById(R.id.video_add_speed);
			add.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Each tap adds 0.1 and caps at 2.0, so about ten taps from 1.0 reach the top.
					// Float steps drift slightly off exact tenths.
					speed+=0.1f;
					speed = speed >= 2.0f?2.0f:speed;
					mMediaPlayer.setPlaybackSpeed(speed);
				}
			});
			TextView low = (TextView) view.findViewById(R.id.video_low_speed);
			low.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Each tap subtracts 0.1, and anything at or below 0.5 is clamped back to 0.5.
					speed-=0.1f;
			    	speed = speed <= 0.5f?0.5f:speed;
					mMediaPlayer.setPlaybackSpeed(speed);
				}
			});
			
			ImageView im = (ImageView) view.findViewById(R.id.video_full_screen);
			im.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The intent carries no extras.
					Intent intent = new Intent();
					intent.setClass(getActivity(), VideoPlayTestActivity.class);
					startActivity(intent);
				}
			});
			
			final ImageButton ibn = (ImageButton) view.findViewById(R.id.mediacontroller_play_pause);
			ibn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// open holds the state this button last set, starting as playing. Each tap
					// flips it and shows the icon for the opposite action.
					if(open)
					{
						open = false;
						mVideoView.pause();
						ibn.setImageResource(R.drawable.mediacontroller_play);
					}
					else
					{
						open = true;
						mVideoView.start();
						ibn.setImageResource(R.drawable.mediacontroller_pause);
					}
					
				}
			});
			total = (TextView) view.findViewById(R.id.textView1);
			totalsize = mMediaPlayer.getDuration();
			// getDuration is in milliseconds, so dividing by 1000 gives whole seconds for getTime.
			total.setText(getTime((int) (mMediaPlayer.getDuration())/1000));
			seek = (SeekBar) view.findViewById(R.id.mediacontroller_seekbar);
			seek.setEnabled(true);
			// Progress runs 0 to 1000, in tenths of a percent of the duration; refresh and the
			// drag handler both use this scale.
			seek.setMax(1000);
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					if (fromUser)
					{
						// Maps progress back to milliseconds. With a 600000 ms video, progress 250
						// gives 150000 ms, shown as 00:02:30.
						long newposition = (mMediaPlayer.getDuration()* progress) / 1000;
						String time = getTime((int)newposition/1000);
						if (mInstantSeeking)
							mMediaPlayer.seekTo(newposition);
						if (total != null)
						{
							seek.setProgress(progress);
						}
						total.setText(time);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			
			// The first refresh runs one second after the view is built.
			handler = new Handler();
			run = new MyRunnable(view,1);
			handler.postDelayed(run, 1000);
		}
		
		return view;
	}
	
	/**
	 * Pauses and stops the refresh loop only when the player is playing; otherwise both are left
	 * alone. Needs onCreateView to have run with a path, since mMediaPlayer and handler are set
	 * there.
	 */
	public void pausedVideo()
	{
		if(mMediaPlayer.isPlaying())
		{
			mMediaPlayer.pause();
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	 /**
	  * Skips everything when no view was created. The handler check covers a view built without a
	  * path, where no loop was started.
	  */
	 public void destoryVideo()
	 {
		 if(mVideoView != null)
		 {
			 mVideoView.stopPlayback();
				if(handler != null)
					handler.removeCallbacksAndMessages(null);
		 }

	 }
	 
	 @Override
	 public void onResume()
	 {
		super.onResume();
		// Clearing before posting keeps a resume from stacking a second loop on a running one. It
		// also restarts a loop that pausedVideo removed.
		if(mVideoView != null && handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(run, 1000);
		}
	 }
	 
	 /**
	  * The view is held weakly so queued posts do not keep the layout alive. Once the view is gone
	  * or off its window (the static seek bar and label keep it reachable) the loop stops
	  * rescheduling. Only id 1 refreshes.
	  */
	 private static class MyRunnable implements Runnable
	 {
			private WeakReference<View> view;
			private int id;
			
			public MyRunnable(View view, int id)
			{
				this.view = new WeakReference<View>(view);
				this.id = id;
			}

			@Override
			public void run()
			{
				View v = view.get();
				if(v != null && v.getWindowToken() != null)
				{
					if(id == 1)
					{
						refresh();
						// Reposts the static run field rather than this object, so after another
						// onCreateView the loop continues with the newest runnable.
						handler.postDelayed(run, 1000);
					}
				}
				}
	 		}
	 	
		/**
		 * Moves the bar and label only while playing, so a paused video keeps the last values. At
		 * 90000 ms of 600000 ms, progress is 90000*1000/600000 = 150 and the label reads 00:01:30.
		 */
		public static void refresh()
		{
			if (mMediaPlayer.isPlaying())
			{
				long now = mMediaPlayer.getCurrentPosition();
				
				if (total != null)
				{
					int progress = (int) (now *1000 /totalsize);
					seek.setProgress(progress);
					String time = getTime((int)(now / 1000));
					total.setText(time);
				}
			}
		}
	 	
	 	/**
	 	 * Formats whole seconds as hh:mm:ss, zero-padding parts under 10, so 3725 gives 01:02:05.
	 	 * Hours do not wrap, so 360000 gives 100:00:00.
	 	 */
	 	public static String getTime(int totalSeconds) 
	    {
	        int hours = totalSeconds / 3600;
	        int minutes = (totalSeconds - hours * 3600) / 60;
	        int seconds = totalSeconds - hours * 3600 - minutes * 60;

	        String hs = hours > 9 ? hours + "" : "0" + hours;
	        String ms = minutes > 9 ? minutes + "" : "0" + minutes;
	        String ss = seconds > 9 ? seconds + "" : "0" + seconds;
	        return hs + ":" + ms + ":" + ss;
	    }
	
}
