/*
 * Shows the device's brand, model and an identifier on an about screen, with a back control that
 * closes it.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.fenlerix.jhoa.mobile.R;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void InitView() throws Exception {
		TextView deviceName1 = (TextView) findViewById(R.id.device_msg1);
		deviceName1.setText("设备品牌：" + android.os.Build.BRAND);
		TextView deviceName2 = (TextView) findViewById(R.id.device_msg2);
		deviceName2.setText("设备型号：" + android.os.Build.MODEL);
		TextView deviceName3 = (TextView) findViewById(R.id.device_msg3);
		// The identifier comes from the application object rather than from Build.
		String deviceIdentifier = ((MyApplication) getApplication()).getDeviceIdentifier();
		// When the identifier is null or empty, Constants.MobileIMEI is shown in its place.
		deviceName3.setText("设备标识：" + (TextUtils.isEmpty(deviceIdentifier) ? Constants.MobileIMEI : deviceIdentifier));
	}

	public void onClick(View v) {
		// Only the view with id LinTopBack closes the screen; clicks on any other view do nothing.
		if (v.getId() == R.id.LinTopBack) {
			finish();
		}
	}

}
