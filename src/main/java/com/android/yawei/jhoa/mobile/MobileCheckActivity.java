/*
 * Binds the device to the user stored under "cutoveruserName" by phone verification. The user
 * enters a phone number, which enables the code button once it has 11 or more characters, requests
 * a code, then submits the number and code. Both requests also send Constants.MobileIMEI and
 * Constants.mobileName. Their callbacks post to one handler: what 2 for the code request and what
 * 0 for the submission. A submission reply of "1" stores "yanzheng" = true in SpUtils and closes
 * the screen; "2" and "3" show the matching binding messages.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

public class MobileCheckActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout LinTopBack;
	private EditText editTelNum,editcode; //手机号
	private Button butGetNum;
    private CustomProgressDialog progressDialogLogIn;
    private LinearLayout send;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilecheckactivity);
		InitView();
	}
	
	private void InitView(){
		editTelNum = (EditText)findViewById(R.id.telnum);
		butGetNum = (Button)findViewById(R.id.butCheck);
		butGetNum.setOnClickListener(this);
		send = (LinearLayout)findViewById(R.id.send);
		send.setOnClickListener(this);
		editcode = (EditText)findViewById(R.id.editcode);
		
		
		LinTopBack = (LinearLayout)findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(this);
		
		// Button state is recomputed on every edit, so it follows the current length rather than
		// the first time the threshold is reached.
		editTelNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			   // Length is counted in characters, not digits: typing the 11th character enables
			   // the button, 12 or more keeps it enabled, and deleting back to 10 disables it
			   // again.
			   if(editTelNum.getText().toString().length() >= 11){
					 butGetNum.setEnabled(true);
					 butGetNum.setBackgroundResource(R.drawable.image_denglu);
				 }else{
					 butGetNum.setEnabled(false);
					 butGetNum.setBackgroundResource(R.drawable.unclickable);
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinTopBack:
			// Back also finishes the activity held in the static JhoaLoginActivity.activity, so
			// both screens close together.
			JhoaLoginActivity.activity.finish();
			finish();
			break;
		case R.id.butCheck:
			// The code request needs a non-empty number; the button is enabled only at 11 or more
			// characters, but the check still guards an empty field.
			if(editTelNum.getText().toString().equals("")){
				Toast.makeText(MobileCheckActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return ;
			}
			WebServiceNetworkAccess.GetCheckCode(SpUtils.getString(this, "cutoveruserName", ""), editTelNum.getText().toString(), Constants.MobileIMEI, Constants.mobileName, new WebService.Callback() {
				public void handle(String result) {
					// "anyType" and "0" become null, and a null result also stays null, so the
					// handler shows "send failed". Any other reply, for example "ok", is passed
					// through and shows nothing.
					handler.obtainMessage(2, "anyType".equals(result) || "0".equals(result) ? null : result).sendToTarget();
				}
			});
			break;
		case R.id.send:
			// Submission checks only that both fields are non-empty; the 11-character rule applies
			// only to the code button.
			if(editTelNum.getText().toString().equals("")){
				Toast.makeText(MobileCheckActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			if(editcode.getText().toString().equals("")){
				Toast.makeText(MobileCheckActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			WebServiceNetworkAccess.CheckMobileCode(SpUtils.getString(this, "cutoveruserName", ""), editTelNum.getText().toString(), editcode.getText().toString(), Constants.MobileIMEI, Constants.mobileName, new WebService.Callback() {
				public void handle(String result) {
					// The raw reply is forwarded unchanged; handleMessage case 0 does all
					// interpretation.
					handler.obtainMessage(0, result).sendToTarget();
				}
			});
			break;
		default:
			break;
		}
	}
	
	public Handler handler = new Handler()
    {		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://提交信息结果
				String result = (String)msg.obj;
				// null, "anyType" and "" mean the request itself failed; other unknown codes fall
				// through to the generic failure toast below.
				if (result == null || result.equals("anyType") || result.equals("")) {
					Toast.makeText(MobileCheckActivity.this, "由于网络问题，提交信息失败", Toast.LENGTH_SHORT).show();
				}else{
					if (result.equals("1")) {
						// The flag is written before finish(), so screens that read "yanzheng" see
						// the binding as done.
						SpUtils.setBoolean(MobileCheckActivity.this, "yanzheng", true);
						finish();
					}else if(result.equals("2")){
						Toast.makeText(MobileCheckActivity.this, "该设备已与其他账号绑定", Toast.LENGTH_SHORT).show();
					}else if(result.equals("3")){
						Toast.makeText(MobileCheckActivity.this, "该设备已与该账号绑定", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MobileCheckActivity.this, "提交信息失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1://关闭进度条
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing())
		        {
		        	progressDialogLogIn.dismiss();
		        }
				break;
			case 2://获取验证码
				if (msg.obj == null) {
					Toast.makeText(MobileCheckActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
    };

   
}
