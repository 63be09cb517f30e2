/*
 * Abstract fragment base whose subclasses each supply a title string.
 */
package com.android.yawei.jhoa.fragment;

import android.support.v4.app.Fragment;

/**
 * 带标题的分页Fragment，标题用作分页标签
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getTitle();
}
