/*
 * Re-sends an existing note to chosen recipients as a new note. onCreate clears the
 * application-wide recipient list and loads the note by guid (what 0), which refills that list
 * from the note's semicolon-joined recipient fields. Send runs a three-step chain through one
 * handler: RepeatNotePaper copies the note (what 1), UpdateNotePaperForBigAttach saves a Mail XML
 * for the copy (what 2), and SendNotePaper sends the saved guid (what 3). The header built in
 * onClick is reused by steps 2 and 3. Recipients are removed here by tapping grid cells and added
 * in SelectPersonListActivity.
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
import com.android.yawei.jhoa.bean.InboxDetail;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 重新拟制：把已发便笺（extra guid）连同附件复制成新便笺，发给选定的接收人（默认原接收人）
 */
public class ReissueActivity extends BaseActivity implements View.OnClickListener {
	private MyApplication application;
	/**
	 * header is set only when Send is pressed, and it must exist before what 1 and what 2 are
	 * handled.
	 */
	private String strGuid, exchangeId, userGuid, userName, header;
	private InboxDetail detail;
	private GridView gridview;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relay);
		SysExitUtil.AddActivity(this);
		application = (MyApplication) getApplication();
		// The recipient list lives in MyApplication and is shared with SelectPersonListActivity.
		// Clearing it here keeps an earlier screen's picks out.
		application.removeAllUser();
		strGuid = getIntent().getStringExtra("guid");
		exchangeId = SpUtils.getString(this, "cutoverexchangeId", "");
		userGuid = SpUtils.getString(this, "cutoveradGuid", "");
		userName = SpUtils.getString(this, "cutoverdisplayName", "");
		((TextView) findViewById(R.id.text_title)).setText("重新拟制");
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
		WebServiceNetworkAccess.GetNotePaperInfoByGUID(strGuid, exchangeId, userGuid, userName, callback(0));
	}

	/**
	 * Wraps each web call so its reply reaches handler with the given what code, keeping view
	 * updates on the handler's thread.
	 */
	private WebService.Callback callback(final int what) {
		return new WebService.Callback() {
			@Override
			public void handle(String result) {
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		};
	}

	private void showUsers() {
		List<String> names = new ArrayList<String>();
		for (User user : application.getSelectedUsers()) {
			names.add(user.getDisplayName());
		}
		gridview.setAdapter(new ArrayAdapter<String>(this, R.layout.gridview_selr_item, R.id.tv_name, names));
	}

	/**
	 * Keeps split arrays aligned. A shorter array yields "" instead of throwing; for example,
	 * names "A;B" with sysflags "1" gives B an empty sysflag.
	 */
	private static String at(String[] values, int i) {
		return i < values.length ? values[i] : "";
	}

	/**
	 * Escapes &, < and > for values placed in XML element text, and null becomes "". The & is
	 * replaced first so the entities added afterwards are not escaped a second time.
	 */
	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * what 0 原便笺详情，1 复制出的新便笺，2 新便笺保存结果（其guid），3 发送结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// Any of these four replies counts as failure for every step.
			boolean failed = result == null || result.equals("") || result.equals("anyType") || result.equals("0");
			if (msg.what == 0) {
				List<InboxDetail> list = failed ? null : ResolveXML.parseInbox(result);
				if (list == null || list.isEmpty()) {
					Toast.makeText(ReissueActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				detail = list.get(0);
				((TextView) findViewById(R.id.detail_title)).setText(detail.getTitle());
				((TextView) findViewById(R.id.detail_content)).setText(Html.fromHtml(detail.getContent()));
				// The four fields are parallel lists joined by ";". The guid list drives the loop,
				// and empty guids are skipped, as in "A;;B".
				String[] names = detail.getZsorg().split(";"), guids = detail.getZsorgadguid().split(";");
				String[] sysflags = detail.getSysflag().split(";"), servers = detail.getServerflag().split(";");
				for (int i = 0; i < guids.length; i++) {
					if (guids[i].equals("")) {
						continue;
					}
					User user = new User();
					user.setDisplayName(at(names, i));
					user.setAdGuid(guids[i]);
					user.setSysflag(at(sysflags, i));
					user.setExchangeID(at(servers, i));
					application.addUser(user);
				}
				showUsers();
				return;
			}
			// From here on only the send chain (what 1 to 3) is handled. A failure at any step
			// closes the dialog and stops the chain.
			if (failed) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ReissueActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (msg.what == 1) {
				List<A_DBJ> copy = ResolveXML.parse_A_DBJ(result);
				// If no copied note parses, the chain jumps to what 3 with "0", which the failure
				// check above reports as a failed send.
				if (copy.isEmpty()) {
					handler.sendMessage(handler.obtainMessage(3, "0"));
					return;
				}
				// Rejoins the selected users into the four parallel ";" lists. sep is "" only for
				// the first user, so two users give "A;B".
				StringBuilder names = new StringBuilder(), guids = new StringBuilder(), sysflags = new StringBuilder(), servers = new StringBuilder();
				for (User u : application.getSelectedUsers()) {
					String sep = guids.length() == 0 ? "" : ";";
					names.append(sep).append(u.getDisplayName());
					guids.append(sep).append(u.getAdGuid());
					sysflags.append(sep).append(u.getSysflag());
					servers.append(sep).append(u.getExchangeID());
				}
				// Content is the note's HTML rendered to plain text inside CDATA. Any "]]>" is
				// split across two CDATA sections so the section cannot end early. The user name,
				// title and recipient names are escaped with esc().
				String mail = "<Mail><Guid>" + copy.get(0).getGuid() + "</Guid><dispatchPerson>" + esc(userName) + "</dispatchPerson><dispatchPersonGuid>"
						+ userGuid + "</dispatchPersonGuid><Title>" + esc(detail.getTitle()) + "</Title><Content><![CDATA["
						+ Html.fromHtml(detail.getContent()).toString().trim().replace("]]>", "]]]]><![CDATA[>") + "]]></Content><zsOrg>" + esc(names.toString())
						+ "</zsOrg><zsOrgAdGuid>" + guids + "</zsOrgAdGuid><sysflag>" + sysflags + "</sysflag><serverflag>" + servers
						+ "</serverflag><attachfolder></attachfolder><dbName>" + exchangeId + "</dbName><filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
				WebServiceNetworkAccess.UpdateNotePaperForBigAttach(mail, header, callback(2));
			} else if (msg.what == 2) {
				// result here is the saved note's guid returned by step 2.
				WebServiceNetworkAccess.SendNotePaper(result, exchangeId, header, callback(3));
			} else if (msg.what == 3) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only "1" counts as success.
				if (!"1".equals(result)) {
					Toast.makeText(ReissueActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(ReissueActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				if (MainActivity.mainAct != null) {
					// Posts what 3 with "2" to the main activity if one exists, then closes this
					// screen.
					MainActivity.mainAct.handler.sendMessage(MainActivity.mainAct.handler.obtainMessage(3, "2"));
				}
				finish();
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
				// detail stays null until what 0 succeeds.
				if (detail == null) {
					Toast.makeText(this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				} else if (application.getSelectedUsers().isEmpty()) {
					Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = CustomProgressDialog.createDialog(this);
					progressDialog.setMessage("正在发送,请稍后...");
					progressDialog.show();
					// The header is rebuilt on every send, with the user name and title escaped.
					header = "<root><userguid>" + userGuid + "</userguid><username>" + esc(userName) + "</username><devicename>"
							+ Constants.mobileName + "</devicename><title>" + esc(detail.getTitle()) + "</title></root>";
					// The copy is made from the original strGuid, not from the loaded detail.
					WebServiceNetworkAccess.RepeatNotePaper(strGuid, userName, userGuid, exchangeId, header, callback(1));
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
	}
}
