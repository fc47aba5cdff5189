/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, and reports both through
 * listener callbacks. Touch moves at the top of the list grow the header's top padding; releasing
 * past a threshold, or tapping the header, calls onRefresh. Reaching the footer while scrolling is
 * idle, or tapping it, calls onLoad, but only after setResultSize has reported a full page. The
 * isRefreshing and isLoading flags block every new request until the owner calls onRefreshComplete
 * or onLoadComplete, so each callback must be answered by one of them.
 */
package com.torlenex.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和"加载更多"底部的ListView
 */
public class AutoListView extends ListView {

	/** 每页的条数，少于此数表示没有更多数据 */
	private static final int PAGE_SIZE = 10;

	private TextView header;
	private LinearLayout footer;
	private TextView footerText;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private boolean isRefreshing = false;
	private boolean isLoading = false;
	private boolean hasMore = false;
	/**
	 * Pixel size of 10 dp, used as the header and footer padding and, times five, as the pull
	 * threshold.
	 */
	private int basePadding;
	/**
	 * Y of the gesture's start while the list is at its top, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	private boolean readyToRefresh = false;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		basePadding = (int) (10 * context.getResources().getDisplayMetrics().density);

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.parseColor("#666666"));
		header.setPadding(0, basePadding, 0, basePadding);
		header.setText("下拉刷新");
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		// Added with isSelectable false, so the header does not act as a selectable list row.
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.parseColor("#666666"));
		footerText.setPadding(0, basePadding, 0, basePadding);
		footerText.setText("加载更多");
		// Stays hidden, leaving the footer empty, until setResultSize reports a full page.
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		// 滚动到底部时加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so this holds when the footer row is on
				// screen as scrolling stops; startLoad still ignores it unless hasMore is set.
				if (scrollState == SCROLL_STATE_IDLE
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoad();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	private void startRefresh() {
		// A refresh never starts over a running load or refresh, or when no listener is set.
		if (isRefreshing || isLoading || onRefreshListener == null) {
			return;
		}
		isRefreshing = true;
		header.setText("正在刷新...");
		header.setPadding(0, basePadding, 0, basePadding);
		onRefreshListener.onRefresh();
	}

	private void startLoad() {
		// Ignored until setResultSize has reported a full page, and while a load or refresh is
		// running.
		if (!hasMore || isLoading || isRefreshing || onLoadListener == null) {
			return;
		}
		isLoading = true;
		footerText.setText("正在加载...");
		onLoadListener.onLoad();
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		header.setText("下拉刷新");
		header.setPadding(0, basePadding, 0, basePadding);
	}

	public void onLoadComplete() {
		// Only clears the flag; the footer keeps saying 正在加载... until setResultSize sets its text
		// again, so call both after a load.
		isLoading = false;
	}

	/**
	 * 根据本次加载的条数显示或隐藏"加载更多"
	 */
	public void setResultSize(int resultSize) {
		// For example, 10 or more rows allow another load, while 7 rows hide the footer text and
		// make startLoad return early.
		hasMore = resultSize >= PAGE_SIZE;
		if (hasMore) {
			footerText.setText("加载更多");
			footerText.setVisibility(View.VISIBLE);
		} else {
			footerText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts away from the top leaves startY at -1; the MOVE case picks it
			// up once the list reaches the top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			readyToRefresh = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing) {
				break;
			}
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Dividing by 3 makes the header grow a third as fast as the finger moves. With
				// density 2, basePadding is 20, so readyToRefresh needs pull over 100, that is at
				// least 303 pixels of finger travel.
				int pull = (int) ((ev.getY() - startY) / 3);
				if (pull > 0 && getFirstVisiblePosition() == 0) {
					header.setPadding(0, basePadding + pull, 0, basePadding);
					readyToRefresh = pull > basePadding * 5;
					header.setText(readyToRefresh ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Header padding and text reset on release, but a cancelled gesture never starts a
			// refresh; during a refresh they are left for onRefreshComplete to reset.
			startY = -1;
			if (!isRefreshing) {
				header.setPadding(0, basePadding, 0, basePadding);
				header.setText("下拉刷新");
				if (readyToRefresh && ev.getAction() == MotionEvent.ACTION_UP) {
					readyToRefresh = false;
					startRefresh();
				}
			}
			readyToRefresh = false;
			break;
		default:
			break;
		}
		// Always passed on, so normal scrolling and clicks still work during a pull.
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
