/*
 * Lets the user edit the home-screen module set kept in AppModuleDatabase. Tapping a module in the
 * upper grid deletes it, and tapping one in the built-in grid or the server group list inserts it.
 * show() rebuilds all three views from the current table, offering only built-in entries and
 * server options whose enName is not already on the home list. Server groups arrive later through
 * handler what 0 and are stored in serverGroups before show() filters them again. Every change
 * goes through changed(), which redraws this screen and then posts a message to whichever of
 * MainActivityV3/V4 is alive.
 */
package com.android.yawei.jhoa.mobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.Interface.GridItemCilckCallback;
import com.android.fenlerix.jhoa.fragment.MoreAppFragment;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.MainGridViewAdapterV2;
import com.android.yawei.jhoa.adapter.MoreFunctionAdapter;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.yawei.jhoa.bean.MoreGroupBean;
import com.android.yawei.jhoa.db.AppModuleDatabase;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页模块管理：首页（AppModuleDatabase）中的模块点击移除，内置模块和服务端为用户配置的模块点击添加；
 * 改动后通知 MainActivityV3 / V4 重新读取模块表
 */
public class MoreFunctionActivity extends BaseActivity implements GridItemCilckCallback {
	/**
	 * Pairs of enName and label. Index i matches ICONS[i], so both arrays must keep the same
	 * length and order.
	 */
	private static final String[][] BUILTIN = {{"daiban", "待办"}, {"daipi", "待批"}, {"yiban", "已办"}, {"youjian", "便笺"},
			{"caogao", "草稿"}, {"yifa", "已发"}, {"contact", "通讯录"}, {"chart", "沟通"}, {"note", "记事本"}};
	private static final int[] ICONS = {R.drawable.ic_daiban, R.drawable.ic_daipi, R.drawable.ic_yiban, R.drawable.ic_youjian,
			R.drawable.ic_caogao, R.drawable.ic_yifa, R.drawable.ic_tongxunlu, R.drawable.ic_goutong, R.drawable.ic_jishiben};
	private AppModuleDatabase dbHelper;
	/**
	 * Home modules as last read by show(). Click positions in the upper grid index into this list,
	 * so it must be refreshed together with that grid's adapter.
	 */
	private List<AppOptionBean> mine = new ArrayList<AppOptionBean>();
	/**
	 * Unfiltered server groups. The list is empty until the web call returns, so the first show()
	 * lists only built-in candidates.
	 */
	private List<MoreGroupBean> serverGroups = new ArrayList<MoreGroupBean>();
	private MoreFunctionAdapter serverAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_function);
		SysExitUtil.AddActivity(this);
		dbHelper = ((MyApplication) getApplication()).GetModuleSQLHepler();
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((GridView) findViewById(R.id.gridview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppOptionBean bean = mine.get(position);
				// The entry with enName "more" cannot be removed. add() also relies on finding it
				// in mine to keep it last.
				if (bean.getEnName().equals("more")) {
					Toast.makeText(MoreFunctionActivity.this, "该模块不能移除", Toast.LENGTH_SHORT).show();
					return;
				}
				// Deletes by enName. changed() then re-reads the table, so mine and both candidate
				// lists reflect the removal.
				dbHelper.DeleteAppModule(bean.getEnName());
				changed();
			}
		});
		((GridView) findViewById(R.id.gird)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the built-in grid's adapter, which show() built only from
				// entries not yet on the home list.
				add((AppOptionBean) parent.getItemAtPosition(position));
			}
		});
		// The adapter is created once around the empty list. show() later swaps its data through
		// UpData instead of setting a new adapter.
		serverAdapter = new MoreFunctionAdapter(serverGroups, this, this);
		((ListView) findViewById(R.id.moreList)).setAdapter(serverAdapter);
		show();
		// Account guid and exchange id come from preferences. The raw reply is posted to handler
		// as what 0, so parsing and view updates run on the thread that created the handler.
		WebServiceNetworkAccess.GetModuleInfoByUserGuid(SpUtils.getString(this, "cutoveradGuid", ""),
				SpUtils.getString(this, "cutoverexchangeId", ""), Constants.APPGUID, new WebService.Callback() {
					@Override
					public void handle(String result) {
						handler.sendMessage(handler.obtainMessage(0, result));
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null from parseModules means failure. The previous serverGroups and views are
			// kept.
			List<MoreGroupBean> groups = MoreAppFragment.parseModules((String) msg.obj);
			if (groups == null) {
				Toast.makeText(MoreFunctionActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			serverGroups = groups;
			show();
		}
	};

	/**
	 * Matches enName against mine, so the answer reflects the table only as of the last show().
	 */
	private boolean onHome(String enName) {
		for (AppOptionBean bean : mine) {
			if (bean.getEnName().equals(enName)) {
				return true;
			}
		}
		return false;
	}

	/** 首页模块和尚未添加的模块 */
	private void show() {
		// The table is read first because every onHome() call below tests against this fresh list.
		mine = dbHelper.GetAppByTable();
		((GridView) findViewById(R.id.gridview)).setAdapter(new MainGridViewAdapterV2(mine, this));
		List<AppOptionBean> builtin = new ArrayList<AppOptionBean>();
		// Example: if daiban and note are already on the home list, the other seven built-ins are
		// offered, each with the icon at its own index.
		for (int i = 0; i < BUILTIN.length; i++) {
			if (!onHome(BUILTIN[i][0])) {
				AppOptionBean bean = new AppOptionBean();
				bean.setEnName(BUILTIN[i][0]);
				bean.setName(BUILTIN[i][1]);
				bean.setImageId(ICONS[i]);
				builtin.add(bean);
			}
		}
		((GridView) findViewById(R.id.gird)).setAdapter(new MainGridViewAdapterV2(builtin, this));
		List<MoreGroupBean> groups = new ArrayList<MoreGroupBean>();
		for (MoreGroupBean group : serverGroups) {
			List<AppOptionBean> options = new ArrayList<AppOptionBean>();
			for (AppOptionBean bean : group.getListOption()) {
				if (!onHome(bean.getEnName())) {
					options.add(bean);
				}
			}
			// A group whose options are all already on the home list is dropped rather than shown
			// empty.
			if (!options.isEmpty()) {
				MoreGroupBean g = new MoreGroupBean();
				g.setGroupName(group.getGroupName());
				g.setListOption(options);
				groups.add(g);
			}
		}
		serverAdapter.UpData(groups);
		serverAdapter.notifyDataSetChanged();
	}

	/** 模块加到首页末尾，“更多”始终排在最后 */
	private void add(AppOptionBean bean) {
		// An empty name is replaced by the module name before the bean is inserted.
		if (bean.getName().equals("")) {
			bean.setName(bean.getModulename());
		}
		// Looks for the "more" entry. If found, it is deleted and re-inserted in the same call
		// after the new bean, because Arrays.asList(bean, more) puts the new module first.
		AppOptionBean more = null;
		for (AppOptionBean b : mine) {
			if (b.getEnName().equals("more")) {
				more = b;
			}
		}
		if (more != null) {
			dbHelper.DeleteAppModule("more");
		}
		dbHelper.InsertIntoAppModule(more == null ? Arrays.asList(bean) : Arrays.asList(bean, more));
		changed();
	}

	/**
	 * Redraws this screen from the table, then posts what 3 to the V3 instance and what 2 to the
	 * V4 instance, for whichever static instance is non-null.
	 */
	private void changed() {
		show();
		if (MainActivityV3.activity != null) {
			MainActivityV3.activity.handler.sendEmptyMessage(3);
		}
		if (MainActivityV4.activity != null) {
			MainActivityV4.activity.handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void OnClickGridItem(Object data) {
		// Server-list taps arrive here and take the same path as built-in grid taps.
		add((AppOptionBean) data);
	}

	@Override
	public void MoudleAddorDeleteRefresh() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
