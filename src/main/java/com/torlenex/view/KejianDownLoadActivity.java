/*
 * Shows one of two fragments in R.id.main_layout, one built from VideoDownloadingFragment and one
 * from VideoDownloadedFragment. The user switches between them with two tab labels or a horizontal
 * fling, and flag tracks which one is shown. The fragments list holds the current pair at indexes
 * 0 and 1. imageButton2 and the textView label call resetFragment, which swaps the shown fragment
 * for a fresh instance built with mode 1 or 0. reset restores the original pair before each tab
 * change.
 */
package com.torlenex.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.VideoDownloadedFragment;
import com.torvero.shiping.fragment.VideoDownloadingFragment;

import java.util.ArrayList;

public class KejianDownLoadActivity extends FragmentActivity implements View.OnClickListener {
	private ImageButton imageButton1, imageButton2;
	private GestureDetector mDetector;
	private TextView textView, textView1, textView2;
	private ImageView imageView1, imageView2;
	private VideoDownloadingFragment downloadingFragment;
	private VideoDownloadedFragment downloadedFragment;
	private RelativeLayout relativeLayout;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * 1 while the fragment at index 0 is shown and 2 for index 1, so flag - 1 is the list index.
	 */
	private int flag = 1;// 标记，用来区别‘下载中’与‘已下载’fragment

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huangjie);

		// Must come before the adds below, since initViews creates the two fragment instances and
		// they are null until then.
		initViews();

		fragments.add(downloadingFragment);
		fragments.add(downloadedFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Starts on index 0, matching the initial flag of 1.
		ft.replace(R.id.main_layout, fragments.get(0));
		ft.commit();

		mDetector = new GestureDetector(this, new MyGestureListener());
	}

	/**
	 * Receives only events no view consumed. The detector's result is ignored in favour of the
	 * default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(this);
		imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		imageButton2.setOnClickListener(this);
		// Field names are shifted against the ids: textView is R.id.textView1 (the mode label),
		// while textView1 is R.id.textView2 and textView2 is R.id.textView3 (the two tabs).
		textView = (TextView) findViewById(R.id.textView1);
		textView.setOnClickListener(this);
		textView1 = (TextView) findViewById(R.id.textView2);
		textView1.setOnClickListener(this);
		textView2 = (TextView) findViewById(R.id.textView3);
		textView2.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		// Starts with the first tab's indicator visible and the second hidden, matching flag 1.
		imageView2.setVisibility(View.INVISIBLE);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative1);
		relativeLayout.setVisibility(View.GONE);

		// These first instances use mode 0, and reset always restores these two.
		downloadingFragment = new VideoDownloadingFragment(0, this, "");
		downloadedFragment = new VideoDownloadedFragment(0, "");
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment;

		switch (v.getId()) {
		case R.id.textView1:
			// The label returns the shown tab to a fresh mode 0 fragment; imageButton2 below does
			// the same with mode 1.
			resetFragment(0, flag - 1);
			break;
		case R.id.imageButton1:
			finish();
			break;
		case R.id.imageButton2:
			resetFragment(1, flag - 1);
			break;

		case R.id.textView2:
			// reset runs even when this tab is already shown. Only an actual change replaces the
			// fragment and swaps the colours: the selected label turns #444444 with its indicator
			// visible, and the other turns #999999 with its indicator hidden.
			reset();
			if (flag != 1) {
				textView1.setTextColor(Color.parseColor("#444444"));
				imageView1.setVisibility(View.VISIBLE);
				textView2.setTextColor(Color.parseColor("#999999"));
				imageView2.setVisibility(View.INVISIBLE);
				flag = 1;
				fragment = fragments.get(0);
				ft.replace(R.id.main_layout, fragment);
				ft.commit();
			}
			break;
		case R.id.textView3:
			reset();
			if (flag != 2) {
				textView1.setTextColor(Color.parseColor("#999999"));
				imageView1.setVisibility(View.INVISIBLE);
				textView2.setTextColor(Color.parseColor("#444444"));
				imageView2.setVisibility(View.VISIBLE);
				flag = 2;
				fragment = fragments.get(1);
				ft.replace(R.id.main_layout, fragment);
				ft.commit();
			}
			break;
		}

	}

	/**
	 * 手势监听器
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Positive x means a rightward swipe. For example, down at 500 and up at 250 gives
			// -250, which moves from flag 1 to flag 2. A right swipe while on flag 1, or any move
			// of 200 px or less, does nothing and the transaction is never committed.
			float x = e2.getX() - e1.getX();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			if (x > 200 && flag == 2) {
				reset();
				ft.replace(R.id.main_layout, fragments.get(0));
				ft.commit();
				flag = 1;
				textView1.setTextColor(Color.parseColor("#444444"));
				imageView1.setVisibility(View.VISIBLE);
				textView2.setTextColor(Color.parseColor("#999999"));
				imageView2.setVisibility(View.INVISIBLE);
			}

			if (x < -200 && flag == 1) {
				reset();
				ft.replace(R.id.main_layout, fragments.get(1));
				ft.commit();
				flag = 2;
				textView1.setTextColor(Color.parseColor("#999999"));
				imageView1.setVisibility(View.INVISIBLE);
				textView2.setTextColor(Color.parseColor("#444444"));
				imageView2.setVisibility(View.VISIBLE);
			}

			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector before dispatch, so flings register even over the
		// fragment's own views.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * mode is passed to the new fragment, while position picks which tab gets that fresh
	 * instance.
	 */
	public void resetFragment(int mode, int position) {
		// position is flag - 1 from onClick. Example: on the second tab, imageButton2 calls
		// resetFragment(1, 1). Index 1 becomes a new VideoDownloadedFragment(1, ""), and index 0
		// keeps downloadingFragment. The new instance lives only in the list, so the next reset
		// drops it.
		fragments.clear();
		if (position == 0) {
			VideoDownloadingFragment fragment = new VideoDownloadingFragment(mode, this, "");
			fragments.add(fragment);
			fragments.add(downloadedFragment);
		} else {
			VideoDownloadedFragment fragment = new VideoDownloadedFragment(mode, "");
			fragments.add(downloadingFragment);
			fragments.add(fragment);
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_layout, fragments.get(position));
		ft.commit();
		// Mode 1 hides imageButton2 and sets textView to "取消"; any other mode shows the button
		// again and clears the label.
		if (mode == 1) {
			imageButton2.setVisibility(View.GONE);
			textView.setText("取消");
		} else {
			imageButton2.setVisibility(View.VISIBLE);
			textView.setText("");
		}

	}
	
	/**
	 * Restores the list to the two instances from initViews and resets the header to its mode 0
	 * look, without changing which fragment is displayed.
	 */
	public void reset() {
		fragments.clear();
		fragments.add(downloadingFragment);
		fragments.add(downloadedFragment);
		imageButton2.setVisibility(View.VISIBLE);
		textView.setText("");
	}
}
