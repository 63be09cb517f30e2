/*
 * Shows each attachment's name and size. Tapping a row sends what 6 to the handler given at
 * construction, with the attachment's url and guid in the message data. The handler must not be
 * null, because every tap posts to it.
 */
package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DataSet;
import com.fenlerix.jhoa.mobile.R;

/**
 * Attachment list of the signing viewer: tapping a row asks the viewer's handler (what 6) to
 * download that attachment.
 */
public class AttachmentAdapter extends BaseAdapter {

	private DataSet<Attachment> attachments;
	private Context context;
	private Handler handler;

	public AttachmentAdapter(DataSet<Attachment> attachments, Context context, Handler handler) {
		this.attachments = attachments;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null data set shows as empty.
		return attachments == null ? 0 : attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_attachment_item, parent, false);
		}
		// final so the click listener captures this row's attachment; a recycled row gets a new
		// listener on each bind, so a tap always refers to the attachment currently shown.
		final Attachment att = attachments.get(position);
		((TextView) convertView.findViewById(R.id.attachment_name)).setText(att.getAttFileNameString());
		((TextView) convertView.findViewById(R.id.attachment_size)).setText(att.getAttFileLengthString());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("fileurl", att.getAttUrl());
				b.putString("fileguid", att.getAttGuidString());
				// The handler reads the "fileurl" and "fileguid" keys from the data bundle, not
				// from obj.
				Message message = new Message();
				message.what = 6;
				message.setData(b);
				handler.sendMessage(message);
			}
		});
		return convertView;
	}
}
