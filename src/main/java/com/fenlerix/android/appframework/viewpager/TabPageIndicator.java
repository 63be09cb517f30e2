/*
 * Shows a scrolling strip of TextView tabs, one per page of a ViewPager. setViewPager registers
 * this indicator as the pager's page listener and builds the tabs. notifyDataSetChanged rebuilds
 * them from the adapter and needs mViewPager to be set already. Padding, width, font size and icon
 * position only take effect at the next rebuild, so these setters must come before setViewPager or
 * be followed by notifyDataSetChanged. Colors and the selected background are applied by every
 * setSelectedTabIndex.
 */
package com.fenlerix.android.appframework.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.appframework.utils.DensityUtil;

/**
 * Tab strip over a ViewPager: one tab per page (adapter title, and icon when the adapter is an
 * IconPagerAdapter). A click shows that page; the selected tab follows the pager, and page events
 * are passed on to the listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements OnPageChangeListener {
	/**
	 * Holds the tabs, so tab index i is child i, and setSelectedTabIndex and onPageSelected rely
	 * on that.
	 */
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	private int mTextColor, mSelectedTextColor;
	/**
	 * -1 selects the defaults computed in notifyDataSetChanged: 10dp on the sides and 8dp at the
	 * top and bottom.
	 */
	private int mTabPadding = -1, mPaddingTop = -1, mPaddingBottom = -1;
	private int mTabWidth;
	private float mFontSize;
	private int mSelectedResource;
	private TabPageControl.TabIconPosition mIconPosition = TabPageControl.TabIconPosition.TOP;

	public TabPageIndicator(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabTextColor(int textColor, int selectedTextColor) {
		mTextColor = textColor;
		mSelectedTextColor = selectedTextColor;
	}

	/** Left and right padding of each tab; below 0 keeps the default. */
	public void setTabPadding(int padding) {
		mTabPadding = padding;
	}

	public void setPaddingTop(int paddingTop) {
		mPaddingTop = paddingTop;
	}

	public void setPaddingBottom(int paddingBottom) {
		mPaddingBottom = paddingBottom;
	}

	/** Fixed tab width in pixels; 0 lets the tabs share the strip. */
	public void setTabWidth(int width) {
		mTabWidth = width;
	}

	public void setFontSize(float fontSize) {
		mFontSize = fontSize;
	}

	public void setTabItemSelectedResource(int resId) {
		mSelectedResource = resId;
	}

	public void setTabIconPosition(TabPageControl.TabIconPosition position) {
		if (position != null) {
			mIconPosition = position;
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener the pager had. Callers receive page events through
		// setOnPageChangeListener on this class instead.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setSelectedTabIndex(int index) {
		mSelectedTabIndex = index;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
			// Unselected tabs have their background cleared to 0. The selected tab gets the
			// resource only if one was set.
			tab.setBackgroundResource(selected && mSelectedResource > 0 ? mSelectedResource : 0);
			if (selected) {
				final View t = tab;
				// Posted so that it runs after layout has set the tab's position, and it centers
				// the tab. Example: strip width 400, tab left 500, width 100 gives a scroll to 500
				// - 150 = 350.
				post(() -> smoothScrollTo(t.getLeft() - (getWidth() - t.getWidth()) / 2, 0));
			}
		}
	}

	/** Builds the tabs again from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// An adapter that is absent leaves the strip empty.
		int count = adapter == null ? 0 : adapter.getCount();
		int side = mTabPadding >= 0 ? mTabPadding : DensityUtil.dip2px(getContext(), 10);
		int top = mPaddingTop >= 0 ? mPaddingTop : DensityUtil.dip2px(getContext(), 8);
		int bottom = mPaddingBottom >= 0 ? mPaddingBottom : DensityUtil.dip2px(getContext(), 8);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(side, top, side, bottom);
			if (mFontSize > 0) {
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
			}
			// Icons are used only when the adapter also implements IconPagerAdapter, and an id of
			// 0 adds no icon.
			int icon = adapter instanceof IconPagerAdapter ? ((IconPagerAdapter) adapter).getIconResId(i) : 0;
			if (icon != 0) {
				switch (mIconPosition) {
				case TOP: tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0); break;
				case BOTTOM: tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon); break;
				case LEFT: tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0); break;
				case RIGHT: tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0); break;
				}
			}
			final int index = i;
			// Only moves the pager; the pager's call back into onPageSelected then updates the
			// selected tab.
			tab.setOnClickListener(v -> mViewPager.setCurrentItem(index));
			// With a fixed width each tab has weight 0. Otherwise the width is 0 with weight 1, so
			// all tabs share the strip equally.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(mTabWidth > 0 ? mTabWidth : 0,
					LinearLayout.LayoutParams.MATCH_PARENT, mTabWidth > 0 ? 0 : 1));
		}
		if (mSelectedTabIndex >= count) {
			// Keeps the selection in range after pages are removed. Example: index 5 with 3 tabs
			// becomes 2, and no tabs gives 0 with nothing selected.
			mSelectedTabIndex = Math.max(count - 1, 0);
		}
		setSelectedTabIndex(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void onPageSelected(int position) {
		// Called from outside with another page: move the pager, which calls back here.
		if (mViewPager != null && mViewPager.getCurrentItem() != position
				&& position < mTabLayout.getChildCount()) {
			mViewPager.setCurrentItem(position);
			return;
		}
		// Reached when the pager already shows this position, so the tab state is updated and the
		// listener is told only once.
		setSelectedTabIndex(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The remaining page events are only passed on to the caller's listener.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
