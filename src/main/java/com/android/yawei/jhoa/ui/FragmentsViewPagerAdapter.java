/*
 * Pages come straight from a caller-owned list of BaseFragment: the count, each fragment and each
 * page title. Every position must stay below the list's size.
 */
package com.android.yawei.jhoa.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.yawei.jhoa.fragment.BaseFragment;

import java.util.List;

/**
 * Pager over a fixed list of fragments; a page's title is its fragment's title.
 */
public class FragmentsViewPagerAdapter extends FragmentPagerAdapter {

	private List<? extends BaseFragment> fragments;

	public FragmentsViewPagerAdapter(FragmentManager fm, List<? extends BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its manager holds no fragment for the position
		// yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}
}
