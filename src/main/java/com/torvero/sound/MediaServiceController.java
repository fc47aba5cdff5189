/*
 * Drives one audio item's on-screen controls and passes them on to MediaPlayService. Clicks and
 * seek-bar drags become startService intents that carry a command code. The service's broadcasts,
 * passed in through handleMediaBroadcastData, change the local PlayState and update the seek bar
 * and time labels. mPlayState is the only record of what the view shows: INIT, PREPARE after a
 * play command is sent, then PLAYING or PAUSE. The constructor wires all listeners and, when the
 * url is non-empty, sends a play command at once. An optional OnVioceControlListener can veto play
 * clicks and hears of pause, resume and an empty url.
 */
package com.torvero.sound;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvero.shiping.R;

public class MediaServiceController {
	/**
	 * Callbacks for the hosting screen. If onClickPlay returns false, the click does not start
	 * playback.
	 */
	public static interface OnVioceControlListener {
		public boolean onClickPlay();

		public void onPrepared();

		public void onClickResume();

		public void onClickPause();

		public void onCompletion();

		public void onError(int error, String errorInfo);
	}

	/**
	 * No-op adapter whose onClickPlay returns true, so a subclass that overrides only some
	 * callbacks still lets clicks play.
	 */
	public static class OnVioceControlProxy implements OnVioceControlListener {

		@Override
		public boolean onClickPlay() {
			return true;
		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onClickResume() {
		}

		@Override
		public void onClickPause() {
		}

		@Override
		public void onCompletion() {
		}

		@Override
		public void onError(int error, String errorInfo) {
		}
	}

	// Intent key
	public static final String KEY_MEDIA_CONTROL_COMMAND = "KEY_MEDIA_CONTROL_COMMAND";
	/**
	 * Command codes 105–110 go to the service under KEY_MEDIA_CONTROL_COMMAND. State codes 100–104
	 * come back in broadcasts under this key, and the two ranges don't overlap.
	 */
	public static final String KEY_MSG_UPDATE_MEDIA_STATE = "KEY_MSG_UPDATE_MEDIA_STATE";
	public static final String KEY_BOOLEAN = "KEY_BOOLEAN";
	public static final String KEY_FLOAT = "KEY_FLOAT";
	public static final String KEY_INT_ARR = "KEY_INT_ARR";
	public static final String KEY_URL = "KEY_URL";

	public static final String BRODCAST_ACTION_MEDIA_CONTROL = "BRODCAST_ACTION_MEDIA_CONTROL";
	public static final int MSG_UPDATE_STATE_INIT = 100;
	public static final int MSG_UPDATE_STATE_PREPARE = 101;
	public static final int MSG_UPDATE_STATE_PAUSE = 102;
	public static final int MSG_UPDATE_STATE_PLAYING = 103;
	public static final int MSG_UPDATE_STATE_TIME = 104;
	public static final int COMMAND_PLAY = 105;
	public static final int COMMAND_PAUSE = 106;
	public static final int COMMAND_RESUME = 107;
	public static final int COMMAND_DESTROY = 108;
	public static final int COMMAND_SEEK_TO = 109;
	public static final int COMMAND_START_SEEK = 110;

	private OnVioceControlListener mOnVideoControlListener;
	private SeekBar sBar;
	
	/**
	 * Skip step for the forward and back buttons, in milliseconds (10 s).
	 */
	private static final int DELTA = 10 * 1000;
	
	/**
	 * INIT means idle or finished. PREPARE means a play command is out but no PLAYING broadcast
	 * has arrived yet, and play/pause clicks in PREPARE do nothing.
	 */
	public static enum PlayState {
		INIT, PREPARE, PLAYING, PAUSE
	}

	public static class VoiceViewHolder {
		public ImageView playPauseIb;
		public SeekBar seekBar;
		public ImageView speedIb;
		public ImageView decelerateIb;
		public ImageView imgIv;
		public TextView curTimeTv;
		public TextView totalTimeTv;

		/**
		 * Looks up the controls in an inflated item view. An id missing from that layout leaves
		 * its field null, and later calls on it throw.
		 */
		public VoiceViewHolder(View convertView) {
			playPauseIb = (ImageView) convertView.findViewById(R.id.imageView4);
			seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
			speedIb = (ImageView) convertView.findViewById(R.id.imageView3);
			decelerateIb = (ImageView) convertView.findViewById(R.id.imageView2);
			imgIv = (ImageView) convertView.findViewById(R.id.imageView1);
			curTimeTv = (TextView) convertView.findViewById(R.id.textView2);
			totalTimeTv = (TextView) convertView.findViewById(R.id.textView3);
		}
	}

	private PlayState mPlayState = PlayState.INIT;
	private Context mContext;
	/**
	 * Latest position and length in milliseconds, taken from time broadcasts or local seeks; the
	 * skip buttons work from these values.
	 */
	private int mCurrentTime = 0;
	private int mTotalTime = 0;

	public MediaServiceController(Context context, VoiceViewHolder holder,
			String url) {
		mContext = context;
		sBar = holder.seekBar;
		mHolder = holder;
		mUrl = url;

		setupListener();
		// showInitState sets INIT, so the check below always passes, and a non-empty url starts
		// playing straight away.
		showInitState(holder);

		// init, play
		if (mPlayState == PlayState.INIT) {
			DebugTools.d("voice2 handleClickPlay mUrl: " + mUrl);

			if (TextUtils.isEmpty(mUrl)) {
				// During construction the listener is still null, so an empty url only leaves the
				// init state showing.
				if (mOnVideoControlListener != null) {
					mOnVideoControlListener.onError(0, "地址为空");
				}
			} else {
				mockClickStartPlay();
				System.out.println("click init 2");
			}
		}
	}

	private void setupListener() {
		setupSeekBarListener(sBar);
		setControlBarListener(mHolder);
	}

	private void setupSeekBarListener(SeekBar seekBar) {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Fraction of the bar, from 0 to 1. It is kept between the drag callbacks and read
			// when the touch ends.
			float rate;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// isPressed filters out progress set by code, such as time updates, so only the
				// finger changes the rate.
				if (seekBar != null && seekBar.isPressed()) {
					System.out.println("progeress:" + progress + "|max:"
							+ seekBar.getMax() + "|mTotalTime:" + mTotalTime);
					// Progress 30 on a max of 120 gives a rate of 0.25.
					rate = progress * 1.0f / seekBar.getMax();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				DebugTools.d("voice2 seekbar onStartTrackingTouch");
				// A touch released without a move seeks to where the thumb already is.
				rate = seekBar.getProgress() * 1.0f / seekBar.getMax();
				// The service stops its time broadcasts for the length of the drag.
				sendMediaControlCommand(COMMAND_START_SEEK);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				DebugTools.d("voice2 seekbar onStopTrackingTouch");
				// Shows the target time at once instead of waiting for the next broadcast: a rate
				// of 0.25 of 200000 ms shows 00:50.
				handleUpdateTime((int) (rate * mTotalTime), mTotalTime);
				// isDrag true makes the service restart the time broadcasts it stopped when the
				// touch began.
				sendSeekToCommand(rate, true);
			}
		});
	}

	private void sendSeekToCommand(float rate, boolean isDrag) {
		Intent intent = new Intent(mContext, MediaPlayService.class);
		intent.putExtra(KEY_MEDIA_CONTROL_COMMAND, COMMAND_SEEK_TO);
		intent.putExtra(KEY_FLOAT, rate);
		intent.putExtra(KEY_BOOLEAN, isDrag);
		mContext.startService(intent);
	}

	private void sendMediaControlCommand(int command, String url) {
		Intent intent = new Intent(mContext, MediaPlayService.class);
		intent.putExtra(KEY_MEDIA_CONTROL_COMMAND, command);
		intent.putExtra(KEY_URL, url);
		mContext.startService(intent);
		DebugTools.d("voice2 sendMediaControlCommand command: " + command
				+ " url: " + url);
	}

	private void sendMediaControlCommand(int command) {
		DebugTools.d("voice2 sendMediaControlCommand command: " + command);
		Intent intent = new Intent(mContext, MediaPlayService.class);
		intent.putExtra(KEY_MEDIA_CONTROL_COMMAND, command);
		mContext.startService(intent);
	}

	private void setControlBarListener(final VoiceViewHolder holder) {
		holder.playPauseIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClickPlay(holder);
			}
		});

		holder.imgIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image only starts playback; once play has begun, taps on it are ignored.
				if (mPlayState == PlayState.INIT) {
					handleClickPlay(holder);
				}
			}
		});
		
		holder.speedIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A positive DELTA skips forward; the negative one below skips back.
				handleSpeedDecelerate(DELTA);
			}
		});
		
		holder.decelerateIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleSpeedDecelerate(-DELTA);
			}
		});
	}
	
	private void handleSpeedDecelerate(int delta) {
		
		int position = mCurrentTime;
		int duration = mTotalTime;

		DebugTools.d("voice2 duration: " + duration + " position: "
				+ position + " delta: " + delta);
		
		// Until a time broadcast supplies a length, both skip buttons do nothing.
		if (duration > 0) {
			position = position + delta;
			// keep the new position within [0, duration]
			if (position < 0) {
				// At 5000 ms, going back 10000 gives -5000, which becomes 0; at 55000 of 60000,
				// going forward gives 65000, which becomes 60000 with a rate of 1.0.
				position = 0;
			}
			if (position > duration) {
				position = duration;
			}
			
			DebugTools.d("voice2 duration: " + duration + " position: "
					+ position + " delta: " + delta + "--------------");
			
			float rate = position * 1.0f / duration;
			handleUpdateTime(position, duration);
			// isDrag is false because the time broadcasts were never stopped here, so the service
			// need not restart them.
			sendSeekToCommand(rate, false);
		}
	}

	public void handleMediaBroadcastData(Intent intent) {
		if (intent != null) {
			int action = intent.getIntExtra(
					MediaServiceController.KEY_MSG_UPDATE_MEDIA_STATE, 0);

			// A missing state key reads as 0, which matches no branch and is ignored.
			handleUpdateState(action, intent);
		}
	}

	private String mUrl;
	private VoiceViewHolder mHolder;

	/**
	 * Needs a non-null mUrl, and callers check for empty first. The state stays PREPARE until the
	 * service's PLAYING broadcast arrives.
	 */
	public void mockClickStartPlay() {
		mUrl = mUrl.trim();
		showPreparePlayState(mHolder);
		sendMediaControlCommand(COMMAND_PLAY, mUrl);
	}

	private void handleClickPlay(VoiceViewHolder holder) {
		DebugTools.d("voice2 handleClickPlay mPlayState: " + mPlayState);

		if (mPlayState == PlayState.INIT) {

			DebugTools.d("voice2 handleClickPlay mUrl: " + mUrl);

			if (TextUtils.isEmpty(mUrl)) {
				if (mOnVideoControlListener != null) {
					mOnVideoControlListener.onError(0, "地址为空");
				}
			} else {
				boolean canPlay = true;
				// Without a listener, no play command is sent. With one, playback starts only when
				// onClickPlay returns true.
				if (mOnVideoControlListener != null) {
					canPlay = mOnVideoControlListener.onClickPlay();
					if (canPlay) {
						System.out.println("click init ok");
						mockClickStartPlay();
					}
				}
				System.out.println("click init");
			}
		} else if (mPlayState == PlayState.PLAYING) {
			// The view switches at once instead of waiting for a broadcast.
			sendMediaControlCommand(COMMAND_PAUSE);
			showPauseState(holder);
			System.out.println("click playing");
		} else if (mPlayState == PlayState.PAUSE) {
			sendMediaControlCommand(COMMAND_RESUME);

			showPlayingState(holder);
			System.out.println("click resume");
		}
	}

	/**
	 * A null state counts as INIT, and an unchanged state does nothing. PREPARE is stored but
	 * changes no view.
	 */
	public void showPlayState(PlayState playState) {
		if (playState == null) {
			playState = PlayState.INIT;
		}

		if (mPlayState != playState) {
			mPlayState = playState;

			if (mPlayState == PlayState.INIT) {
				showInitState(mHolder);
			} else if (mPlayState == PlayState.PLAYING) {
				showPlayingState(mHolder);
			} else if (mPlayState == PlayState.PAUSE) {
				showPauseState(mHolder);
			}
		}
	}

	private void showPlayingState(final VoiceViewHolder holder) {
		mPlayState = PlayState.PLAYING;

		// Reached both from clicks and from the service's PLAYING broadcast, so the listener also
		// hears onClickResume on first playback.
		holder.playPauseIb.setImageResource(R.drawable.playing);

		if (mOnVideoControlListener != null) {
			mOnVideoControlListener.onClickResume();
		}
	}

	private void showPauseState(final VoiceViewHolder holder) {

		mPlayState = PlayState.PAUSE;

		holder.playPauseIb.setImageResource(R.drawable.play_stop);
		if (mOnVideoControlListener != null) {
			mOnVideoControlListener.onClickPause();
		}
	}

	private void showInitState(final VoiceViewHolder holder) {
		// Only the seek bar and the current-time label are reset; the total label keeps its last
		// text.
		mPlayState = PlayState.INIT;

		holder.imgIv.setVisibility(View.VISIBLE);
		holder.seekBar.setProgress(0);
		holder.playPauseIb.setImageResource(R.drawable.play_stop);

		holder.curTimeTv.setText("00:00");
	}

	private void showPreparePlayState(final VoiceViewHolder holder) {
		mPlayState = PlayState.PREPARE;
	}

	private void updateViewVisibleState(View view, int visibleState) {
		if (view.getVisibility() != visibleState) {
			view.setVisibility(visibleState);
		}
	}

	/**
	 * Public pause for the host. It acts only while PLAYING and changes the view without waiting
	 * for a broadcast.
	 */
	public void pause() {
		if (mHolder != null) {
			if (mPlayState == PlayState.PLAYING) {
				sendMediaControlCommand(COMMAND_PAUSE);
				showPauseState(mHolder);
			}
		}
	}

	public PlayState getPlayState() {
		return mPlayState;
	}

	public void stop() {
		if (mHolder != null) {
			showInitState(mHolder);
		}
		// Sent even without a holder. The service releases its player and stops itself.
		sendMediaControlCommand(COMMAND_DESTROY);
	}

	private void handleUpdateState(int updateAction, Intent intent) {
		DebugTools.d("voice2 handleUpdateState state: " + updateAction);

		if (updateAction == MSG_UPDATE_STATE_INIT) {
			showInitState(mHolder);
		} else if (updateAction == MSG_UPDATE_STATE_PREPARE) {
			showPreparePlayState(mHolder);
		} else if (updateAction == MSG_UPDATE_STATE_PLAYING) {
			showPlayingState(mHolder);
		} else if (updateAction == MSG_UPDATE_STATE_PAUSE) {
			showPauseState(mHolder);
		} else if (updateAction == MSG_UPDATE_STATE_TIME) {
			// Expects position then duration in milliseconds; an array of any other shape is
			// dropped.
			int[] timeArr = intent.getIntArrayExtra(KEY_INT_ARR);
			if (timeArr != null && timeArr.length == 2) {
				handleUpdateTime(timeArr[0], timeArr[1]);
			}
		}
	}

	private void handleUpdateTime(int curTime, int totalTime) {
		mCurrentTime = curTime;
		mTotalTime = totalTime;

		if (totalTime > 0) {
			// Scales the position to the bar: with a max of 100, 30000 of 120000 ms gives 25. A
			// zero length leaves the bar where it is.
			long pos = sBar.getMax() * curTime / totalTime;
			sBar.setProgress((int) pos);
		}

		mHolder.curTimeTv.setText(getShowTimeByMs(curTime));
		// Shows the remaining time with a minus sign: 30000 of 120000 ms shows -01:30.
		mHolder.totalTimeTv.setText("-" + getShowTimeByMs(totalTime - curTime));
	}

	public void setOnMediaControlListener(OnVioceControlListener listener) {
		this.mOnVideoControlListener = listener;
	}

	private String getShowTimeByMs(int timeMs) {
		// Truncates to whole seconds: 125400 ms gives 125 s, shown as 02:05. Minutes past 99 print
		// in full, so 6000000 ms shows 100:00.
		int timeS = timeMs / 1000;
		int min = timeS / 60;
		int sec = timeS % 60;

		StringBuffer sb = new StringBuffer();
		if (min < 10) {
			sb.append("0" + min);
		} else {
			sb.append(min);
		}

		sb.append(":");

		if (sec < 10) {
			sb.append("0" + sec);
		} else {
			sb.append(sec);
		}
		return sb.toString();
	}
}
