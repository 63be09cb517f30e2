package com.fenlerix.android.appframework.viewpager;

/**
 * A pager adapter whose pages have an icon in the tab strip (0 for none).
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
