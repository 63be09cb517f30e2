/*
 * Shows saved document records, one row per DBJ with its title, sender and send date. The list is
 * kept by reference and replaced whole by UpData, after which the caller must notify the view.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.DBJ;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * Documents of one 收藏 folder: title, sender and date.
 */
public class ShoucangListAdapter extends BaseAdapter {

	private List<DBJ> listData;
	private Context context;

	public ShoucangListAdapter(List<DBJ> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shoucang_list, parent, false);
		}
		// All three text views are set on every bind, so a recycled row shows only this record's
		// values; DBJ fields start as empty strings, giving blank text unless a setter stored
		// null.
		DBJ dbj = listData.get(position);
		((TextView) convertView.findViewById(R.id.dbjtitle)).setText(dbj.getTitle());
		((TextView) convertView.findViewById(R.id.dbjdepartment)).setText(dbj.getSendperson());
		((TextView) convertView.findViewById(R.id.dbjtimeout)).setText(dbj.getSenddate());
		return convertView;
	}

	public void UpData(List<DBJ> listData) {
		this.listData = listData;
	}
}
