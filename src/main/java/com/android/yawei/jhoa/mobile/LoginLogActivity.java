/*
 * Shows the current user's login log. onCreate shows a loading dialog, builds the views and
 * requests the records for the "cutoveradGuid" preference. The reply comes back as a what 0
 * message. The handler dismisses the dialog, parses the XML with ResolveXML.parseLog and binds the
 * result to the list through a LogAdapter.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.LogAdapter;
import com.android.yawei.jhoa.bean.DataSet;
import com.android.yawei.jhoa.bean.UserLog;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

public class LoginLogActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linBack;
	private ListView logList;
	private LogAdapter adapter = null; // 适配器
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载数据，请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		SysExitUtil.AddActivity(this);
		try {
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is sent even if InitView threw, since that exception is caught above.
		WebServiceNetworkAccess.GetUserLoginInfo(
				SpUtils.getString(this, "cutoveradGuid", ""), new WebService.Callback() {
					@Override
					public void handle(String result) {
						Message msg = new Message();
						msg.obj = result;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
	}

	private void InitView() throws Exception {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		logList = (ListView) findViewById(R.id.Log_list);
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
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String result = (String) msg.obj;
					// Null, "", "0" and "anyType" are all shown as a network failure; anything
					// else is parsed.
					if (result != null && (!result.equals("")) && (!result.equals("0"))
							&& (!result.equals("anyType"))) {
						DataSet<UserLog> dataset = ResolveXML.parseLog(result);
						// Only one request is made, so the adapter is created here. The append
						// branch would add to the existing rows rather than replace them.
						if (adapter == null) {
							adapter = new LogAdapter(LoginLogActivity.this, dataset);
							logList.setAdapter(adapter);
						} else {
							adapter.append(dataset);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(LoginLogActivity.this, "网络异常，获取数据失败", Toast.LENGTH_SHORT).show();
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
