/*
 * Lets the user pick one of two radio options and stores the choice as the integer preference
 * "portrait": 1 for the first button, 0 for the second. On create, the stored value (default 1)
 * checks the matching button. The isOne flag keeps the check listeners from acting while code sets
 * a button, so only a user's change writes the preference and calls reload(). recordPORTRAIT
 * mirrors the last choice and is written again in onDestroy.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

public class PortraitOrLandscapeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linBack;
	private RadioButton radioBut1, radioBut2;
	/**
	 * True while code is setting a button or a change is being applied; the check listeners ignore
	 * events while it is true.
	 */
	private boolean isOne;
	/**
	 * Last selected value, 1 for the first button or 0 for the second.
	 */
	private int recordPORTRAIT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portraitorlandscapeactivity);
		try {
			SysExitUtil.AddActivity(this);
			InitView();
			// Raised before the first setChecked, because the listeners are already attached by
			// InitView and would otherwise save and reload on startup.
			isOne = true;
			// A missing key reads as 1; any stored value other than 1 (for example 0 or 5) selects
			// the second button.
			if (1 == SpUtils.getInteger(this, "portrait", 1)) {
				radioBut1.setChecked(true);
				isOne = false;
				recordPORTRAIT = 1;
			} else {
				radioBut2.setChecked(true);
				isOne = false;
				recordPORTRAIT = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		radioBut1 = (RadioButton) findViewById(R.id.radiobutton1);
		radioBut2 = (RadioButton) findViewById(R.id.radiobutton2);
		radioBut1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a check acts, not the uncheck of the other button, and only when isOne is
				// false; isOne stays raised across the save and reload so a check change fired
				// during them is ignored.
				if (isChecked && !isOne) {
					isOne = true;
					recordPORTRAIT = 1;
					SpUtils.setInteger(PortraitOrLandscapeActivity.this, "portrait", 1);
					reload();
					isOne = false;
				}
			}
		});
		radioBut2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !isOne) {
					isOne = true;
					recordPORTRAIT = 0;
					SpUtils.setInteger(PortraitOrLandscapeActivity.this, "portrait", 0);
					reload();
					isOne = false;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stores the last selected value once more as the screen is destroyed.
		SpUtils.setInteger(PortraitOrLandscapeActivity.this, "portrait", recordPORTRAIT);
		SysExitUtil.RemoveActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinTopBack:
			finish();
			break;
		}
	}
}
