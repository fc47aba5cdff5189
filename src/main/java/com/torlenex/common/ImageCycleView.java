/*
 * Shows a swipeable banner of ImageViews with a row of dots at the bottom and, once started,
 * advances one page every CYCLE_DELAY milliseconds. setImageResources builds the image and dot
 * views and a new adapter over them; the caller's listener loads each image and receives its
 * clicks. The cycle task moves the pager, and the page-change listener then recolours the dots
 * and, while mCycling is set, schedules the next move, so each advance comes from the one before.
 * startImageCycle and pushImageCycle switch that loop on and off.
 */
package com.torlenex.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 自动轮播的banner：ViewPager加底部圆点指示
 */
public class ImageCycleView extends FrameLayout {

	/** 轮播间隔（毫秒） */
	private static final int CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mDotGroup;
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	private ArrayList<View> mDots = new ArrayList<View>();
	private boolean mCycling = false;
	private Handler mHandler = new Handler();

	/**
	 * Does not repost itself; onPageSelected schedules the next run. With 3 images on page 2, (2 +
	 * 1) % 3 moves to page 0; with one image nothing moves, so the loop ends.
	 */
	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
			}
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mDotGroup = new LinearLayout(context);
		mDotGroup.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		mDotGroup.setPadding(pad, pad, pad, pad);
		addView(mDotGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
				// 手动翻页后重新计时
				if (mCycling) {
					// Also runs for the task's own moves, which is what keeps the cycle going; a
					// manual swipe restarts the full delay.
					mHandler.removeCallbacks(mCycleTask);
					mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
				}
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置banner数据，列表为null或空时不显示任何图片
	 */
	public void setImageResources(final ArrayList<ADInfo> infoList, final ImageCycleViewListener listener) {
		// Earlier images and dots are dropped first, so each call replaces the banner. A null
		// listener leaves the images blank and makes clicks do nothing.
		mImageViews.clear();
		mDots.clear();
		mDotGroup.removeAllViews();
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				final ADInfo info = infoList.get(i);
				// Copied into a final so each click reports its own index.
				final int position = i;
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onImageClick(info, position, v);
						}
					}
				});
				// Loading starts for every image now, not when the pager first shows it.
				if (listener != null) {
					listener.displayImage(info.getUrl(), imageView);
				}
				mImageViews.add(imageView);

				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
				lp.leftMargin = dp(3);
				lp.rightMargin = dp(3);
				mDotGroup.addView(dot, lp);
				mDots.add(dot);
			}
		}
		// 只有一张图时不显示圆点
		mDotGroup.setVisibility(mDots.size() > 1 ? View.VISIBLE : View.GONE);
		// A new adapter on each call makes the pager rebuild its pages from the new list.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the prebuilt ImageView itself, so each page view exists once and must be
				// removed in destroyItem before it is added again.
				ImageView imageView = mImageViews.get(position);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		selectDot(0);
	}

	private void selectDot(int position) {
		// Builds a fresh oval for each dot; white marks the selected page, and an index outside
		// the list leaves every dot dim.
		for (int i = 0; i < mDots.size(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
			mDots.get(i).setBackground(shape);
		}
	}

	/**
	 * 开始自动轮播
	 */
	public void startImageCycle() {
		mCycling = true;
		// Removing any pending task first keeps repeated calls from scheduling two advances.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/**
	 * 停止自动轮播
	 */
	public void pushImageCycle() {
		mCycling = false;
		mHandler.removeCallbacks(mCycleTask);
	}

	public interface ImageCycleViewListener {

		void onImageClick(ADInfo info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
