/*
 * Renders each module in a grid cell: a built-in icon from a resource or a remote one through
 * MainGridAdapter.loadImage, a label, and a count badge. Rows are recycled, so every call resets
 * the image tag, the label and the badge visibility instead of relying on what the view held
 * before. MoreFunctionAdapter builds one of these for each group's grid.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.AppOptionBean;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * Module icons of the home screens: icon (drawable id or image url), name and a count badge.
 */
public class MainGridViewAdapterV2 extends BaseAdapter {

	private List<AppOptionBean> listData;
	private Context context;

	public MainGridViewAdapterV2(List<AppOptionBean> listData, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_gridview_item, parent, false);
		}
		AppOptionBean bean = listData.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.option_image);
		if (bean.getImageId() != 0) {
			// Clearing the tag makes any fetch still running for this recycled view drop its
			// result, because loadImage posts the bitmap only while the tag still equals its url.
			image.setTag(null);
			image.setImageResource(bean.getImageId());
		} else {
			MainGridAdapter.loadImage(image, bean.getImageurl());
		}
		// Local modules carry name, server modules modulename.
		String name = TextUtils.isEmpty(bean.getName()) ? bean.getModulename() : bean.getName();
		((TextView) convertView.findViewById(R.id.option_name)).setText(name);
		TextView count = (TextView) convertView.findViewById(R.id.option_count);
		String size = bean.getEmailSize();
		// Empty text or "0" hides the badge; any other text, such as "12", is shown as it is, with
		// no numeric parsing.
		if (TextUtils.isEmpty(size) || "0".equals(size)) {
			count.setVisibility(View.GONE);
		} else {
			count.setText(size);
			count.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
