/*
 * Stand-in for the Vitamio player library, which no registry serves: a SurfaceView that plays a
 * path with its own io.vov.vitamio.MediaPlayer (itself handing on to Android's MediaPlayer). The
 * prepared and completion listeners receive that same MediaPlayer, so speed, seek and position
 * act on what plays. Playing does not wait for the surface; the picture is shown once it exists.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView {

	private MediaPlayer mMediaPlayer;
	private String mPath;
	private boolean mPrepared = false;
	private boolean mStopped = false;
	/** start() before the player is prepared plays as soon as it is. */
	private boolean mStartWhenPrepared = false;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * There is no onMeasure here, so the view takes its layout size and the picture stretches to
	 * fill it. Vitamio's VideoView instead sizes itself to the video's aspect ratio.
	 */
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMediaPlayer = new MediaPlayer(context);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mMediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mMediaPlayer.setDisplay(null);
			}
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/**
	 * Opens the path (a file or a URL) and prepares it in the background. A path the player
	 * refuses is logged and nothing plays.
	 */
	public void setVideoPath(String path) {
		mPath = path;
		mPrepared = false;
		mStopped = false;
		mStartWhenPrepared = false;
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			Log.w("VideoView", "cannot open " + path + ": " + e);
		}
	}

	public void start() {
		if (mPrepared) {
			mStartWhenPrepared = false;
			mMediaPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		mMediaPlayer.pause();
	}

	/**
	 * Opens the path again after stopPlayback; otherwise there is nothing to resume.
	 */
	public void resume() {
		if (mStopped && mPath != null) {
			setVideoPath(mPath);
		}
	}

	public void stopPlayback() {
		mPrepared = false;
		mStopped = true;
		mStartWhenPrepared = false;
		mMediaPlayer.reset();
	}

	public void seekTo(long msec) {
		mMediaPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}
}
