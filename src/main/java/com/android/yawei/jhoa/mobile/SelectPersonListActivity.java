/*
 * Lets the user toggle whole groups of recipients in the selected-user list held by MyApplication.
 * The group list loads as what 1. Tapping a group with no cached members fetches them (what 2),
 * adds those not yet selected by adGuid, and caches them in groupUsers under the row position.
 * Tapping a cached group removes those members and drops the cache entry. onDestroy rebuilds the
 * list from the users captured in before unless OK was pressed. On success, a what 3 reply is
 * returned to the opener through setResult.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.adapter.CommonGroupAdapter;
import com.android.fenlerix.jhoa.bean.GroupBean;
import com.android.fenlerix.jhoa.mobile.MyPersonListActivity;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择接收人：点群组选中/取消其全部人员，“全部人员”里逐个勾选；选中的人随时在 MyApplication 中，
 * 确定后置 Constants.IsOkSelectPerson，不确定就返回则恢复打开时的选择。handler 的 what 3 为转督查结果
 */
public class SelectPersonListActivity extends BaseActivity {
	protected CustomProgressDialog progressDialog;
	private MyApplication application;
	/**
	 * The selection captured at open. onDestroy uses it when ok is false.
	 */
	private ArrayList<User> before;
	private boolean ok;
	private List<GroupBean> groups = new ArrayList<GroupBean>();
	/**
	 * Members of each group, keyed by list position. A key is present only while that group's
	 * members are applied.
	 */
	private final Map<Integer, List<User>> groupUsers = new HashMap<Integer, List<User>>();
	private CommonGroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouppersonlist);
		application = (MyApplication) getApplication();
		before = application.getSelectedUsers();
		((TextView) findViewById(R.id.text_title)).setText("选择接收人");
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.LinOk).setVisibility(View.VISIBLE);
		findViewById(R.id.LinOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ok = true;
				Constants.IsOkSelectPerson = true;
				finish();
			}
		});
		findViewById(R.id.text_all).setVisibility(View.VISIBLE);
		findViewById(R.id.text_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SelectPersonListActivity.this, MyPersonListActivity.class);
				intent.putExtra("guid", "");
				intent.putExtra("title", "全部人员");
				intent.putExtra("select", true);
				startActivity(intent);
			}
		});
		((ListView) findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// remove() both reads and clears the cache, so each tap toggles: with no entry the
				// group is loaded and added, and with an entry it is removed.
				List<User> members = groupUsers.remove(position);
				if (members == null) {
					WebServiceNetworkAccess.GetPersonList(groups.get(position).getGuid(), new WebService.Callback() {
						public void handle(String result) {
							// arg1 carries the group position so the reply can be tied back to the
							// tapped row.
							handler.sendMessage(handler.obtainMessage(2, position, 0, result));
						}
					});
					return;
				}
				for (User user : members) {
					// People are removed by adGuid match, so a person who also came from another
					// group or from the all-people screen is removed too.
					int i = indexOf(application, user);
					if (i >= 0) {
						application.RemoveSelectedUsers(i);
					}
				}
				// The row's checkedMap entry is set to -11 here, and to 1 when members are added
				// in what 2.
				adapter.checkedMap.put(position, -11);
				adapter.notifyDataSetChanged();
			}
		});
		WebServiceNetworkAccess.GetGroupList(SpUtils.getString(this, "cutoveradGuid", ""), new WebService.Callback() {
			public void handle(String result) {
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		});
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (msg.what == 3) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// 成功时结果交回打开者（ReceiptEmail 的 what 8 提示并更新列表）
				if (GroupPersonListActivity.isReply(result) && !"0".equals(result)) {
					setResult(RESULT_OK, new Intent().putExtra("result", result));
					finish();
				} else {
					Toast.makeText(SelectPersonListActivity.this, "转督查失败", Toast.LENGTH_SHORT).show();
				}
			} else if (!GroupPersonListActivity.isReply(result)) {
				Toast.makeText(SelectPersonListActivity.this, R.string.abnormal, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				groups = GroupPersonListActivity.parseGroups(result);
				adapter = new CommonGroupAdapter(SelectPersonListActivity.this, groups);
				((ListView) findViewById(R.id.listView)).setAdapter(adapter);
			} else if (msg.what == 2) {
				List<User> members = GroupPersonListActivity.parsePersons(result);
				for (User user : members) {
					// Anyone already selected, matched by adGuid, is skipped, so overlapping
					// groups add each person once.
					if (indexOf(application, user) < 0) {
						application.addUser(user);
					}
				}
				// Caches the full fetched list, including people who were already selected, so a
				// later tap on this row removes them as well.
				groupUsers.put(msg.arg1, members);
				adapter.checkedMap.put(msg.arg1, 1);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** 已选人员中与 user 的 adGuid 相同者的位置，没有时为 -1 */
	public static int indexOf(MyApplication application, User user) {
		List<User> list = application.getSelectedUsers();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAdGuid().equals(user.getAdGuid())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without OK, clears the shared list and re-adds the users captured in before.
		if (!ok) {
			application.removeAllUser();
			for (User user : before) {
				application.addUser(user);
			}
		}
	}
}
