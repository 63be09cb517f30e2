/*
 * Lets the user send a free-text SMS tied to the item named by the "guid" extra. On start it shows
 * a progress dialog and asks the web service for a prefilled message. The callback turns the reply
 * into a Message for myhandler, which dismisses the dialog and either toasts an error or parses
 * the XML reply with ResolveXML into the text box. Sending posts SendCode, the text, the guid and
 * the cached user name and guid, and a success reply closes the screen shortly after its toast.
 * The situation bar opens AituationActivity for the same guid.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.IdeaInfoBean;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

/**
 * 自由群发短信
 */
public class SendSMSActivity extends BaseActivity implements View.OnClickListener {
	private CustomProgressDialog progressDialog;
	private LinearLayout LinTopBack, situation, linSend;
	private EditText editContent;
	private RadioButton radioAll, radioUnread;
	/**
	 * userName and userGuid are read from the SpUtils keys "cutoverdisplayName" and
	 * "cutoveradGuid", and are empty when those keys are missing.
	 */
	private String guid, userName, userGuid;
	/**
	 * Recipient scope sent to the server: 1 while radioAll is checked, 0 while radioUnread is
	 * checked.
	 */
	private int SendCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendsms);
		try {
			guid = getIntent().getStringExtra("guid");
			userName = SpUtils.getString(getApplicationContext(),
					"cutoverdisplayName", "");
			userGuid = SpUtils.getString(getApplicationContext(),
					"cutoveradGuid", "");
			InitView();
			GetMessageContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(this);
		situation = (LinearLayout) findViewById(R.id.situation);
		situation.setOnClickListener(this);
		editContent = (EditText) findViewById(R.id.content);
		radioAll = (RadioButton) findViewById(R.id.radioAll);
		radioUnread = (RadioButton) findViewById(R.id.radioUnread);
		linSend = (LinearLayout) findViewById(R.id.send);
		linSend.setOnClickListener(this);
		radioAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SendCode = 1;
				}
			}
		});
		radioUnread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SendCode = 0;
				}
			}
		});
		// Checking radioAll after both listeners are attached fires its listener, so SendCode
		// starts at 1 rather than at the field default of 0.
		radioAll.setChecked(true);
	}

	private void GetMessageContent() {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		WebServiceNetworkAccess.GetMessageContent(guid, new WebService.Callback() {
			@Override
			public void handle(String result) {
				// Reply codes: empty or "anyType" means a network failure, "-1", "0" and "2" are
				// distinct failures, and anything else is the message XML, passed on as what 1 for
				// parsing.
				if (TextUtils.isEmpty(result) || "anyType".equals(result)) {
					Message message = new Message();
					message.what = 0;
					message.obj = "网络问题，获取短信内容失败";
					myhandler.sendMessage(message);
				} else if ("-1".equals(result)) {
					Message message = new Message();
					message.what = 0;
					message.obj = "获取短信内容失败，无法获取此邮件短信！";
					myhandler.sendMessage(message);
				} else if ("0".equals(result)) {
					Message message = new Message();
					message.what = 0;
					message.obj = "获取短信内容失败,未查询到对应便笺信息！";
					myhandler.sendMessage(message);
				} else if ("2".equals(result)) {
					Message message = new Message();
					message.what = 0;
					message.obj = "获取短信内容失败，数据异常！";
					myhandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 1;
					message.obj = result;
					myhandler.sendMessage(message);
				}
			}
		});
	}

	private void SendSMS() {
		// Whitespace-only text is rejected before any request is made, although the untrimmed text
		// is what gets sent.
		if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
			Message message = new Message();
			message.what = 0;
			message.obj = "短信内容不能为空！";
			myhandler.sendMessage(message);
			return;
		}
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在发送中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		WebServiceNetworkAccess.SendMessage(String.valueOf(SendCode),
				editContent.getText().toString(), guid, userName, userGuid,
				new WebService.Callback() {

					@Override
					public void handle(String result) {
						if (TextUtils.isEmpty(result)
								|| "anyType".equals(result)) {
							Message message = new Message();
							message.what = 0;
							message.obj = "网络问题，发送失败";
							myhandler.sendMessage(message);
						} else if ("-1".equals(result) || "0".equals(result)
								|| "2".equals(result)) {
							Message message = new Message();
							message.what = 0;
							message.obj = "发送失败！";
							myhandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 0;
							message.obj = "发送成功";
							myhandler.sendMessage(message);
							// What 2 finishes the activity 200 ms later, after the what 0 message
							// has already shown the success toast.
							myhandler.sendEmptyMessageDelayed(2, 200);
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
			case R.id.send:
				SendSMS();
				break;
			case R.id.situation:
				Intent intent = new Intent(SendSMSActivity.this,
						AituationActivity.class);
				intent.putExtra("guid", guid);
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handler is built along with the activity on the main thread and binds to that thread's
	 * looper, so handleMessage can touch the dialog and views whichever thread sends to it.
	 */
	private Myhandler myhandler = new Myhandler();

	class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:// 弹出提示
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(SendSMSActivity.this,
							(String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 1:// 填充短信内容
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					IdeaInfoBean ideabean = ResolveXML
							.parseSMSContent((String) msg.obj);
					// An empty parsed body leaves the text box as it was.
					if (!TextUtils.isEmpty(ideabean.getCankaocontent())) {
						editContent.setText(ideabean.getCankaocontent());
					}
					break;
				case 2:
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	}
}
