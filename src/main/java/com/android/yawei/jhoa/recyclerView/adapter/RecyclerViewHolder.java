/*
 * getView finds a child by id once and caches it in a SparseArray, so repeated binds skip
 * findViewById. An id missing from the row caches null and is searched again on each call.
 */
package com.android.yawei.jhoa.recyclerView.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holder that caches the views looked up in its row.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private SparseArray<View> views = new SparseArray<View>();

	public RecyclerViewHolder(View itemView) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}
}
