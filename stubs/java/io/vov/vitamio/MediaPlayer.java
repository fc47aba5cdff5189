/*
 * Stand-in for the Vitamio player library, which no registry serves: a MediaPlayer with the
 * members the app calls, handing everything on to Android's own android.media.MediaPlayer.
 * Before it is prepared (or after a reset) it reports 0 for times and sizes and is not playing,
 * as Android's player does in those states.
 */
package io.vov.vitamio;

import android.content.Context;
import android.media.PlaybackParams;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	private android.media.MediaPlayer mPlayer;
	private boolean mPrepared = false;
	private float mSpeed = 1.0f;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;

	public MediaPlayer(Context ctx) {
		mPlayer = new android.media.MediaPlayer();
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MediaPlayer.this);
				}
			}
		});
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void setDisplay(SurfaceHolder holder) {
		mPlayer.setDisplay(holder);
	}

	/**
	 * Back to the idle state, ready for another data source, at normal speed.
	 */
	public void reset() {
		mPrepared = false;
		mSpeed = 1.0f;
		mPlayer.reset();
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
			if (mSpeed != 1.0f) {
				applySpeed();
			}
		}
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public long getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(long msec) {
		if (mPrepared) {
			mPlayer.seekTo((int) msec);
		}
	}

	public int getVideoWidth() {
		return mPrepared ? mPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mPrepared ? mPlayer.getVideoHeight() : 0;
	}

	/**
	 * Applied at once while playing, otherwise kept and applied by the next start (on Android a
	 * speed set on a paused player would start it).
	 */
	public void setPlaybackSpeed(float speed) {
		mSpeed = speed;
		if (isPlaying()) {
			applySpeed();
		}
	}

	private void applySpeed() {
		try {
			mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
		} catch (RuntimeException e) {
			// A player that cannot change speed keeps playing at its own; the value is kept.
			Log.w("MediaPlayer", "setPlaybackSpeed " + mSpeed + ": " + e);
		}
	}
}
