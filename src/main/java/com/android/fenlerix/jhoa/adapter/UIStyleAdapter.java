/*
 * Shows each UI style choice as a row with a picture and a checkbox label. The picture for a
 * position is decoded from the bean's image path the first time that row is shown and kept in an
 * array, so later rows and scrolls reuse it. A row is ticked when its position, written as text,
 * equals the stored "jiemian" preference, so at most one row is ticked.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.fenlerix.jhoa.bean.MoreAppBean;
import com.android.yawei.jhoa.utils.SpUtils;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * 界面风格 choices: picture of each home style and its name, ticked for the stored choice
 * ("jiemian" = position).
 */
public class UIStyleAdapter extends BaseAdapter {

	private Context context;
	private List<MoreAppBean> listData;
	private Bitmap[] pictures;

	public UIStyleAdapter(Context context, List<MoreAppBean> listData) {
		this.context = context;
		this.listData = listData;
		// One cache slot per item, sized once from the list at construction, so the list must not
		// grow afterwards.
		this.pictures = new Bitmap[listData.size()];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_uistyle_item, parent, false);
		}
		MoreAppBean bean = listData.get(position);
		if (pictures[position] == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and half height, so an 800x600 file becomes
			// a 400x300 bitmap.
			options.inSampleSize = 2;
			// When the file can't be decoded, this stays null and the decode is tried again the
			// next time the row is bound.
			pictures[position] = BitmapFactory.decodeFile(bean.getImgUrl(), options);
		}
		((ImageView) convertView.findViewById(R.id.uistyle_image)).setImageBitmap(pictures[position]);
		CheckBox name = (CheckBox) convertView.findViewById(R.id.uistyle_name);
		name.setText(bean.getAppName());
		// With the preference "1", only row 1 is ticked; the empty default ticks no row.
		name.setChecked(String.valueOf(position).equals(SpUtils.getString(context, "jiemian", "")));
		return convertView;
	}
}
