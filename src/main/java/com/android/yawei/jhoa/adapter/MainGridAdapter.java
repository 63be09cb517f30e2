package com.android.yawei.jhoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.yawei.jhoa.bean.MainViewPaperBean;
import com.fenlerix.jhoa.mobile.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One banner page of the home screens: its picture fills the page (drawable id, or image url).
 */
public class MainGridAdapter extends BaseAdapter {

	private static final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>(32);
	private List<MainViewPaperBean> listData;
	private Context context;

	public MainGridAdapter(List<MainViewPaperBean> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_grid_item, parent, false);
		}
		// The page grid has one cell; it takes the whole height of the pager page once known.
		if (parent.getHeight() > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
		}
		MainViewPaperBean bean = listData.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.main_grid_image);
		if (bean.getDrawId() != 0) {
			image.setTag(null);
			image.setImageResource(bean.getDrawId());
		} else {
			loadImage(image, bean.getUrl());
		}
		return convertView;
	}

	/**
	 * Shows the picture at url in view: fetched once on a worker thread (HttpURLConnection), then
	 * kept in memory. A view recycled for another url in the meantime is left alone.
	 */
	static void loadImage(final ImageView view, final String url) {
		view.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : images.get(url);
		view.setImageBitmap(cached);
		if (cached != null || TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					images.put(url, bitmap);
					view.post(new Runnable() {
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
