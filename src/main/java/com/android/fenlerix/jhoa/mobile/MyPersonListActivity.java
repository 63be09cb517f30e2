/*
 * Shows the persons under a group or organisation path fetched from a web service and, in select
 * mode, adds or removes a tapped person in the application's selected-user list. Each reply
 * replaces users and builds a new adapter whose checked map marks already selected users 1 and all
 * others -11. Message what 11 moves into a deeper path and pushes the current guid onto paths;
 * back pops it and reloads, and leaves the screen only when the stack is empty.
 */
package com.android.fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.adapter.MyPersonAdapter;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.GroupPersonListActivity;
import com.android.yawei.jhoa.mobile.SelectPersonListActivity;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员列表：extras guid（群组Guid、组织路径，""为全部人员）、title、select（选人时点击勾选，选中的人放入MyApplication）；
 * 行上的“更多”（what 11，obj 为路径）进入该路径下的人员，返回键回到上一层
 */
public class MyPersonListActivity extends BaseActivity {
	/**
	 * Points to the latest created instance and is cleared on destroy only if it still points to
	 * that instance, so an older instance's destroy can't clear a newer one.
	 */
	public static MyPersonListActivity Activity_EntityActivity;
	private final ArrayList<String> paths = new ArrayList<String>();
	private List<User> users = new ArrayList<User>();
	private MyPersonAdapter adapter;
	private String guid;
	private boolean select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouppersonlist);
		SysExitUtil.AddActivity(this);
		Activity_EntityActivity = this;
		guid = getIntent().getStringExtra("guid");
		select = getIntent().getBooleanExtra("select", false);
		((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		if (select) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MyApplication app = (MyApplication) getApplication();
					// A negative index means the person isn't selected yet, so the tap adds them;
					// otherwise the tap removes the entry at that index.
					int i = SelectPersonListActivity.indexOf(app, users.get(position));
					if (i < 0) {
						app.addUser(users.get(position));
					} else {
						app.RemoveSelectedUsers(i);
					}
					// 1 marks the person as just added and -11 as just removed, the same values
					// used when the list is built.
					adapter.checkedMap.put(position, i < 0 ? 1 : -11);
					adapter.notifyDataSetChanged();
				}
			});
		}
		load();
	}

	private void load() {
		// A missing guid is sent as "", which lists all persons.
		WebServiceNetworkAccess.GetPersonList(guid == null ? "" : guid, new WebService.Callback() {
			public void handle(String result) {
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		});
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				String path = (String) msg.obj;
				// A null, empty or current path is ignored, so the stack never gets the same level
				// twice in a row.
				if (path == null || path.equals("") || path.equals(guid)) {
					return;
				}
				// The pushed guid can be null when the extra was missing; popping it back later
				// still loads all persons.
				paths.add(guid);
				guid = path;
				((TextView) findViewById(R.id.text_title)).setText(path);
				load();
			} else if (msg.what == 1) {
				// An invalid reply shows a toast and keeps the current list and adapter.
				if (!GroupPersonListActivity.isReply((String) msg.obj)) {
					Toast.makeText(MyPersonListActivity.this, R.string.abnormal, Toast.LENGTH_SHORT).show();
					return;
				}
				// users is replaced here, and item clicks read the new list by position.
				users = GroupPersonListActivity.parsePersons((String) msg.obj);
				Map<Integer, Integer> checked = new HashMap<Integer, Integer>();
				for (int i = 0; i < users.size(); i++) {
					checked.put(i, SelectPersonListActivity.indexOf((MyApplication) getApplication(), users.get(i)) < 0 ? -11 : 1);
				}
				adapter = new MyPersonAdapter(MyPersonListActivity.this, users, checked);
				((ListView) findViewById(R.id.listView)).setAdapter(adapter);
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (paths.isEmpty()) {
			super.onBackPressed();
			return;
		}
		guid = paths.remove(paths.size() - 1);
		((TextView) findViewById(R.id.text_title)).setText(paths.isEmpty() ? getIntent().getStringExtra("title") : guid);
		load();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Activity_EntityActivity == this) {
			Activity_EntityActivity = null;
		}
		SysExitUtil.RemoveActivity(this);
	}
}
