/*
 * Forwards a flow item to chosen people. onCreate clears the shared recipient list and loads the
 * item's details (what 0). Recipients are picked in SelectPersonListActivity and removed by
 * tapping grid cells. Send builds an XML list of the selected users and passes it to
 * SendProcessEmail with the item's flow guid and type. A reply of "1" (what 1) closes the screen.
 * The handler also reloads the details on what 4, and the static selectactivity exposes the live
 * instance.
 */
package com.android.yawei.jhoa.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 转办：把待办件（extra strGuid 为文件guid）转给选定的人员，本人的该待办随之办结
 */
public class SelectRelationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
	 * older instance's teardown does not clear a newer one.
	 */
	public static SelectRelationActivity selectactivity;
	private MyApplication application;
	private String strGuid;
	private A_DBJ dbj;
	private GridView gridview;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relay);
		selectactivity = this;
		SysExitUtil.AddActivity(this);
		application = (MyApplication) getApplication();
		application.removeAllUser();
		strGuid = getIntent().getStringExtra("strGuid");
		((TextView) findViewById(R.id.text_title)).setText("转办");
		findViewById(R.id.LinTopBack).setOnClickListener(this);
		findViewById(R.id.LinSend).setOnClickListener(this);
		findViewById(R.id.ibtn_addreceiver).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				application.RemoveSelectedUsers(position);
				showUsers();
			}
		});
		LoadData();
	}

	/**
	 * Fetches the item by strGuid with the current user's name and guid from preferences. It also
	 * runs again on what 4.
	 */
	private void LoadData() {
		WebServiceNetworkAccess.GetFlowFileInfo(strGuid, "", SpUtils.getString(this, "cutoverdisplayName", ""),
				SpUtils.getString(this, "cutoveradGuid", ""), "", new WebService.Callback() {
					@Override
					public void handle(String result) {
						handler.sendMessage(handler.obtainMessage(0, result));
					}
				});
	}

	/**
	 * Grid positions equal indexes into the selected list, which the item click relies on when it
	 * removes a user.
	 */
	private void showUsers() {
		List<String> names = new ArrayList<String>();
		for (User user : application.getSelectedUsers()) {
			names.add(user.getDisplayName());
		}
		gridview.setAdapter(new ArrayAdapter<String>(this, R.layout.gridview_selr_item, R.id.tv_name, names));
	}

	/**
	 * what 0 待办件详情，1 转办结果，4 重新读取详情
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (msg.what == 4) {
				LoadData();
			} else if (msg.what == 0) {
				// null, "anyType" and "" mean no data, and an empty parse result is treated the
				// same way.
				List<A_DBJ> list = result == null || result.equals("anyType") || result.equals("") ? null : ResolveXML.parse_A_DBJ(result);
				if (list == null || list.isEmpty()) {
					Toast.makeText(SelectRelationActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				// dbj stays null on failure, which blocks Send. A null content is shown as ""
				// before HTML rendering.
				dbj = list.get(0);
				((TextView) findViewById(R.id.detail_title)).setText(dbj.getTitle());
				((TextView) findViewById(R.id.detail_content)).setText(dbj.getSendPerson() + "  " + dbj.getSendDate()
						+ "\n" + Html.fromHtml(dbj.getContent() == null ? "" : dbj.getContent()));
			} else if (msg.what == 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only "1" counts as success. It then posts what 2 with "0" to the main activity
				// if one exists.
				if ("1".equals(result)) {
					Toast.makeText(SelectRelationActivity.this, "转办成功", Toast.LENGTH_SHORT).show();
					if (MainActivity.mainAct != null) {
						MainActivity.mainAct.handler.sendMessage(MainActivity.mainAct.handler.obtainMessage(2, "0"));
					}
					finish();
				} else {
					Toast.makeText(SelectRelationActivity.this, "转办失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			case R.id.ibtn_addreceiver:
				startActivity(new Intent(this, SelectPersonListActivity.class));
				break;
			case R.id.LinSend:
				List<User> users = application.getSelectedUsers();
				if (dbj == null) {
					Toast.makeText(this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				} else if (users.isEmpty()) {
					Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
				} else {
					// Each user becomes one item element, for example <root><item name="A"
					// guid="g" type="1" exchangeid="e"/></root>.
					StringBuilder items = new StringBuilder("<root>");
					for (User u : users) {
						items.append("<item name=\"").append(u.getDisplayName()).append("\" guid=\"").append(u.getAdGuid())
								.append("\" type=\"").append(u.getSysflag()).append("\" exchangeid=\"").append(u.getExchangeID()).append("\"/>");
					}
					progressDialog = CustomProgressDialog.createDialog(this);
					progressDialog.setMessage("正在发送,请稍后...");
					progressDialog.show();
					// The flow guid and type come from the loaded item, and the file guid comes
					// from the intent extra.
					WebServiceNetworkAccess.SendProcessEmail(dbj.getFlowGUID(), strGuid, dbj.getType(), "", "转办",
							items.append("</root>").toString(), SpUtils.getString(this, "cutoverdisplayName", ""),
							SpUtils.getString(this, "cutoveradGuid", ""), new WebService.Callback() {
								@Override
								public void handle(String result) {
									handler.sendMessage(handler.obtainMessage(1, result));
								}
							});
				}
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the grid on return from SelectPersonListActivity, which edits the shared list.
		showUsers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared recipients so they do not carry over to the next screen that uses
		// them.
		application.removeAllUser();
		SysExitUtil.RemoveActivity(this);
		if (selectactivity == this) {
			selectactivity = null;
		}
	}
}
