/*
 * Shows whether push messages are on for the current account and device, and lets the user change
 * it. onCreate asks the server for the state using the "cutoveruserName" preference and
 * Constants.MobileIMEI. The reply comes back as what 2: "1" checks the first button and anything
 * else checks the second. A user's check calls SetPush with "1" or "0", and the result comes back
 * as what 4 or 3, which checks the button matching the state that is now in effect. isOne blocks
 * the listeners from onCreate until the first reply, and again between a request and its reply.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

public class PushMessageActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout     linBack;
	private RadioButton      radioBut1, radioBut2;
	private String           accountName;
	/**
	 * True while a request is pending or code is setting a button; the listeners skip checks while
	 * it is set.
	 */
	private boolean          isOne;
	private CustomProgressDialog progressDialog;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					isOne = false;
					Toast.makeText(PushMessageActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				case 2:
					String temp = (String) msg.obj;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A null or empty reply, or the text "anyType", is shown as push off.
					if (temp == null || temp.equals("") || temp.equals("anyType")) {
						radioBut2.setChecked(true);
					} else {
						if (msg.obj.toString() != null && msg.obj.toString().equals("1")) {
							radioBut1.setChecked(true);
						} else {
							radioBut2.setChecked(true);
						}
					}
					isOne = false;
					break;
				case 3:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The button is set while isOne is still true, so this check does not start
					// another SetPush; isOne is cleared only afterwards.
					radioBut2.setChecked(true);
					isOne = false;
					Toast.makeText(PushMessageActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				case 4:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					radioBut1.setChecked(true);
					isOne = false;
					Toast.makeText(PushMessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushmessageactivity);
		try {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			accountName = SpUtils.getString(this, "cutoveruserName", "");
			// Raised before the listeners are attached and kept until the what 2 reply, so the
			// initial setChecked does not send a change.
			isOne = true;
			SysExitUtil.AddActivity(this);
			InitView();
			WebServiceNetworkAccess.GetPushState(accountName, Constants.MobileIMEI, new WebService.Callback() {
				@Override
				public void handle(String result) {
					// The raw reply goes to the handler as what 2.
					handler.sendMessage(handler.obtainMessage(2, result));
				}
			});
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
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked && !isOne) {
					isOne = true;
					SetPush("1");
				}
			}
		});
		radioBut2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !isOne) {
					isOne = true;
					SetPush("0");
				}
			}
		});
	}

	/** 保存推送设置：成功停在所选项，失败退回另一项（what 4 选中接收，what 3 选中关闭） */
	private void SetPush(final String state) {
		// Reuses the dialog created in onCreate; each reply case dismisses it.
		progressDialog.show();
		WebServiceNetworkAccess.SetPushState(accountName, Constants.MobileIMEI, state, new WebService.Callback() {
			@Override
			public void handle(String result) {
				boolean ok = "1".equals(result);
				// Worked cases: a request for "1" with reply "1" gives ok true, which matches, so
				// what 4 keeps the first button with "设置成功". A request for "1" with reply "0"
				// gives ok false, a mismatch, so what 3 checks the second button back with "设置失败".
				// A request for "0" with reply "1" gives ok true, a mismatch, so what 3 keeps the
				// second button.
				handler.sendMessage(handler.obtainMessage(ok == "1".equals(state) ? 4 : 3, ok ? "设置成功" : "设置失败"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinTopBack:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
