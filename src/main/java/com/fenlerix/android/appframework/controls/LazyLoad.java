package com.fenlerix.android.appframework.controls;

/**
 * A tab page that loads its data only when its tab is selected.
 */
public interface LazyLoad {
	void loadData();
}
