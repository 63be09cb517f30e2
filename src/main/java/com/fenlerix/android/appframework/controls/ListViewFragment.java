/*
 * Fragment hosting a ListViewControl with default settings, whose first load waits until loadData
 * is called. onCreateView builds the control and hands it the stored interaction listener.
 * loadData must come after onCreateView; it starts the control's initial load at most once per
 * fragment instance, guarded by inited.
 */
package com.fenlerix.android.appframework.controls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerix.android.appframework.R;

public class ListViewFragment extends Fragment implements LazyLoad {
	private ListViewControl.WebServiceInteractionListener mWebServiceInteractionListener;
	/**
	 * Becomes true after the first loadData; nothing here sets it back to false.
	 */
	private boolean inited;
	private ListViewControl mListViewControl;
	
	public ListViewFragment() {
		inited = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListViewControl = new ListViewControl(getActivity());
		// Fixed id from the framework resources, given to each control this fragment creates.
		mListViewControl.setId(R.id.framework_ui_control_listview_fragment_pullListViewControl);
		mListViewControl.setDefaultSetting();
		// The listener is handed to the control when its view is made; later
		// setWebServiceInteractionListener calls pass theirs on to it.
		mListViewControl.setWebServiceInteractionListener(mWebServiceInteractionListener);
		return mListViewControl;
	}
	
	public void setWebServiceInteractionListener(ListViewControl.WebServiceInteractionListener webServiceInteractionListener) {
		this.mWebServiceInteractionListener = webServiceInteractionListener;
		if(mListViewControl != null) {
			mListViewControl.setWebServiceInteractionListener(webServiceInteractionListener);
		}
	}
	
	@Override
	public void loadData() {
		if(!inited) {
			mListViewControl.initLoadData();
			inited = true;
		}
	}
}
