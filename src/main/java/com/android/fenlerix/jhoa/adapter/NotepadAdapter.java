/*
 * Shows saved notes in a list in reverse order, so the last element of the data list appears at
 * the top. Each row shows the note's title, time and content, with a fixed placeholder when the
 * content is empty. Rows are recycled through a view holder stored in the view's tag.
 */
package com.android.fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.RecvMessage;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

public class NotepadAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Kept as a field and overwritten on each getView call, so it only holds the holder of the row
	 * most recently bound.
	 */
	NotepadViewHolder viewHolder = null;
	private List<RecvMessage> listdata;

	public NotepadAdapter(Context context,List<RecvMessage> list) {
		this.mContext = context;
		listdata = list;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		try{
		// A recycled view already has its holder in the tag; a new view is inflated and its holder
		// filled once, then stored with setTag.
		if(view!=null){
			viewHolder = (NotepadViewHolder)view.getTag();
		}else{
			viewHolder = new NotepadViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_notepad, null);
			viewHolder.text_title = (TextView)view.findViewById(R.id.text_title);
			viewHolder.text_time = (TextView)view.findViewById(R.id.notepadtime);
			viewHolder.item_Print = (RelativeLayout)view.findViewById(R.id.item_Print);
			viewHolder.text_contect = (TextView)view.findViewById(R.id.notepadcontent);
			view.setTag(viewHolder);
		}
		
		// Index size-position-1 reverses the order: with 5 notes, position 0 reads index 4 and
		// position 4 reads index 0.
		viewHolder.text_title.setText(listdata.get(listdata.size()-position-1).GetTitle());
		viewHolder.text_time.setText(listdata.get(listdata.size()-position-1).GetMsgTime());
		// Empty content shows the placeholder text; any other content is first passed through
		// SysExitUtil.replaceBlank before it is shown.
		if(listdata.get(listdata.size()-position-1).GetConent().equals("")){
			viewHolder.text_contect.setText("无摘要");
		}else{
			String result = SysExitUtil.replaceBlank(listdata.get(listdata.size()-position-1).GetConent());
			viewHolder.text_contect.setText(result);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * 更新数据源
	 * @param list
	 */
	public void Updata(List<RecvMessage> list) {
		// Replaces the list reference; getCount and getView read the new list from the next call
		// on.
		this.listdata = list;
	}
	
	public class NotepadViewHolder{
		public TextView text_title;
		public RelativeLayout item_Print;
		public TextView text_time;
		public TextView text_contect;
	}

}
