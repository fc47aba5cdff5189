package com.torvero.shiping.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部、内容（实现Pullable的第一个子View）、底部
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int DONE = 3;

	private OnRefreshListener mListener;
	private TextView headView;
	private TextView loadmoreView;
	private View pullableView;
	private int state = INIT;
	/** 内容下移的距离，负数表示上移 */
	private float pullY = 0;
	private float lastY;
	private boolean pulling = false;
	private Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pullableView = getChildAt(0);
		int height = (int) (60 * getResources().getDisplayMetrics().density);
		headView = newTipView("下拉刷新");
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		loadmoreView = newTipView("上拉加载更多");
		addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	private TextView newTipView(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (pullableView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int width = r - l;
		int top = (int) pullY;
		int contentHeight = pullableView.getMeasuredHeight();
		headView.layout(0, top - headView.getMeasuredHeight(), width, top);
		pullableView.layout(0, top, width, top + contentHeight);
		loadmoreView.layout(0, top + contentHeight, width,
				top + contentHeight + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pullableView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (state != INIT) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			if (pullY >= 0 && (pullY > 0 || (dy > 0 && pullable.canPullDown()))) {
				pullY = Math.max(0, pullY + dy / 2);
				headView.setText(pullY > headView.getHeight() ? "释放立即刷新" : "下拉刷新");
			} else if (pullY <= 0 && (pullY < 0 || (dy < 0 && pullable.canPullUp()))) {
				pullY = Math.min(0, pullY + dy / 2);
				loadmoreView.setText(-pullY > loadmoreView.getHeight() ? "释放立即加载" : "上拉加载更多");
			} else {
				break;
			}
			if (!pulling) {
				// 开始拖动，取消子View的触摸
				pulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				break;
			}
			pulling = false;
			if (state == INIT && pullY > headView.getHeight()) {
				state = REFRESHING;
				pullY = headView.getHeight();
				headView.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == INIT && -pullY > loadmoreView.getHeight()) {
				state = LOADING;
				pullY = -loadmoreView.getHeight();
				loadmoreView.setText("正在加载...");
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT) {
				pullY = 0;
			}
			requestLayout();
			return true;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 刷新结束，result为SUCCEED或FAIL
	 */
	public void refreshFinish(int result) {
		headView.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/**
	 * 加载结束，result为SUCCEED或FAIL
	 */
	public void loadmoreFinish(int result) {
		loadmoreView.setText(result == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		state = DONE;
		// 显示结果一秒后收回
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				pullY = 0;
				headView.setText("下拉刷新");
				loadmoreView.setText("上拉加载更多");
				requestLayout();
			}
		}, 1000);
	}

	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
