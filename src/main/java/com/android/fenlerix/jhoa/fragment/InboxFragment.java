/*
 * Shows a swipe-refreshable, paged list of notepapers fetched from a web service. loadPage sends
 * the request, and the callback posts the raw reply to the handler with what 1 for a first page or
 * 0 for a later page, so parsing and list changes run on the handler's thread. Each later page is
 * keyed by the send date of the last loaded item, and a page shorter than PAGE_SIZE ends paging.
 * setListType must be called before onCreateView, because the first load already reads the type.
 */
package com.android.fenlerix.jhoa.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.adapter.DBJAdapter;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.detail.ViewFileActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.controls.LazyLoad;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 便笺列表：列表类型 2 为已发（发文箱），3 为草稿；按最后一条的发送时间向后翻页，点击进入便笺详情
 */
public class InboxFragment extends Fragment implements LazyLoad {
	/**
	 * Sent to the service as text, then parsed back in the handler to tell a full page from the
	 * last one.
	 */
	private static final String PAGE_SIZE = "20";
	private RefreshLayoutListView listView;
	private SwipeRefreshLayout swip;
	private DBJAdapter adapter;
	private List<DBJ> listData = new ArrayList<DBJ>();
	/**
	 * Stays 0 unless set, which requests type "2" and opens items with status "2".
	 */
	private int mListType;

	public void setListType(int mListType) {
		this.mListType = mListType;
	}

	/** 服务端列表类型：3 草稿，其余为已发 "2" */
	private String noteType() {
		return mListType == 3 ? "3" : "2";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inbox, container, false);
		swip = (SwipeRefreshLayout) view.findViewById(R.id.swip_index);
		swip.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
				R.color.swiperefresh_color3, R.color.swiperefresh_color4);
		swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		listView = (RefreshLayoutListView) view.findViewById(R.id.listView);
		adapter = new DBJAdapter(getActivity(), listData);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(new RefreshLayoutListView.OnLoadMore() {
			@Override
			public void loadMore() {
				loadPage(false);
			}
		});
		listView.SetTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DBJ dbj = (DBJ) adapter.getItem(position);
				// status：0 草稿箱，2 发文箱；viewstatus 1 表示从待发箱列表进入
				Intent intent = new Intent(getActivity(), ViewFileActivity.class);
				intent.putExtra("guid", dbj.getGuid());
				intent.putExtra("status", mListType == 3 ? "0" : "2");
				intent.putExtra("viewstatus", "1");
				startActivity(intent);
			}
		});
		loadData();
		return view;
	}

	@Override
	public void loadData() {
		// A call before the view exists sends no request.
		if (listView != null) {
			loadPage(true);
		}
	}

	/** first 为 true 取第一页并替换列表，否则取最后一条之前的一页追加 */
	private void loadPage(final boolean first) {
		// With nothing loaded there is no send date to page from, so loading is marked finished
		// without a request.
		if (!first && listData.isEmpty()) {
			listView.onLoadComplete(true);
			return;
		}
		// A first page sends an empty key; a later page sends the last item's send date, so the
		// reply continues after the items already shown.
		String split = first ? "" : listData.get(listData.size() - 1).getSenddate();
		// The account keys come from shared preferences and default to "". The last argument is
		// "1" for a first page and "0" otherwise.
		WebServiceNetworkAccess.GetNotePaperList(SpUtils.getString(getActivity(), "cutoveradGuid", ""),
				SpUtils.getString(getActivity(), "cutoverexchangeId", ""), noteType(), PAGE_SIZE, split, first ? "1" : "0",
				new WebService.Callback() {
					@Override
					public void handle(String result) {
						// The what value later decides between replacing the list and appending to
						// it.
						handler.sendMessage(handler.obtainMessage(first ? 1 : 0, result));
					}
				});
	}

	/**
	 * what 0 追加一页，1 替换为第一页，2 重新加载（便笺发送、修改或删除后由 MainActivity 转来）
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives before the view is created is dropped.
			if (listView == null) {
				return;
			}
			// what 2 restarts from the first page and carries no reply.
			if (msg.what == 2) {
				loadData();
				return;
			}
			swip.setRefreshing(false);
			String result = (String) msg.obj;
			// null and "anyType" both count as failure: loading is marked finished, and the toast
			// is shown only while the fragment is attached.
			if (result == null || result.equals("anyType")) {
				listView.onLoadComplete(true);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.abnormal, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			List<DBJ> page = new ArrayList<DBJ>();
			// "" and "<root />" give an empty page, which on a first page empties the list and
			// ends paging.
			if (!result.equals("") && !result.equals("<root />")) {
				try {
					XmlUtils.saxParse(result, new EmailListParser(page));
				} catch (Exception e) {
					// A parse error is only printed, so the list is still updated from whatever is
					// in page.
					e.printStackTrace();
				}
			}
			// Only a first page clears the list, so pull-to-refresh replaces the items while
			// load-more appends to them.
			if (msg.what == 1) {
				listData.clear();
			}
			listData.addAll(page);
			// A reply of 20 items leaves paging open; a reply of 7 items is shorter than 20 and
			// marks the end.
			listView.onLoadComplete(page.size() < Integer.parseInt(PAGE_SIZE));
			listView.onLoadCompleteClick(false);
			adapter.notifyDataSetChanged();
		}
	};
}
