/*
 * Personal-center menu. A plain list takes its row labels from a string-array resource, and
 * tapping row n starts the activity class at SCREENS[n].
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.fenlerix.jhoa.dialog.SelectVPNDialog;
import com.android.fenlerix.jhoa.mobile.PersonaSettingActivity;
import com.android.fenlerix.jhoa.mobile.UIStyleActivity;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

/**
 * 个人中心：每行打开一个设置界面（行名见 R.array.personalcenter_items，顺序同 SCREENS）
 */
public class MyPersonalCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The order must match R.array.personalcenter_items row for row. The array has eleven entries,
	 * and a row index past them would throw in onItemClick.
	 */
	private static final Class<?>[] SCREENS = {ModifyPasswordActivity.class, LoginLogActivity.class,
			DbjEmailSorpActivity.class, PushMessageActivity.class, PortraitOrLandscapeActivity.class,
			PersonaSettingActivity.class, UIStyleActivity.class, FeekbackActivity.class, AboutActivity.class,
			VersonInfoActivity.class, SelectVPNDialog.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypersonalcenteractivity);
		SysExitUtil.AddActivity(this);
		findViewById(R.id.LinTopBack).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.personalcenter_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.personalcenter_items)));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position maps directly to the class to launch, including SelectVPNDialog, which
		// is started through an Intent like the others.
		startActivity(new Intent(this, SCREENS[position]));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LinTopBack) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from SysExitUtil, pairing with AddActivity in onCreate.
		SysExitUtil.RemoveActivity(this);
	}
}
