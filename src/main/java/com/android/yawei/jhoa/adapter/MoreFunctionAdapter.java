/*
 * Lists module groups, each row holding a title and a nested grid whose cells come from a
 * MainGridViewAdapterV2 built for that group's options. The click listener is attached once, when
 * a row is inflated, and reads the tapped item from the grid itself, so it stays correct after the
 * row is recycled for another group. UpData swaps the list reference without notifying, so the
 * caller triggers the redraw.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.Interface.GridItemCilckCallback;
import com.android.yawei.jhoa.bean.MoreGroupBean;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * Server module groups: each row is a group name over a grid of its modules; a tapped module
 * goes to the callback.
 */
public class MoreFunctionAdapter extends BaseAdapter {

	private List<MoreGroupBean> listData;
	private Context context;
	private GridItemCilckCallback callback;

	public MoreFunctionAdapter(List<MoreGroupBean> listData, Context context, GridItemCilckCallback callback) {
		this.listData = listData;
		this.context = context;
		this.callback = callback;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_more_function_item, parent, false);
			((GridView) convertView.findViewById(R.id.group_grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> grid, View view, int pos, long id) {
					// getItemAtPosition returns the nested grid adapter's item, an AppOptionBean;
					// callback is called without a null check, so it must be set.
					callback.OnClickGridItem(grid.getItemAtPosition(pos));
				}
			});
		}
		MoreGroupBean group = listData.get(position);
		((TextView) convertView.findViewById(R.id.group_name)).setText(group.getGroupName());
		((GridView) convertView.findViewById(R.id.group_grid)).setAdapter(new MainGridViewAdapterV2(group.getListOption(), context));
		return convertView;
	}

	public void UpData(List<MoreGroupBean> listData) {
		this.listData = listData;
	}
}
