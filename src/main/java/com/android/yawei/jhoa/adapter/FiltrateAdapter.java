/*
 * Feeds a list of strings to an AdapterView, one text row per string, reusing a recycled row when
 * the view hands one back. The list is held by reference, so changes to it show only after the
 * view is told to redraw.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * Plain text rows of the viewer's "more" list.
 */
public class FiltrateAdapter extends BaseAdapter {

	private Context context;
	private List<String> listStr;

	public FiltrateAdapter(Context context, List<String> listStr) {
		this.context = context;
		this.listStr = listStr;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows and getItem and getView are
		// not reached.
		return listStr == null ? 0 : listStr.size();
	}

	@Override
	public Object getItem(int position) {
		return listStr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false so the list, not the inflater, adds the row to parent; a
			// recycled row skips this and only gets new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_filtrate_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.filtrate_text)).setText(listStr.get(position));
		return convertView;
	}
}
