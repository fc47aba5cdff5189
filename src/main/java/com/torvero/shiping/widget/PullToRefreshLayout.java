/*
 * Extends RelativeLayout without changing layout or drawing, so children are placed exactly as in
 * a RelativeLayout. Both finish methods accept a result code and return at once.
 */
package com.torvero.shiping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载的容器。No layout or code creates one; it holds only what
 * ListViewRefreshListener calls. It shows no refresh state, so finishing has nothing to undo.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshFinish(int result) {
	}

	public void loadmoreFinish(int result) {
	}

	/**
	 * Each callback receives the layout itself, so a listener can call refreshFinish or
	 * loadmoreFinish on it when done.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
