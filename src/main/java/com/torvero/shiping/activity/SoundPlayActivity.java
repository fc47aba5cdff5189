/*
 * Shows a single audio item: it takes a URL and a title from the launching intent, labels the
 * screen with the title, and hands the URL and an included player layout to a
 * MediaServiceController that does the actual playback. While the activity is started, a receiver
 * forwards each media-control broadcast to that controller. When another screen returns with
 * request code 200, the controller's displayed state is brought in line with the reported play
 * state. The controller is stopped when the activity is destroyed.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.sound.CommonTools;
import com.torvero.sound.DebugTools;
import com.torvero.sound.MediaServiceController;

public class SoundPlayActivity extends Activity {
	/**
	 * Static, so every instance shares it, and each onCreate overwrites it with the intent's URL.
	 */
	public static String URL_VOICE = "http://img.owspace.com/F_usw5969_1452853506.4724571.mp3";
	private MediaControlBroadcast mMediaControlBroadcast;
	private MediaServiceController.VoiceViewHolder mVoiceHolder;
	private MediaServiceController mVoiceControl;
	private TextView textView;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_play);
		
		// The launching intent must carry extras; "url" and "title" are read from them before any
		// view uses them.
		Bundle bund = getIntent().getExtras();
		URL_VOICE = bund.getString("url");
		title = bund.getString("title");
	
		initView();
		initWidget();
		loadData();
	}
	private void initView() {
		textView = (TextView)findViewById(R.id.textView1);
		textView.setText(title);
	}

	private void initWidget() {
	}

	private void loadData() {
		initVoiceMode();
	}

	private void initVoiceMode() {
		View mIncludeLayoutVoice = findViewById(R.id.voice_rl);
		// The holder wraps the included voice layout so the controller can drive its views.
		mVoiceHolder = new MediaServiceController.VoiceViewHolder(mIncludeLayoutVoice);
		mVoiceHolder.imgIv.setImageResource(R.drawable.yp_ruidafakao);
		mVoiceControl = new MediaServiceController(this,
				mVoiceHolder, URL_VOICE);
		setupVoiceControlListener(mVoiceControl);
	}

	private void setupVoiceControlListener(MediaServiceController mediaControl) {
		mediaControl.setOnMediaControlListener(new MediaServiceController.OnVioceControlProxy() {

			@Override
			public void onError(int errorType, String msg) {
				CommonTools.showToast(SoundPlayActivity.this, msg);
			}

			@Override
			public boolean onClickPlay() {
				DebugTools.d("media2 video2 onClickPlay");
				System.out.println("media playing");

				return true;
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 200 that carry data are handled; "KEY_PLAY_STATE" must hold a
		// PlayState.
		if (requestCode == 200 && data != null) {
			System.out.println("playing:::" + URL_VOICE);
			MediaServiceController.PlayState pState = (MediaServiceController.PlayState) data.getSerializableExtra("KEY_PLAY_STATE");
			handledVoiceStateWhenActivityBack(pState);
		}
	}

	private void handledVoiceStateWhenActivityBack(MediaServiceController.PlayState pState) {
		if (mVoiceControl != null) {
			// Calls showPlayState only when the returned state differs from the controller's
			// current state.
			if (mVoiceControl.getPlayState() != pState) {
				mVoiceControl.showPlayState(pState);
			}
		}
	}

	@Override
	protected void onStart() {
		//注册广播接收器
		registerMediaControlBroadcast();
		super.onStart();
	}

	@Override
	protected void onStop() {
		//反注册广播接收器
		unregisterMediaControlBroadcast();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mVoiceControl != null) {
			mVoiceControl.stop();
		}
		super.onDestroy();
	}

	private void registerMediaControlBroadcast() {
		// The receiver is created once and reused on every later onStart.
		if (mMediaControlBroadcast == null) {
			mMediaControlBroadcast = new MediaControlBroadcast();
		}
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction("BRODCAST_ACTION_MEDIA_CONTROL");
		registerReceiver(mMediaControlBroadcast, mediaFilter);
	}

	private void unregisterMediaControlBroadcast() {
		if (mMediaControlBroadcast != null) {
			// Null only if onStart never ran.
			unregisterReceiver(mMediaControlBroadcast);
		}
	}


	/***
	 * 接受广播处理模块
	 *****/
	class MediaControlBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving before the controller exists are dropped.
			if (intent != null && mVoiceControl != null) {
				mVoiceControl.handleMediaBroadcastData(intent);
			}
		}
	}
}
