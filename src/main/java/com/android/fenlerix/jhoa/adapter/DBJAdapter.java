/*
 * Shows pending-file rows with an importance icon, a reply button, a sender, a send date cut to
 * yyyy-MM-dd and a title colored by the item's flags. Rows are recycled through a ViewHolder
 * stored as the view tag. Each bind sets a click listener on the reply button that opens
 * SelectRelationActivity with the item's fileguid as the "strGuid" extra. The adapter reads the
 * caller's list directly, so UpData changes what every later call sees.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.mobile.SelectRelationActivity;
import com.fenlerix.jhoa.mobile.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 待办件
 */
public class DBJAdapter extends BaseAdapter {
	private Context context;
	// 访问的数据数组
	private List<DBJ> listData;

	public DBJAdapter(Context context,List<DBJ> listData){
		this.context = context;
		this.listData = listData;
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

	public class ViewHolder{
		public ImageView imgImportant;
		public TextView butReceipt;		//转发
		public TextView dbjtitle;
		public TextView dbjdepartment;
		public TextView dbjtimeout;
	}

	/**
	 * Instance field reassigned at the start of every getView, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder = null;
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		try
		{
			if (view != null){
				holder = (ViewHolder) view.getTag();
			} else{
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.dbjitem, null);
				holder.imgImportant = (ImageView) view.findViewById(R.id.imgHongQI);//是否是重要文件
				holder.dbjtitle = (TextView) view.findViewById(R.id.dbjtitle);
				holder.butReceipt = (TextView) view.findViewById(R.id.okButton);//转发文件
				holder.dbjdepartment =(TextView) view.findViewById(R.id.dbjdepartment);
				holder.dbjtimeout = (TextView) view.findViewById(R.id.dbjtimeout);
				view.setTag(holder);
			}
			// 判断是否是重要文件
			if (listData.get(position).getIstop().equals("1")) {
				holder.imgImportant.setVisibility(View.VISIBLE);
			}else {
				holder.imgImportant.setVisibility(View.GONE);
			}
			//判断是否能转发,待阅，转发，其他
			if(listData.get(position).getIsreply().equals("1")){
				holder.butReceipt.setVisibility(View.VISIBLE);
			}else {
				holder.butReceipt.setVisibility(View.GONE);
			}
			/** 日期格式统一*/
			String senddatestr = listData.get(position).getSenddate();
			// Only values longer than ten characters are reparsed: parsing with yyyy-MM-dd from
			// index 0 stops after the date part, so a value with a trailing time part is shown as
			// just its date, while shorter values are shown unchanged.
			if(senddatestr != null && !senddatestr.equals("") && senddatestr.length() > 10){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				ParsePosition pos = new ParsePosition(0);
				Date strtodate = formatter.parse(senddatestr, pos);
				holder.dbjtimeout.setText(formatter.format(strtodate));
			}else{
				holder.dbjtimeout.setText(senddatestr);
			}
			//字体根据条目状态颜色显示
			if(listData.get(position).getIsnew().equals("1")){
				holder.dbjtitle.setTextColor(Color.RED);
				holder.dbjdepartment.setTextColor(Color.GRAY);
				holder.dbjtimeout.setTextColor(Color.GRAY);
			} else {
				if ("1".equals(listData.get(position).getIsSlow())) {
					holder.dbjtitle.setTextColor(ContextCompat.getColor(context, R.color.blue));
				} else {
					holder.dbjtitle.setTextColor(Color.BLACK);
				}
				holder.dbjdepartment.setTextColor(Color.GRAY);
				holder.dbjtimeout.setTextColor(Color.GRAY);
			}
			// 设置回执
			holder.butReceipt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回执
					Intent intent = new Intent(context, SelectRelationActivity.class);
					String guid = listData.get(position).getFileguid();
					intent.putExtra("strGuid", guid);
					context.startActivity(intent);
				}
			});
			holder.dbjtitle.setText(listData.get(position).getTitle());
			holder.dbjdepartment.setText(listData.get(position).getSendperson());
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return view;
		}

		return view;
	}
	//更新数据
	public void UpData(List<DBJ> listData){
		// Swaps the list reference only; the list redraws once notifyDataSetChanged runs.
		this.listData = listData;
	}
}
