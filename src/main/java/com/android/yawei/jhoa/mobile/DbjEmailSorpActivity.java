/*
 * Shows the current user's stored choice among four radio buttons and lets the user save a
 * different one. onCreate shows a progress dialog, and InitView asks the web service for the
 * stored value, keyed by the "cutoveradGuid" preference. The reply goes to the handler, which
 * dismisses the dialog and checks the matching button. Save compares the checked index with the
 * loaded one and sends only a changed index, together with the user's guid and display name. In
 * the handler, what 0 marks a load reply and what 1 a save reply.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

public class DbjEmailSorpActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linBack, Linsave;
	private RadioButton radioBut1, radioBut2, radioBut3, radioBut4;
	private RadioGroup radiogrop;
	private CustomProgressDialog progressDialog;
	/**
	 * onclickRadio is the index of the checked button and defaultclickRadioBut the index last
	 * loaded. Both start at 0, so if the load fails, saving with the first button still takes the
	 * no-change path.
	 */
	private int onclickRadio,defaultclickRadioBut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbjemailsorp);
		SysExitUtil.AddActivity(this);
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在获取数据中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		try {
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		Linsave = (LinearLayout) findViewById(R.id.Linsave);
		Linsave.setOnClickListener(this);
		radioBut1 = (RadioButton) findViewById(R.id.radiobutton1);
		radioBut2 = (RadioButton) findViewById(R.id.radiobutton2);
		radioBut3 = (RadioButton) findViewById(R.id.radiobutton3);
		radioBut4 = (RadioButton) findViewById(R.id.radiobutton4);
		radiogrop = (RadioGroup) findViewById(R.id.srop_radiogrop);
		String cutoveradGuid = SpUtils.getString(this, "cutoveradGuid", ""); // 获取当前用户guid
		// The callback only wraps the reply in a what 0 message, so the dismissal and the view
		// changes run in handleMessage on the main thread that created the handler.
		WebServiceNetworkAccess.GetUserTodealOrder(cutoveradGuid, new WebService.Callback() {
			@Override
			public void handle(String result) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		radiogrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button id to the index sent on save; for example, radiobutton3 gives
				// 2. Any other id leaves the index unchanged.
				switch (checkedId) {
				case R.id.radiobutton1:
					onclickRadio = 0;
					break;
				case R.id.radiobutton2:
					onclickRadio = 1;
					break;
				case R.id.radiobutton3:
					onclickRadio = 2;
					break;
				case R.id.radiobutton4:
					onclickRadio = 3;
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			case R.id.Linsave:
				// An unchanged choice reports success without making a network call.
				if (defaultclickRadioBut==onclickRadio) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					return;
				}
				// Replaces the field so that the save reply dismisses this dialog.
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在保存中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				WebServiceNetworkAccess.SetUserTodealOrder(SpUtils.getString(this, "cutoveradGuid", ""),
						SpUtils.getString(this, "cutoverdisplayName", ""), String.valueOf(onclickRadio),
						new WebService.Callback() {
							@Override
							public void handle(String result) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						});
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String order = (String) msg.obj;
					if (order == null || order.equals("") || order.equals("anyType")) {
						Toast.makeText(DbjEmailSorpActivity.this, getResources().getString(R.string.abnormal), Toast.LENGTH_SHORT).show();
						break;
					} else {
						// Both fields take the loaded value, so saving right away is a no-op. A
						// reply of "2" checks radioBut3. A non-numeric reply throws here, is
						// caught below, and leaves no button checked, and values outside 0–3 check
						// nothing.
						onclickRadio=defaultclickRadioBut = Integer.valueOf(order);
						if (defaultclickRadioBut == 0) {
							radioBut1.setChecked(true);
						} else if (defaultclickRadioBut == 1) {
							radioBut2.setChecked(true);
						} else if (defaultclickRadioBut == 2) {
							radioBut3.setChecked(true);
						} else if (defaultclickRadioBut == 3) {
							radioBut4.setChecked(true);
						}
					}
					break;
				case 1:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String save = (String) msg.obj;
					if (save != null) {
						// Only the exact reply "1" counts as saved and closes the screen; any
						// other text, or null, keeps it open with a failure toast.
						if (!save.equals("1")) {
							Toast.makeText(DbjEmailSorpActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DbjEmailSorpActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					} else {
						Toast.makeText(DbjEmailSorpActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
					break;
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
