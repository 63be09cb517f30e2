/*
 * Pager adapter whose pages are the elements of a list given at construction, each cast to View.
 * instantiateItem attaches the view for a position to the pager container and returns that same
 * view as the page key. Because of this, isViewFromObject needs only an identity check, and
 * destroyItem detaches the view again.
 */
package com.fenlerix.android.appframework.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter{
	private Context mContext = null;
	// 用来存放Pager的View
	private List<?> mListViews = null;

	/***
	 * 构造函数
	 * @param context 上下文
	 * @param list View列表
	 */
	public BaseViewPagerAdapter(Context context, List<?> list) {
		mContext = context;
		mListViews = list;
	}
	
	@Override
	public int getCount() {
		// The adapter keeps a reference to the caller's list, so its size is read fresh on every
		// call.
		return mListViews.size();
	}

	/***
	 * 将当前position下的View添加到container中显示，
	 * 相当于listview中getview中的需要显示的View。
	 * 这个方法最后要返回显示的View对象。
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) mListViews.get(position);
		try {
			// A view can have only one parent, so a view still attached elsewhere is detached
			// first and then inserted at index 0 rather than appended.
			if(view.getParent() == null) {
				container.addView(view);
			} else {
				((ViewGroup)view.getParent()).removeView(view);
				container.addView(view, 0);
			}
		} catch (Exception e) {
			Log.d("parent=", view.getParent() + "");
			e.printStackTrace();
		}
		return view;
	}

	/***
	 * 从container中移除当前position下的View。
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// object is the page instantiateItem returned; the list may have changed since.
			container.removeView((View) object);
		} catch (Exception e) {
			Log.d("", e.getMessage());
			e.printStackTrace();
		}
	}

	/***
	 * 调用notifyDataSetChanged时会调用该函数，返回POSITION_NONE使所有页面重新创建
	 */
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 判断View是否对应instantiateItem返回的对象
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
