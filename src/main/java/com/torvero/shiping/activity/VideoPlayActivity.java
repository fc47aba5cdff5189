/*
 * Plays a local video file named in the extras, starting as soon as it is prepared, with a
 * play-pause button and a seek bar scaled 0 to 1000. A runnable posted every second copies the
 * position into the bar and the time text; the user's moves of the bar seek the video on the same
 * scale. mMediaPlayer stays null until onPrepared, so both skip their work before then.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvero.shiping.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/*
 * 播放已下载的视频，extras：url 本地路径，title 标题
 */
public class VideoPlayActivity extends Activity {
	private VideoView mVideoView;
	private MediaPlayer mMediaPlayer;
	private ImageButton play;
	private SeekBar seek;
	private TextView time;
	private Handler handler = new Handler();
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// The duration guard also keeps the division below from dividing by zero.
			if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
				long now = mMediaPlayer.getCurrentPosition();
				long total = mMediaPlayer.getDuration();
				// For example, 30000 of 120000 ms gives progress 250, and the times are passed to
				// getTime as 30 and 120 seconds.
				seek.setProgress((int) (now * 1000 / total));
				time.setText(VideoPlayTestActivity.getTime((int) (now / 1000)) + "/"
						+ VideoPlayTestActivity.getTime((int) (total / 1000)));
			}
			// Reposts even while nothing plays, so the loop runs until onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_play);
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		((TextView) findViewById(R.id.jt_video_title)).setText(bundle.getString("title"));
		play = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		seek = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		time = (TextView) findViewById(R.id.time_text);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer = mp;
				mVideoView.start();
				play.setImageResource(R.drawable.mediacontroller_pause);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play.setImageResource(R.drawable.mediacontroller_play);
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					play.setImageResource(R.drawable.mediacontroller_play);
				} else {
					mVideoView.start();
					play.setImageResource(R.drawable.mediacontroller_pause);
				}
			}
		});
		seek.setMax(1000);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser filters out the runnable's own setProgress calls. Progress 500 on a
				// 120000 ms video seeks to 60000.
				if (fromUser && mMediaPlayer != null) {
					mVideoView.seekTo(mMediaPlayer.getDuration() * progress / 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mVideoView.setVideoPath(url);
		handler.postDelayed(run, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing resumes playback on return; the button shows play until it is pressed.
		mVideoView.pause();
		play.setImageResource(R.drawable.mediacontroller_play);
	}

	@Override
	protected void onDestroy() {
		// Removed first so no tick touches the player after it stops.
		handler.removeCallbacks(run);
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
