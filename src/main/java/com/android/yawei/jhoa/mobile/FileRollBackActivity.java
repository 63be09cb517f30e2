/*
 * Lists the rollback records for one document, identified by the strGuid, rollbackStatus and
 * docType intent extras. onCreate shows a loading dialog and requests the records, and
 * pull-to-refresh sends the same request; both replies arrive as what 0 messages. handleMessage
 * stops the refresh spinner and parses non-empty XML into FileRollBack items with
 * ResolveXML.SetInboxItem. It builds the adapter on the first reply and swaps the new list into it
 * on later ones. An empty reply clears the list, and the loading dialog is dismissed whatever the
 * outcome.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.fenlerix.jhoa.adapter.FileRollBackAdapter;
import com.android.yawei.jhoa.bean.FileRollBack;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文回退列表
 */
public class FileRollBackActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linBack;
	private SwipeRefreshLayout swip; // 下拉刷新的对象
	private CustomProgressDialog progressDialog;
	/**
	 * Starts as an empty list and is replaced by each parsed reply.
	 */
	private List<FileRollBack> dataset;
	/**
	 * Stays null until the first reply with data, which is why the empty-reply branch checks it
	 * before clearing.
	 */
	private FileRollBackAdapter adapter = null;
	private RefreshLayoutListView pullRefreshList;
	private String strGuid,rollbackStatus,docType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filerollbacklist);
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		try {
			SysExitUtil.AddActivity(this);
			strGuid = getIntent().getStringExtra("strGuid");
			rollbackStatus = getIntent().getStringExtra("rollbackStatus");
			docType = getIntent().getStringExtra("docType");
			dataset = new ArrayList<FileRollBack>();
			InitView();
			WebServiceNetworkAccess.GetFileRollbackSimpleInfo(strGuid, rollbackStatus,docType, new WebService.Callback() {
				@Override
				public void handle(String result) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		pullRefreshList = (RefreshLayoutListView) findViewById(R.id.listView);
		pullRefreshList.onLoadComplete(true);
		
		swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		swip.setColorSchemeResources(R.color.swiperefresh_color1,R.color.swiperefresh_color2,R.color.swiperefresh_color3, R.color.swiperefresh_color4);// 设置下拉进度的主题颜色
		swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Uses the same three extras as the first load, so a refresh reloads the same
				// document's records.
				WebServiceNetworkAccess.GetFileRollbackSimpleInfo(strGuid, rollbackStatus,docType, new WebService.Callback() {
					@Override
					public void handle(String result) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinTopBack:
			this.finish();
			break;
		}
	}

	public Handler handler = new Handler() { // 异步方法
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// Ends the pull-to-refresh animation; the first load comes from onCreate, not
					// from a pull.
					if (swip.isShown()) {
						swip.setRefreshing(false);
					}
					// Three outcomes are handled. Real XML is shown; "" or "<root />" (an empty
					// root element) means there are no records; null or "anyType" is reported as
					// an error.
					if (msg.obj != null && (!msg.obj.equals("anyType")&&!msg.obj.toString().equals(""))&&!msg.obj.toString().equals("<root />")) {
						dataset = ResolveXML.SetInboxItem((String) msg.obj);
						// The first reply creates the adapter. Later ones, such as a refresh, pass
						// the new list to UpData instead of building another adapter.
						if (adapter == null) {
							adapter = new FileRollBackAdapter(FileRollBackActivity.this, dataset);
							pullRefreshList.setAdapter(adapter);
						} else {
							adapter.UpData(dataset);
							adapter.notifyDataSetChanged();
						}

					} else if (msg.obj != null && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))) {
						if (progressDialog.isShowing()) { progressDialog.dismiss();}
						if (adapter != null) {
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(FileRollBackActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					} else {
						if (progressDialog.isShowing()) { progressDialog.dismiss();}
						Toast.makeText(FileRollBackActivity.this, getResources().getString(R.string.abnormal), Toast.LENGTH_SHORT).show();
					}
					// Covers the data branch, which does not dismiss the dialog itself.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the AddActivity registration made in onCreate.
		SysExitUtil.RemoveActivity(this);
	}
}
