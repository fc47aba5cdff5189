/*
 * Plays audio in a background Service that is driven entirely by startService intents. Each intent
 * carries a command code from MediaServiceController and, for play, a url. One MediaPlayer is
 * created lazily and is released on the destroy command, after which the service stops itself.
 * While playing, a Handler message repeats every second to broadcast the position and duration,
 * and onPrepared and onCompletion broadcast state changes; MediaServiceController reads these
 * broadcasts to update its views. Seek commands stop that timer at the start of a drag and restart
 * it when the drag ends.
 */
package com.torvero.sound;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaPlayService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Null until the first play or seek command, and null again after destroy.
	 */
	public MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so clients reach the service only through startService intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugTools.d("voice2 service oncreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DebugTools.d("voice2 service onStart intent null: " + (intent == null));
		if (intent != null) {
			// A missing command defaults to 0, which matches no branch, so such an intent only
			// reaches the url check below.
			int command = intent.getIntExtra(
					MediaServiceController.KEY_MEDIA_CONTROL_COMMAND, 0);
			handleMediaControlAction(command, intent);

			// media play
			String url = intent.getStringExtra(MediaServiceController.KEY_URL);
			// Intents without KEY_URL, such as pause, resume or seek, pass an empty url here,
			// which is ignored. A play command has played its url already.
			if (command != MediaServiceController.COMMAND_PLAY) {
				handleClickPlay(url);
			}
		}
	}

	private void handleMediaControlAction(int command, Intent intent) {

		DebugTools
				.d("comment2 handleMediaControlAction command: " + command);

		if (command == MediaServiceController.COMMAND_PLAY) {
			String url = intent.getStringExtra(MediaServiceController.KEY_URL);
			DebugTools.d("comment2 handleMediaControlAction url: "
					+ url);
			handleClickPlay(url);
		} else if (command == MediaServiceController.COMMAND_RESUME) {
			handleClickResume();
		} else if (command == MediaServiceController.COMMAND_PAUSE) {
			handleClickPause();
		} else if (command == MediaServiceController.COMMAND_SEEK_TO) {
			boolean isDragged = intent.getBooleanExtra(
					MediaServiceController.KEY_BOOLEAN, false);
			float rate = intent.getFloatExtra(MediaServiceController.KEY_FLOAT,
					0.0f);

			if (mPlayer == null) {
				createMediaPlayer();
			}

			// The rate is a fraction of the whole track: a rate of 0.4 on a 200000 ms track seeks
			// to 80000 ms.
			int progress = (int) (mPlayer.getDuration() * rate);
			handleSeekTo(progress, isDragged);
		} else if (command == MediaServiceController.COMMAND_START_SEEK) {
			// Stops the per-second time broadcasts so they don't reset the controller's seek bar
			// during a drag.
			removeUpdateTimeMsg();
		} else if (command == MediaServiceController.COMMAND_DESTROY) {
			stopAndDestroy();
		}
	}

	private void handleSeekTo(int progress, boolean isDragged) {
		mPlayer.seekTo(progress);
		// dragging stopped the time updates, so restart them
		if (isDragged) {
			sendUpdateTimeMsg();
		}
	}

	private void createMediaPlayer() {
		// Reuses an existing player. A failure is logged and leaves mPlayer null, which playUrl
		// meets as a caught NullPointerException.
		if (mPlayer == null) {
			try {
				mPlayer = new MediaPlayer();
				// This service is registered as the listener, so preparation and completion come
				// back to onPrepared and onCompletion.
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnCompletionListener(this);
			} catch (Exception e) {
				Log.e("mPlayer", "error", e);
			}
		}
	}

	private void handleClickPlay(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = url.trim();
			createMediaPlayer();
			playUrl(url);
		}
	}

	private void handleClickPause() {
		// No player before the first play or after destroy.
		if (mPlayer != null) {
			mPlayer.pause();
		}

		// The timer is cleared even when there is no player, so no time broadcast follows a pause.
		removeUpdateTimeMsg();
	}

	private void handleClickResume() {
		// The first tick arrives a second later and checks isPlaying, so queuing it before start
		// still finds the player running.
		sendUpdateTimeMsg();
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	private void sendMediaStateUpdateBroadcast(int command) {
		Intent intent = new Intent(
				MediaServiceController.BRODCAST_ACTION_MEDIA_CONTROL);
		intent.putExtra(MediaServiceController.KEY_MSG_UPDATE_MEDIA_STATE,
				command);
		sendBroadcast(intent);
	}

	private void sendUpdateMediaTimeBroadcast(int curTime, int totalTime) {
		// Times travel as a two-element array, position then duration in milliseconds, and the
		// controller accepts only length 2.
		int[] arr = new int[] { curTime, totalTime };
		Intent intent = new Intent(
				MediaServiceController.BRODCAST_ACTION_MEDIA_CONTROL);
		intent.putExtra(MediaServiceController.KEY_MSG_UPDATE_MEDIA_STATE,
				MediaServiceController.MSG_UPDATE_STATE_TIME);
		intent.putExtra(MediaServiceController.KEY_INT_ARR, arr);
		sendBroadcast(intent);
	}

	/**
	 * Handler message code for the repeating time broadcast, used only inside this service's
	 * handler.
	 */
	private static final int MSG_UPDATE_TIME = 101;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_UPDATE_TIME:
				// A paused or stopped player ends the loop with no broadcast and no new message,
				// until resume or onPrepared queues one again.
				if (mPlayer != null && mPlayer.isPlaying()) {
					int position = mPlayer.getCurrentPosition();
					int duration = mPlayer.getDuration();

					sendUpdateMediaTimeBroadcast(position, duration);

					// The loop reschedules only before the end, so it stops once the position
					// reaches the duration.
					if (position < duration) {
						sendUpdateTimeMsg();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void sendUpdateTimeMsg() {
		if (mHandler != null) {
			// One tick per second. mHandler is null after destroy, so no tick can be queued then.
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
		}
	}

	private void removeUpdateTimeMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_UPDATE_TIME);
		}
	}

	public void playUrl(String videoUrl) {
		try {

			// 如果本地有，那就播放本地的
			videoUrl = getLocalOrOnlineUrl(videoUrl);

			// reset returns a reused player to its idle state so a new source can be set. prepare
			// is synchronous, so onStart waits here until the source is ready.
			mPlayer.reset();
			mPlayer.setDataSource(videoUrl);
			mPlayer.prepare();// 缓冲
			mPlayer.start();// 开始播放

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private String getLocalOrOnlineUrl(String videoUrl) {
		String path = CommonTools.getMediaSavePathByUrl(videoUrl);
		File file = new File(path);
		boolean isExist = (file != null && file.exists());
		DebugTools.d("file3 voice2 service playUrl url: " + videoUrl
				+ " path: " + path + " isExist: " + isExist);

		if (isExist) {
			videoUrl = path;
		}
		return videoUrl;
	}

	private void stopAndDestroy() {
		DebugTools.d("voice2 service stopAndDestroy");
		// Stop and release come before the reference is dropped, so the player's resources are
		// freed.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		removeUpdateTimeMsg();
		// With the handler gone, this instance can no longer queue any time tick.
		mHandler = null;
		stopSelf();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The time updates and the PLAYING broadcast start only from this callback, not from
		// playUrl.
		mp.start();

		DebugTools.d("voice2 voice onPrepared");

		sendUpdateTimeMsg();
		sendMediaStateUpdateBroadcast(MediaServiceController.MSG_UPDATE_STATE_PLAYING);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DebugTools.d("media2 voice onCompletion");
		// INIT resets the controller's view to its start state, and removing the timer means no
		// position broadcast follows.
		sendMediaStateUpdateBroadcast(MediaServiceController.MSG_UPDATE_STATE_INIT);

		if (mHandler != null) {
			mHandler.removeMessages(MSG_UPDATE_TIME);
		}
	}
}
