/*
 * Lists the current user's favourite folders and, depending on the "type" extra, either opens a
 * folder or picks one to file the item named by the "guid" extra into. ListFolder fetches the
 * folders as JSON, parses them with fastjson into listFolderBeans and binds them to
 * ShoucangFolderAdapter on the UI thread. In pick mode (type 1), a tap marks a single folder as
 * checked and the visible sure button calls ChangeFolder, which sets result code 100 and finishes
 * on a "true" reply. In every other mode, a tap opens ShoucangListActivity for that folder.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.ShoucangFolderAdapter;
import com.android.yawei.jhoa.bean.ListFolderBean;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ShoucangFolderActivity extends BaseActivity {
	private ListView listview;
	private CustomProgressDialog progressDialog;
	private String userGuid, todealGuid;
	private ShoucangFolderAdapter adapter;
	private int type;
	private List<ListFolderBean> listFolderBeans;
	private ListFolderBean selectBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang_folder);
		try {
			userGuid = SpUtils.getString(getApplicationContext(),
					"cutoveradGuid", "");
			// A missing or empty "type" means 0, and "1" parses to 1. A non-numeric value throws
			// here, and the catch below then skips both the view setup and the folder load.
			type = !TextUtils.isEmpty(getIntent().getStringExtra("type")) ? Integer
					.valueOf(getIntent().getStringExtra("type")) : 0;
			todealGuid = getIntent().getStringExtra("guid");
			// The list starts empty so taps and the selection loop have something to work on
			// before the server reply replaces it.
			listFolderBeans = new ArrayList<ListFolderBean>();
			InitView();
			ListFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(onItemClickListener);
		LinearLayout sure = (LinearLayout) findViewById(R.id.sure);
		// Only pick mode shows the confirm button.
		if (type == 1) {
			sure.setVisibility(View.VISIBLE);
		} else {
			sure.setVisibility(View.GONE);
		}
	}

	private void ListFolder() {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		WebServiceNetworkAccess.ListFolder(userGuid, new WebService.Callback() {
			@Override
			public void handle(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// An empty reply or "anyType" keeps the current list and only shows a
						// failure toast.
						if ("anyType".equals(result) || TextUtils.isEmpty(result)) {
							Toast.makeText(getApplicationContext(), "获取数据失败!",
									Toast.LENGTH_LONG).show();
						} else {
							listFolderBeans = JSON.parseArray(result,
									ListFolderBean.class);
							adapter = new ShoucangFolderAdapter(listFolderBeans, ShoucangFolderActivity.this);
							listview.setAdapter(adapter);
						}
					}
				});
			}
		});
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;

			case R.id.sure:
				// ChangeFolder reads selectBean's guid, so confirming without a selection stops
				// here.
				if (selectBean == null) {
					Toast.makeText(getApplicationContext(),
							"请选择文件夹进行收藏！", Toast.LENGTH_LONG).show();
					return;
				}
				ChangeFolder();

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (type == 1) {
				// Clearing every flag before setting the tapped one leaves exactly one folder
				// checked: tapping folder 2 after folder 0 leaves only folder 2 at 1.
				for (ListFolderBean folders : listFolderBeans) {
					folders.setCheck(0);
				}
				listFolderBeans.get(position).setCheck(1);
				selectBean = (ListFolderBean) adapter.getItem(position);
				adapter.UpData(listFolderBeans);
				adapter.notifyDataSetChanged();
			} else {
				ListFolderBean folder = (ListFolderBean) adapter
						.getItem(position);
				Intent intent = new Intent(ShoucangFolderActivity.this,
						ShoucangListActivity.class);
				intent.putExtra("guid", folder.getGuid());
				startActivity(intent);
			}
		}
	};

	private void ChangeFolder() {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("收藏中...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The request carries the item guid, the user guid, a fixed "1" and the chosen folder's
		// guid.
		WebServiceNetworkAccess.ChangeFolder(todealGuid,
				userGuid, "1", selectBean.getGuid(),
				new WebService.Callback() {
					@Override
					public void handle(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if ("true".equals(result)) {
									Toast.makeText(getApplicationContext(),
											"收藏成功！", Toast.LENGTH_LONG).show();
									// Result code 100 is set only on a "true" reply, just before
									// closing.
									setResult(100);
									finish();
								} else {
									Toast.makeText(getApplicationContext(),
											"收藏失败！", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
	}
}
