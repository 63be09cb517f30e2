/*
 * Keeps sign-in records in a list of its own and renders each as one row. The constructor and
 * append both add the records a DataSet carries, so pages accumulate in load order rather than
 * replace each other. Records are copied across by addAll, so later changes to a DataSet that was
 * passed in are not seen here.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.DataSet;
import com.android.yawei.jhoa.bean.UserLog;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录日志: one row per sign-in (time, result, device, IP); append adds a further page.
 */
public class LogAdapter extends BaseAdapter {

	private Context context;
	private List<UserLog> listData = new ArrayList<UserLog>();

	public LogAdapter(Context context, DataSet<UserLog> dataset) {
		this.context = context;
		append(dataset);
	}

	public void append(DataSet<UserLog> dataset) {
		// A null page adds nothing; after a non-null append the caller still has to notify the
		// view before the new rows appear.
		if (dataset != null) {
			listData.addAll(dataset.getList());
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_log_item, parent, false);
		}
		// Every text view is set on each call, so a recycled row never keeps text from the record
		// it showed before.
		UserLog log = listData.get(position);
		((TextView) convertView.findViewById(R.id.log_time)).setText(log.getLogintime());
		((TextView) convertView.findViewById(R.id.log_result)).setText(log.getResult());
		((TextView) convertView.findViewById(R.id.log_device)).setText(log.getDevicename() + "  " + log.getIp());
		return convertView;
	}
}
