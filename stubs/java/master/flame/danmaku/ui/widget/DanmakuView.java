/*
 * Stand-in for the DanmakuFlameMaster comment renderer, which no registry serves: a plain View
 * that keeps the comments and draws the text of those on screen. Its clock starts at 0 on start()
 * and runs in real time (SystemClock.uptimeMillis) until pause(); a comment is on screen from its
 * time for 4 s times the context's scroll speed factor, scrolling right to left (or centred for
 * TYPE_FIX_TOP), on line (index mod lines). The callback's prepared() is posted to the main looper
 * by prepare(); its other methods are not called. Comment clicks are not detected, so the click
 * listener is kept but never called.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

	/** How long a comment stays on screen at scroll speed factor 1, in ms. */
	private static final long DURATION = 4000;
	/** Redraw interval while comments are moving, in ms. */
	private static final long FRAME = 40;
	/** Lines used when the context sets no maximum. */
	private static final int LINES = 5;

	private final ArrayList<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawHandler.Callback mCallback;
	private OnDanmakuClickListener mClickListener;
	private DanmakuContext mConfig;
	private boolean mPrepared = false;
	private boolean mStarted = false;
	private boolean mPaused = false;
	private boolean mShown = true;
	/** Uptime at which the clock read 0. */
	private long mStartTime;
	/** The clock's reading while paused. */
	private long mPausedTime;

	private final IDisplayer mDisplayer = new IDisplayer() {
		@Override
		public float getDensity() {
			return getResources().getDisplayMetrics().density;
		}
	};

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * Replaces the comments with the parser's and stops the clock until start().
	 */
	@Override
	public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
		mConfig = config;
		parser.setDisplayer(mDisplayer);
		// Parsing runs here on the caller's thread, while DanmakuFlameMaster parses on its draw
		// thread before it calls prepared().
		Danmakus danmakus = parser.getDanmakus();
		mItems.clear();
		for (int i = 0; i < danmakus.size(); i++) {
			mItems.add(danmakus.get(i));
		}
		mPrepared = true;
		mStarted = false;
		mPaused = false;
		invalidate();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mPrepared && mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	@Override
	public boolean isPrepared() {
		return mPrepared;
	}

	/**
	 * Drawing is plain, so there is no cache to turn on or off.
	 */
	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	@Override
	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mStarted = true;
		mPaused = false;
		invalidate();
	}

	@Override
	public void pause() {
		if (mStarted && !mPaused) {
			mPausedTime = getCurrentTime();
			mPaused = true;
		}
	}

	@Override
	public void resume() {
		if (mPaused) {
			mStartTime = SystemClock.uptimeMillis() - mPausedTime;
			mPaused = false;
			invalidate();
		}
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void release() {
		mItems.clear();
		mPrepared = false;
		mStarted = false;
		mPaused = false;
		mCallback = null;
		invalidate();
	}

	@Override
	public void show() {
		mShown = true;
		invalidate();
	}

	@Override
	public void hide() {
		mShown = false;
		invalidate();
	}

	/**
	 * The clock in ms: 0 before start(), frozen while paused.
	 */
	@Override
	public long getCurrentTime() {
		if (!mStarted) {
			return 0;
		}
		if (mPaused) {
			return mPausedTime;
		}
		return SystemClock.uptimeMillis() - mStartTime;
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		mItems.add(item);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShown || !mStarted) {
			return;
		}
		long now = getCurrentTime();
		long duration = (long) (DURATION * (mConfig != null ? mConfig.scrollSpeedFactor : 1));
		float scale = mConfig != null ? mConfig.scaleTextSize : 1;
		int lines = mConfig != null && mConfig.maximumLines > 0 ? mConfig.maximumLines : LINES;
		int width = getWidth();
		boolean moving = false;
		long next = -1;
		for (int i = 0; i < mItems.size(); i++) {
			BaseDanmaku item = mItems.get(i);
			if (item.time > now) {
				next = next < 0 ? item.time : Math.min(next, item.time);
				continue;
			}
			if (item.time + duration <= now || item.text == null) {
				continue;
			}
			mPaint.setTextSize(item.textSize * scale);
			mPaint.setColor(item.textColor);
			float textWidth = mPaint.measureText(item.text);
			float x;
			if (item.type == BaseDanmaku.TYPE_FIX_TOP) {
				x = (width - textWidth) / 2;
			} else {
				x = width - (now - item.time) * (width + textWidth) / duration;
			}
			float lineHeight = mPaint.getFontSpacing() + 2 * item.padding;
			float y = (i % lines + 1) * lineHeight - item.padding;
			canvas.drawText(item.text, x, y, mPaint);
			moving = true;
		}
		if (!mPaused) {
			if (moving) {
				postInvalidateDelayed(FRAME);
			} else if (next >= 0) {
				postInvalidateDelayed(next - now);
			}
		}
	}
}
