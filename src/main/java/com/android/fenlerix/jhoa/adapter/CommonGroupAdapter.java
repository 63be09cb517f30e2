/*
 * Lists common-function groups as rows with a name and an image chosen from a per-position value
 * in checkedMap. getView inserts a default for any position not yet in the map, then picks the
 * image and writes "true" or "false" into the ischeck text from that value. checkedMap is public,
 * and with the three-argument constructor it is the caller's own map, so entries written here are
 * visible to the caller.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.bean.GroupBean;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用功能群组
 */
public class CommonGroupAdapter extends BaseAdapter {

	private Context context = null;
	private List<GroupBean> dataSet = new ArrayList<GroupBean>();

	/**
	 * Keyed by list position; -11 is the default getView inserts, and any other value makes
	 * getView show the add image and "true".
	 */
	public Map<Integer, Integer> checkedMap = new HashMap<Integer, Integer>();

	public CommonGroupAdapter(Context context){
		if (context == null)
			throw new NullPointerException();
		this.context = context;
	}
	
	public CommonGroupAdapter(Context context, List<GroupBean> dataSet){
		if (context == null)
			throw new NullPointerException();
		this.dataSet = dataSet;
		this.context = context;
		// The field starts with an empty map, so this keeps it.
		if (checkedMap == null) {
			checkedMap = new HashMap<Integer, Integer>();
		}
	}

	public CommonGroupAdapter(Context context, List<GroupBean> dataSet,
			Map<Integer, Integer> checkedMap) {
		if (context == null)
			throw new NullPointerException();
		this.dataSet = dataSet;
		this.context = context;

		// A null map is replaced with an empty one so getView can always look positions up.
		if ((this.checkedMap = checkedMap) == null) {
			this.checkedMap = new HashMap<Integer, Integer>();
		}

	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public GroupBean getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupBean bean = dataSet.get(position);
		// Inflates a fresh row on every call and ignores convertView, so no view state carries
		// over between positions.
		View view = LayoutInflater.from(context).inflate(R.layout.commongroupitem, null);
		TextView txGroup = (TextView) view.findViewById(R.id.Group_Name);
		txGroup.setText(bean.getName());
		txGroup.setTextColor(Color.BLACK);
		
		
		ImageView btnRadio = (ImageView) view.findViewById(R.id.okImage);

		TextView ischeck = (TextView) view.findViewById(R.id.ischeck);

		// A position seen for the first time records -11, so its row shows the del image and
		// "false".
		if (checkedMap.get(position) == null) {
			checkedMap.put(position, -11);
		}

		if (checkedMap.get(position) != -11) {
			btnRadio.setImageResource(R.drawable.add);
			ischeck.setText("true");
		}else{
			btnRadio.setImageResource(R.drawable.del);
			ischeck.setText("false");
		}

		return view;
	}
	
	public void Updata(List<GroupBean> list)
	{
		// Only swaps the reference; checkedMap keeps its position keys, so entries made for the
		// old list still apply to the same positions in the new one.
		dataSet = list;
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		// Empties the current list object, which after the list constructor or Updata is the
		// caller's own list.
		dataSet.clear();
	}

	/**
	 * 移除某个记录
	 */
	public GroupBean remove(int position) {
		return dataSet.remove(position);
	}
}
