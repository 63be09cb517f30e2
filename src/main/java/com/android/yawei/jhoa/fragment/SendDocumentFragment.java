package com.android.yawei.jhoa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.fenlerix.jhoa.adapter.AllFlowFileAdapter;
import com.android.yawei.jhoa.bean.AllFlowFileBean;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.FlowDetailActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收文管理的一页：listType 为 R.array.document_swgl 的下标，0 待办收文，1 已办收文（收文类待办），2 全部收文
 */
public class SendDocumentFragment extends Fragment {
	/**
	 * Rows asked for per request; a reply with fewer rows than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 20;
	private static final String DOC_TYPE = "101";
	private int listType;
	private int pageIndex = 1;
	/**
	 * Paging cursor for every type except 2. It holds the send date of the last parsed row and is
	 * reset to empty on refresh so the next request starts from the top.
	 */
	private String splitValue = "";
	private final List<AllFlowFileBean> listData = new ArrayList<AllFlowFileBean>();
	/**
	 * DBJ rows kept in the same order as listData so that position i refers to the same item in
	 * both lists. It stays empty for type 2.
	 */
	private final List<DBJ> todoRows = new ArrayList<DBJ>();
	private AllFlowFileAdapter adapter;
	private RefreshLayoutListView listView;
	private SwipeRefreshLayout swip;

	/**
	 * Stored as fragment arguments so the value comes back when the system recreates the fragment;
	 * call this before the fragment is added.
	 */
	public void setListType(int listType) {
		Bundle args = new Bundle();
		args.putInt("listType", listType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_senddocument, container, false);
		// Without arguments the fragment falls back to type 0.
		listType = getArguments() == null ? 0 : getArguments().getInt("listType");
		listView = (RefreshLayoutListView) view.findViewById(R.id.listView);
		adapter = new AllFlowFileAdapter(listData, getActivity());
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(new RefreshLayoutListView.OnLoadMore() {
			@Override
			public void loadMore() {
				GetData(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions beyond the loaded rows are ignored.
				if (listType == 2 && position < listData.size()) {
					startActivity(new Intent(getActivity(), FlowDetailActivity.class).putExtra("guid", listData.get(position).getGuid()));
				} else if (listType != 2 && position < todoRows.size()) {
					OpenTodo(todoRows.get(position));
				}
			}
		});
		swip = (SwipeRefreshLayout) view.findViewById(R.id.swip_index);
		swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetData(true);
			}
		});
		// Shows the spinner and loads the first page as soon as the view exists.
		swip.setRefreshing(true);
		GetData(true);
		return view;
	}

	/** 待办、已办收文：取详情后如待办列表一样打开 DBJDetailActivity */
	private void OpenTodo(final DBJ dbj) {
		// Fetches details by GUID with the stored exchange id. The detail activity opens only if
		// the fragment is still attached and the reply is neither empty nor "anyType"; it receives
		// the row, its unread flag, listType as "sign" and the raw XML. On any other reply nothing
		// happens.
		WebServiceNetworkAccess.GetTodealMutiInfoByGUID(dbj.getGuid(), SpUtils.getString(getActivity(), "cutoverexchangeId", ""), "android", "",
				new WebService.Callback() {
					@Override
					public void handle(final String xml) {
						// The fragment may have been detached by the time the callback runs; a
						// null activity means the reply is dropped.
						final FragmentActivity activity = getActivity();
						if (activity != null && !TextUtils.isEmpty(xml) && !"anyType".equals(xml)) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(activity, DBJDetailActivity.class).putExtra("dbj", dbj).putExtra("dbj_weidu", dbj.getIsnew())
											.putExtra("sign", String.valueOf(listType)).putExtra("outsysurl", "").putExtra("xml", xml));
								}
							});
						}
					}
				});
	}

	private void GetData(final boolean refresh) {
		// Refresh resets the page to 1, and each load-more adds one: page 1 followed by a
		// load-more requests page 2. Only the type 2 request uses this value.
		pageIndex = refresh ? 1 : pageIndex + 1;
		if (refresh) {
			splitValue = "";
		}
		String userGuid = SpUtils.getString(getActivity(), "cutoveradGuid", "");
		WebService.Callback callback = new WebService.Callback() {
			@Override
			public void handle(final String result) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowData(refresh, result);
						}
					});
				}
			}
		};
		if (listType == 2) {
			WebServiceNetworkAccess.ListReceiveFlowByDateOrUser("5", pageIndex, PAGE_SIZE, "", userGuid, callback);
		} else {
			WebServiceNetworkAccess.getNewestToDealList(String.valueOf(PAGE_SIZE), splitValue, userGuid, String.valueOf(listType),
					SpUtils.getString(getActivity(), "cutoverexchangeId", ""), "0", DOC_TYPE, callback);
		}
	}

	/**
	 * Runs on the UI thread. An "anyType" reply is sent to the catch block, which shows a toast,
	 * ends loading with no more pages and leaves both lists as they were. An empty reply yields no
	 * rows, so a refresh empties the list.
	 */
	private void ShowData(boolean refresh, String result) {
		swip.setRefreshing(false);
		List<AllFlowFileBean> list = new ArrayList<AllFlowFileBean>();
		List<DBJ> dbjs = new ArrayList<DBJ>();
		try {
			if ("anyType".equals(result)) {
				throw new Exception(result);
			} else if (TextUtils.isEmpty(result)) {
				// 无数据
			} else if (listType == 2) {
				list = JSON.parseArray(result, AllFlowFileBean.class);
			} else {
				XmlUtils.saxParse(result, new EmailListParser(dbjs));
				for (DBJ dbj : dbjs) {
					AllFlowFileBean bean = new AllFlowFileBean();
					bean.setGuid(dbj.getGuid());
					bean.setTitle(dbj.getTitle());
					bean.setSender(dbj.getSendperson());
					bean.setTime(dbj.getSenddate());
					list.add(bean);
					// Once the loop ends, the cursor holds the send date of the last row. If the
					// page was empty, the cursor keeps its old value.
					splitValue = dbj.getSenddate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_LONG).show();
			listView.onLoadComplete(true);
			return;
		}
		// Refresh replaces the rows and load-more appends them, and both lists are cleared
		// together to keep them aligned.
		if (refresh) {
			listData.clear();
			todoRows.clear();
		}
		listData.addAll(list);
		todoRows.addAll(dbjs);
		adapter.notifyDataSetChanged();
		// For example, 20 rows leave load-more enabled, while 7 rows mark the end.
		listView.onLoadComplete(list.size() < PAGE_SIZE);
	}
}
