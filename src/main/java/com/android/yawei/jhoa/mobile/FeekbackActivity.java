/*
 * Sends free-text feedback to the web service together with the user's guid and display name,
 * which are read once from preferences in onCreate. Tapping Send runs SendFeek, which checks
 * connectivity and non-empty text before it shows a progress dialog and calls the service. The
 * reply comes back through the handler as a what 0 message, which dismisses the dialog and closes
 * the screen only when the reply is "1".
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

public class FeekbackActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linBack, linSend;
	private EditText editCount;
	private CustomProgressDialog progressDialog;
	private String userName, userGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		SysExitUtil.AddActivity(this);
		userName = SpUtils.getString(this, "cutoverdisplayName", "");
		userGuid = SpUtils.getString(this, "cutoveradGuid", "");
		InitView();
	}

	private void InitView() {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		linSend = (LinearLayout) findViewById(R.id.LinSend);
		linSend.setOnClickListener(this);
		editCount = (EditText) findViewById(R.id.feedback_content);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			case R.id.LinSend:
				SendFeek();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SendFeek() throws Exception {
		// Both checks return early with a toast before any dialog is shown, so nothing needs
		// dismissing on these paths.
		if (!NetworkUtils.isConnected(this)) { // 判断网络是否连接
			Toast.makeText(FeekbackActivity.this,
					"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isEmpty(editCount.getText().toString())) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在提交,请稍后...");
		progressDialog.show();
		// The text is read again here rather than reusing the checked value. obtainMessage(0,
		// result) packs the reply for handleMessage on the main thread.
		WebServiceNetworkAccess.SendFeedback(userGuid, userName, editCount.getText().toString(), new WebService.Callback() {
			@Override
			public void handle(String result) {
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		});
	}

	public boolean isEmpty(String value) throws Exception {
		// Only null or "" count as empty, so text made only of spaces is still sent.
		return value == null || value.equals("");
	}

	public Handler handler = new Handler() { // 异步方法
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String result = (String) msg.obj;
					// Any reply other than "1", including null, keeps the screen open so the user
					// can submit again.
					if (result != null && "1".equals(result)) {
						Toast.makeText(FeekbackActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(FeekbackActivity.this,"提交失败，请重新提交", Toast.LENGTH_SHORT).show();
					}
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
