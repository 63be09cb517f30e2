/*
 * Collects a non-empty opinion and sends it to the web service, together with the flow id and send
 * type taken from the launching intent. The web-service callback wraps the returned string in a
 * message with what 1 and posts it to this activity's handler. The handler closes the progress
 * dialog and reads the reply. On "1" it finishes this screen and posts what 11, with the "type"
 * extra, to the handler of the static LoadInternetWebView.rootActivity; any other reply shows a
 * toast. The activity registers itself with SysExitUtil in onCreate and removes itself in
 * onDestroy.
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
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadInternetWebView;
import com.fenlerix.jhoa.mobile.R;

public class MobileBackUpFlowProcessActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 顶部返回键
	 */
	private LinearLayout linTopBack;
	/**
	 * 意见
	 */
	private EditText editOpinion;
	/**
	 * 发送
	 */
	private LinearLayout linSend;
	/**
	 * 流程id
	 */
	private String flowGuid;
	/**
	 * 类型
	 */
	private String flowSendType;
	/**
	 * 类型2
	 */
	private String type;
	/**
	 * 进度条
	 */
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilebackupflowprocessactivity);
		try {
			SysExitUtil.AddActivity(this);
			// If the intent carries no extras, getExtras() returns null and the call throws; the
			// catch below swallows it, so InitView never runs and neither button gets a click
			// listener.
			flowGuid = this.getIntent().getExtras().getString("flowGuid");
			flowSendType = this.getIntent().getExtras().getString("flowSendType");
			type = this.getIntent().getExtras().getString("type");
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void InitView() throws Exception{
		linTopBack = (LinearLayout)findViewById(R.id.LinTopBack);
		linTopBack.setOnClickListener(this);
		linSend = (LinearLayout)findViewById(R.id.backprocesssend);
		linSend.setOnClickListener(this);
		editOpinion = (EditText)findViewById(R.id.reply_txt);
		
	}
	   @Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.LinTopBack:
					finish();
					break;
				case R.id.backprocesssend:
					SendBackUp();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	   private void SendBackUp() throws Exception{
		   // Only an exactly empty string is rejected, so an opinion of only spaces passes and is
		   // sent.
		   if(editOpinion.getText().toString().equals("")){
			   Toast.makeText(this, "请填写内容，内容不能为空", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   progressDialog = CustomProgressDialog.createDialog(this);
           progressDialog.setMessage("正在加载中,请稍后...");
           progressDialog.setCanceledOnTouchOutside(false);
           // The back key can dismiss the dialog but a tap outside it cannot; dismissing it does
           // not stop the request, and a late reply is still handled.
           progressDialog.setCancelable(true);
           progressDialog.show();
		   WebServiceNetworkAccess.BackUpFlowProcessBySendType(flowGuid, flowSendType, editOpinion.getText().toString(), new WebService.Callback() {
			
			@Override
			public void handle(String result) {

				// what 1 must match the check in handleMessage, or the reply is dropped and the
				// dialog stays open.
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);

			}
		});
	   }
	   
	   
	   /**
	    * Built when the activity is constructed, so replies are handled on the main looper, where
	    * toasts and finish() can run.
	    */
	   public Handler handler = new Handler()
		{		
			
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						if (progressDialog != null && progressDialog.isShowing())
				        {
				            progressDialog.dismiss();
				        }
						String result = (String)msg.obj;
						// null, "" and "anyType" count as a network failure; "1" is success; any
						// other value, such as "0", shows the "add failed" toast.
						if(result != null && !result.equals("") && !result.equals("anyType")){
							if(result.equals("1")){
								finish();
								// The type extra is forwarded as what 11 only when the root web
								// view activity is set; otherwise the screen closes without
								// notifying it.
								if(LoadInternetWebView.rootActivity != null){
									Message message = new Message();
									message.what = 11;
									message.obj = type;
									LoadInternetWebView.rootActivity.handler.sendMessage(message);
								}
							}else{
								Toast.makeText(MobileBackUpFlowProcessActivity.this, "添加返上级流程失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(MobileBackUpFlowProcessActivity.this, "网络异常，请重新添加意见并发送", Toast.LENGTH_SHORT).show();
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
			SysExitUtil.RemoveActivity(this);
		}
	
}
