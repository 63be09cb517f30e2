/*
 * Shows folders as rows of a name and a check box, ticked when the folder's check value is 1 and
 * cleared otherwise. UpData replaces the list by reference and does not notify the view, so the
 * caller does that after swapping.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.ListFolderBean;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * 收藏夹 folders: name, ticked when the folder is the one chosen (check 1).
 */
public class ShoucangFolderAdapter extends BaseAdapter {

	private List<ListFolderBean> listData;
	private Context context;

	public ShoucangFolderAdapter(List<ListFolderBean> listData, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shoucang_folder_item, parent, false);
		}
		ListFolderBean folder = listData.get(position);
		((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.getName());
		((CheckBox) convertView.findViewById(R.id.folder_check)).setChecked(folder.getCheck() == 1);
		return convertView;
	}

	public void UpData(List<ListFolderBean> listData) {
		this.listData = listData;
	}
}
