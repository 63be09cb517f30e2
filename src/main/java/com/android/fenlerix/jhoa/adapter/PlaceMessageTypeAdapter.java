/*
 * Shows a list of plain strings, one per row, in a single text view. It reuses recycled rows
 * through a ViewHolder stored in each view's tag, and every item id is reported as 0.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlerix.jhoa.mobile.R;

import java.util.List;

public class PlaceMessageTypeAdapter extends BaseAdapter {

	public List<String> listData;
	private Context context;

	public PlaceMessageTypeAdapter(List<String> listData,
			Context context) {
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder = null;
		// Starts as convertView, so a recycled row is returned as it is, and only a new row
		// replaces it with the inflated layout.
		View myview = convertView;
		try{
		if (convertView != null) {
			mholder = (ViewHolder) convertView.getTag();
		} else {
			mholder = new ViewHolder();
			myview = View.inflate(context, R.layout.placetypeadapter, null);
			mholder.textTitle = (TextView) myview.findViewById(R.id.name);
			myview.setTag(mholder);
		}
		// The row text is the string at the same position; listData is public, so outside code can
		// change what is shown.
		mholder.textTitle.setText(listData.get(position));
		}catch(Exception e){
			e.printStackTrace();
		}
		return myview;
	}

	/**
	 * 容纳控件的容器
	 * 
	 * 
	 */
	public class ViewHolder {
		public TextView textTitle;
	}
}
