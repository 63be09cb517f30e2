/*
 * Lists color choices, and each row shows a swatch drawn from the item's color resource id and the
 * color's name. Rows are recycled through a ViewHolder that is stored in the view's tag, so the
 * two child lookups only happen when a row is first inflated.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.bean.PersonSettingBean;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

public class PersonaSettingAdapter extends BaseAdapter {

	/**
	 * 属性
	 */
	private List<PersonSettingBean> listData;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * 构造器
	 */
	public PersonaSettingAdapter(List<PersonSettingBean> listData,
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder = null;
		try{
		inflater = LayoutInflater.from(context);
		// A non-null convertView was created by this method before, so its tag holds a ViewHolder
		// that can be used directly.
		if (convertView != null) {
			mholder = (ViewHolder) convertView.getTag();
		} else {
			mholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personasettingadapter, null);
			mholder.imgcolor = (ImageView) convertView
					.findViewById(R.id.imgcolor);
			mholder.textname = (TextView) convertView
					.findViewById(R.id.textname);
			convertView.setTag(mholder);
		}
		// getColorId must be a drawable or color resource id, because it is applied as the swatch
		// background.
		mholder.imgcolor.setBackgroundResource(listData.get(position)
				.getColorId());
		mholder.textname.setText(listData.get(position).getColorName());
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 容器内部类
	 * 
	 */
	class ViewHolder {
		public ImageView imgcolor;
		public TextView textname;
	}

}
