/*
 * Lists the recipients with a status text mapped from each status code. UpData swaps the list
 * without notifying the view, so the caller must call notifyDataSetChanged afterwards.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.FileRollBack;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * 阅读情况: one row per recipient of a notepaper with its delivery/read status.
 */
public class AituationAdapter extends BaseAdapter {

	private Context context;
	private List<FileRollBack> listData;

	public AituationAdapter(Context context, List<FileRollBack> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView would still fail on it.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_aituation_item, parent, false);
		}
		FileRollBack bean = listData.get(position);
		((TextView) convertView.findViewById(R.id.aituation_name)).setText(bean.getUsername());
		String status = bean.getStatus();
		String text = "";
		// Only "0", "1" and "2" have a text; any other code, or null, shows an empty status.
		if ("0".equals(status)) {
			text = "未送达";
		} else if ("1".equals(status)) {
			text = "已送达";
		} else if ("2".equals(status)) {
			text = "已阅读";
		}
		((TextView) convertView.findViewById(R.id.aituation_status)).setText(text);
		return convertView;
	}

	/**
	 * Replaces the reference only; rows change after the caller notifies the adapter.
	 */
	public void UpData(List<FileRollBack> listData) {
		this.listData = listData;
	}
}
