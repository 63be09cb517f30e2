/*
 * Tab strip for a ViewPager, in which setViewPager must come first: it builds one equal-width
 * TextView per adapter page title and makes the strip the pager's listener. Page events then move
 * the painted underline, recolor the selected tab, center it by scrolling, and are passed on to
 * the listener set with setOnPageChangeListener.
 */
package com.gxz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small replacement for the com.gxz PagerSlidingTabStrip library, written for this project: a tab
 * strip over a ViewPager with one tab per page title of the adapter. A click shows that page, and
 * the line under the selected tab follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int TEXT_COLOR = 0xFF666666, SELECTED_COLOR = 0xFF2B87D8;
	private final LinearLayout tabs;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int position;
	private float offset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		paint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(pad, 0, pad, 0);
			final int index = i;
			tab.setOnClickListener(v -> pager.setCurrentItem(index));
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		position = pager.getCurrentItem();
		offset = 0;
		updateTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void updateTabs() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(i == pager.getCurrentItem() ? SELECTED_COLOR : TEXT_COLOR);
			tab.setSelected(i == pager.getCurrentItem());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabs.getChildCount() == 0) {
			return;
		}
		View tab = tabs.getChildAt(Math.min(position, tabs.getChildCount() - 1));
		float left = tab.getLeft(), right = tab.getRight();
		if (offset > 0 && position + 1 < tabs.getChildCount()) {
			View next = tabs.getChildAt(position + 1);
			left += offset * (next.getLeft() - left);
			right += offset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position;
		offset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		updateTabs();
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			position = pager.getCurrentItem();
			offset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
