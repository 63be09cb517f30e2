/*
 * Backs a list of users in which each row shows the user's display name, a checked or unchecked
 * icon, and a button that reports the user's path to another screen. Check state is kept per row
 * position in checkedMap, and rows with no entry are recorded as unchecked the first time they are
 * drawn. Tapping a row's more icon sends a Message with what set to 11 and the user's path to the
 * static handler of MyPersonListActivity.Activity_EntityActivity. UpData, clear and remove act on
 * the same list that getCount and getView read.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.User;
import com.android.fenlerix.jhoa.mobile.MyPersonListActivity;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @describe  ok带更多的曾增
 */
public class MyPersonAdapter extends BaseAdapter
{

	private Context context = null;
	private List<User> dataSet = new ArrayList<User>();
	
	/**
	 * Maps a row position to a check marker: -11 means unchecked and any other value means
	 * checked. The map is public, so code outside the adapter can read or change the state.
	 */
	public Map<Integer, Integer> checkedMap = new HashMap<Integer, Integer>(); 
	
	public MyPersonAdapter(Context context)
	{
		if (context == null)
		{
			throw new NullPointerException();
		}
		this.context = context;
	}
	
	public MyPersonAdapter(Context context, List<User> data)
	{
		if (context == null)
		{
			throw new NullPointerException();
		}
		this.dataSet = data;
		this.context = context;
		if(checkedMap == null){
			checkedMap = new HashMap<Integer, Integer>();
		}
	}
	
	public MyPersonAdapter(Context context, List<User> data, Map<Integer, Integer> checkMap) {
		if (context == null)
		{
			throw new NullPointerException();
		}
		this.dataSet = data;
		this.context = context;
		// The caller's map is stored by reference, not copied, so check changes made here and by
		// the caller are seen by both; a null argument gets a new empty map.
		if((checkedMap = checkMap) == null){
			checkedMap = new HashMap<Integer, Integer>();
		}
	}

	@Override
	public int getCount()
	{
		return dataSet.size();
	}

	@Override
	public User getItem(int position)
	{
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View myview = convertView;
		
		try{
			final User user = dataSet.get(position);
			// A new row view is inflated on every call instead of reusing convertView; if an
			// exception is thrown before this line, the original convertView is returned
			// unchanged.
			myview = LayoutInflater.from(context).inflate(R.layout.mypersonitem, null);
			TextView text_name = (TextView) myview.findViewById(R.id.user_Name);
			text_name.setText(user.getDisplayName());
			text_name.setTextColor(Color.BLACK);
			  
			ImageView okImage = (ImageView) myview.findViewById(R.id.okImage);
			ImageView moreImage = (ImageView) myview.findViewById(R.id.moreImage);
			final TextView ischeck = (TextView) myview.findViewById(R.id.ischeck);
			// Example: on the first draw of position 3 the map has no entry, so 3 is stored as -11
			// and the row gets the del icon and the text "false". A later non -11 value gives the
			// add icon and "true".
			if(checkedMap.get(position) == null)
				checkedMap.put(position, -11);
			if(checkedMap.get(position) != -11){
				okImage.setImageResource(R.drawable.add);
				ischeck.setText("true");
			}else{
				okImage.setImageResource(R.drawable.del);
				ischeck.setText("false");
			}
			
			moreImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.obj = user.getPath();
        			message.what = 11;
					// user is final and captured by the listener, so each row's click sends that
					// row's own path.
					MyPersonListActivity.Activity_EntityActivity.handler.sendMessage(message);
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return myview;
	}

	/**
	 * 更新数据
	 * 
	 * @param dataSet
	 */
	public void UpData(List<User> dataSet)
	{
		// Replaces the list reference, so later clear and remove calls change the list the caller
		// passed in.
		this.dataSet = dataSet;
		
		
	}

	/**
	 * 移除所有数据
	 */
	public void clear()
	{
		dataSet.clear();
	}

	/**
	 * 移除某一个数据
	 */
	public User remove(int position)
	{
		return dataSet.remove(position);
	}

}
