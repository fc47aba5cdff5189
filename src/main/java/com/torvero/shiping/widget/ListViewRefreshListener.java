/*
 * Answers pull-down refresh and pull-up load-more without loading any data. Each callback creates
 * a Handler on the calling thread, which must have a Looper. After 2000 ms that Handler calls
 * refreshFinish or loadmoreFinish with 0 on the same layout.
 */
package com.torvero.shiping.widget;

import android.os.Handler;
import android.os.Message;

//正在刷新的任务
public class ListViewRefreshListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}

}
