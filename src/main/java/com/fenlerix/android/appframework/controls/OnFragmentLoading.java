package com.fenlerix.android.appframework.controls;

import android.support.v4.app.Fragment;

/**
 * Supplies the fragment of a tab page the first time the pager needs it.
 */
public interface OnFragmentLoading {
	Fragment getFragment(int position);
}
