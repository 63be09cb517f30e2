/*
 * Shows the contacts tab page, whose tappable text starts the group contacts screen as a new
 * activity on each tap, using the fragment's attached activity.
 */
package com.android.fenlerix.jhoa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.yawei.jhoa.mobile.GroupPersonListActivity;
import com.fenlerix.jhoa.mobile.R;

/**
 * 联系人标签页：选中该页时 MainActivity 打开通讯录，返回后可在此再次打开
 */
public class LXRFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lxr, container, false);
		view.findViewById(R.id.text_contacts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GroupPersonListActivity.class));
			}
		});
		return view;
	}
}
