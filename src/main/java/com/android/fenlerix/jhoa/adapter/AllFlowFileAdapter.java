/*
 * Feeds a list view with rows of all handled files, each row showing a bean's title, sender and
 * time. The adapter keeps a reference to the caller's list, so getCount, getItem and getView all
 * read whichever list was last passed to the constructor or to UpData.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.AllFlowFileBean;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * 所有办件
 */
public class AllFlowFileAdapter extends BaseAdapter
{
	private Context context;
	// 访问的数据数组
	private List<AllFlowFileBean> listData;

	/**
	 * Caches the three text views of one inflated row so recycled rows skip findViewById; it is
	 * stored as the row view's tag.
	 */
	class ViewHolder
	{
		TextView dbjtitle;
		TextView dbjdepartment;
		TextView dbjtimeout;
	}

	// 获取数据并初始化
	public AllFlowFileAdapter(List<AllFlowFileBean> listData, Context context)
	{
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		try
		{
			LayoutInflater factory = LayoutInflater.from(context);
			if (view != null)
			{
				viewHolder = (ViewHolder) view.getTag();
			} else
			{
				viewHolder = new ViewHolder();
				view = factory.inflate(R.layout.adapter_shoucang_list, null);
				viewHolder.dbjtitle = (TextView) view .findViewById(R.id.dbjtitle);
				viewHolder.dbjdepartment = (TextView) view.findViewById(R.id.dbjdepartment);
				viewHolder.dbjtimeout = (TextView) view.findViewById(R.id.dbjtimeout);
				view.setTag(viewHolder);
			}


			viewHolder.dbjtitle.setText(listData.get(position).getTitle());
			viewHolder.dbjdepartment.setText(listData.get(position).getSender());
			viewHolder.dbjtimeout.setText(listData.get(position).getTime());


		} catch (Exception ex)
		{
			// Any failure, such as an out-of-range position, is logged and the row is returned as
			// is, possibly still showing a recycled row's old text.
			ex.printStackTrace();
			return view;
		}

		return view;
	}
	//更新所有办件
	public void UpData(List<AllFlowFileBean> listData){
		// Only swaps the list reference; the list view shows the new data once
		// notifyDataSetChanged runs.
		this.listData = listData;
	}
}
