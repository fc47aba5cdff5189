/*
 * A horizontal strip of text tabs that follows a ViewPager. setViewPager registers the strip as a
 * page-change listener and builds one equal-width TextView per page. Tab clicks move the pager,
 * and page selections recolor the tabs and scroll the chosen one toward the middle. mSelectedIndex
 * is shared by rebuilding, setCurrentItem and onPageSelected. Every pager event is forwarded to
 * the listener given through setOnPageChangeListener. setViewPager must run before setCurrentItem
 * or notifyDataSetChanged, since both use the pager.
 */
package com.torvero.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签指示器：每页一个标签，标题取自适配器的getPageTitle
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	/**
	 * The scroll view's only child. It holds the tabs in page order, so a child's index equals its
	 * page index.
	 */
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedIndex;

	public TabPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets a few tabs stretch across the full width, since each tab has
		// weight 1.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Setting the same pager again is ignored, so the listener is not added twice.
		if (mViewPager == view) {
			return;
		}
		// The old pager stops sending events here before the new one is hooked up.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Order matters: the tabs must exist before setCurrentItem colors them.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedIndex = item;
		// When the page changes, the pager also calls onPageSelected, which runs selectTab again;
		// both paths leave the same state.
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// Converts 10dp to pixels. At density 2.0 this gives 20px vertical and 40px horizontal
		// padding.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A null title shows as an empty tab, so the tab count still matches the page count.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(padding * 2, padding, padding * 2, padding);
			// Copied into a final local so each click listener keeps its own page index.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 shares the width equally among the tabs.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Clamps to the new page range. Index 5 with 3 pages becomes 2; with 0 pages it becomes
		// -1, and the max below raises that to 0.
		if (mSelectedIndex >= adapter.getCount()) {
			mSelectedIndex = adapter.getCount() - 1;
		}
		mSelectedIndex = Math.max(mSelectedIndex, 0);
		setCurrentItem(mSelectedIndex);
		requestLayout();
	}

	private void selectTab(int item) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? COLOR_SELECTED : COLOR_NORMAL);
			if (i == item) {
				// Centers the tab. In a 1080px strip, a 200px tab at left 900 targets 900 - 440 =
				// 460. Before layout the widths are 0, so the target is just the tab's left.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Forwarded unchanged; this view does nothing of its own while the page scrolls.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps mSelectedIndex in step with swipes, so a later rebuild restores the swiped-to
		// page.
		mSelectedIndex = position;
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
