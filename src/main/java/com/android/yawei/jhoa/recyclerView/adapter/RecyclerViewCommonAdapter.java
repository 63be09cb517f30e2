/*
 * Binds a list to a RecyclerView with a single row layout. onCreateViewHolder inflates layoutId
 * and gives each new holder one click handler, and onBindViewHolder passes the item at the
 * position to the subclass's convert. The adapter keeps the caller's list reference, so edits to
 * that list need the usual notify calls.
 */
package com.android.yawei.jhoa.recyclerView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter with one row layout; subclasses bind an item in convert.
 */
public abstract class RecyclerViewCommonAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

	private Context context;
	private int layoutId;
	private List<T> listData;
	private RecyclerViewHolder.OnItemClickListener onItemClickListener;

	public RecyclerViewCommonAdapter(Context context, int layoutId, List<T> listData) {
		this.context = context;
		this.layoutId = layoutId;
		this.listData = listData;
	}

	public abstract void convert(RecyclerViewHolder holder, T item);

	public void setOnItemClickListener(RecyclerViewHolder.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time because a holder is reused for other rows.
				// NO_POSITION, during a pending removal or layout, is skipped, and a listener set
				// after holders exist still applies.
				int position = holder.getAdapterPosition();
				if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemClick(v, position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		convert(holder, listData.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty instead of failing.
		return listData == null ? 0 : listData.size();
	}
}
