/*
 * Lists receipt states for a file, one row per recipient with a status label and user name. Each
 * getView inflates a new row, maps status codes "0", "1" and "2" to undelivered, delivered and
 * read labels, and on any exception logs it and returns whatever view holds at that point.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.FileRollBack;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件回执状态列表
 */
public class FileRollBackAdapter extends BaseAdapter {

	private Context context = null;
	private List<FileRollBack> dataSet = new ArrayList<FileRollBack>();
	
	public FileRollBackAdapter(Context context){
		if (context == null)
			throw new NullPointerException();
		this.context = context;
	}
	
	public FileRollBackAdapter(Context context, List<FileRollBack> dataSet){
		if (context == null)
			throw new NullPointerException();
		this.dataSet = dataSet;
		this.context = context;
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
	public FileRollBack getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts as convertView so a failure before inflation, such as an invalid position,
		// returns the recycled row unchanged.
		View view = convertView;
		try{	
			FileRollBack bean = dataSet.get(position);
			view = LayoutInflater.from(context).inflate(R.layout.activity_filerollbackitem, null);
			TextView txStatus = (TextView) view.findViewById(R.id.filerollback_status);
			// Any other status code leaves the label with the layout's own text; a null status
			// throws and is caught below.
			if(bean.getStatus().equals("0")){
				txStatus.setText("[未送达]");
			}else if(bean.getStatus().equals("1")){
				txStatus.setText("[已送达]");
			}else if(bean.getStatus().equals("2")){
				txStatus.setText("[已阅读]");
			}
			TextView txUserName = (TextView) view.findViewById(R.id.filerollback_title);
			txUserName.setText(bean.getUsername());
			return view;
		}catch (Exception ex) {
		     ex.printStackTrace();
		}
		
		return view;
	}
	
	public void UpData(List<FileRollBack> list)
	{
		// Swaps the list reference only, so later clear and remove act on the new list.
		dataSet = list;
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		dataSet.clear();
	}

	/**
	 * 移除某个记录
	 */
	public FileRollBack remove(int position) {
		return dataSet.remove(position);
	}
}
