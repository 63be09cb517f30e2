/*
 * Changes the password of the user stored under "cutoveruserName". The user fills in the current,
 * new and confirmation fields, and UpLoadPassword validates them in order, stopping at the first
 * failure with a toast. It then shows a progress dialog and sends the username with the current
 * and new passwords. The callback posts the reply as what 0 to the handler, which closes the
 * dialog and treats only "1" as success, showing a toast and finishing. The activity registers
 * with SysExitUtil on creation and removes itself on destroy.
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
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 顶部返回键
     */
	private LinearLayout LinTopBack;
	 /**
     * 进度条
     */
	private CustomProgressDialog progressDialog;
	/**
	 * 提交
	 */
	private LinearLayout lin_send;
	/**
	 * 原始密码
	 */
	private EditText currentPassword;
	/**
	 * 新密码
	 */
	private EditText newPassword;
	/**
	 * 确认密码
	 */
	private EditText affirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypasswordactivity);
		try {
			SysExitUtil.AddActivity(this);
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void InitView() throws Exception{
		LinTopBack = (LinearLayout)findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(this);
		lin_send = (LinearLayout)findViewById(R.id.lin_send);
		lin_send.setOnClickListener(this);
		currentPassword = (EditText)findViewById(R.id.currentPassword);
		newPassword = (EditText)findViewById(R.id.newPassword);
		affirmPassword = (EditText)findViewById(R.id.affirmPassword);
	}
	private void UpLoadPassword() throws Exception{
		// The emptiness checks trim whitespace, but the match check and the upload use the
		// untrimmed text: "abc " against "abc" is reported as a mismatch, and "abc " is sent as
		// is.
		if(currentPassword.getText().toString().trim().equals("")){
			Toast.makeText(this,"请输入当前密码", Toast.LENGTH_LONG).show();
			return;
		}
		if(newPassword.getText().toString().trim().equals("")){
			Toast.makeText(this,"请输入新密码", Toast.LENGTH_LONG).show();
			return;
		}
		if(affirmPassword.getText().toString().trim().equals("")){
			Toast.makeText(this,"确认新密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		// The match check runs last, so an empty confirmation gets its own message before any
		// mismatch is reported.
		if(!affirmPassword.getText().toString().equals(newPassword.getText().toString())){
			Toast.makeText(this,"新密码与确认密码不统一", Toast.LENGTH_LONG).show();
			return;
		}
		 progressDialog = CustomProgressDialog.createDialog(this);
	     progressDialog.setMessage("正在加载中,请稍后...");
	     progressDialog.setCancelable(true);
	     progressDialog.setCanceledOnTouchOutside(false);
	     progressDialog.show();	
	     // The password fields are read again when the request is built, so edits made after
	     // validation are what gets sent.
	     WebServiceNetworkAccess.UpdateUserPassword(SpUtils.getString(this,"cutoveruserName", ""),currentPassword.getText().toString(), newPassword.getText().toString(), new WebService.Callback(){
			@Override
			public void handle(String result) {
				Message message = new Message();
				message.what = 0;
				message.obj = result;
				handler.sendMessage(message);
				
			}
		});
	}
  /**
   * Any exception from validation or the request is discarded with no message, and the dialog may
   * already be showing.
   */
  @Override
public void onClick(View view) {
	try {
		switch (view.getId()) {
		case R.id.LinTopBack:
			finish();
			break;
		case R.id.lin_send:
			UpLoadPassword();
			break;
		default:
			break;
		}
	} catch (Exception e) {
	}
}
   Handler handler = new Handler(){
	   public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				
				if(msg.what == 0){
					if (progressDialog != null && progressDialog.isShowing())
			        {
			        	progressDialog.dismiss();
			        }
					// Both a missing reply and any reply other than "1" show the same "change
					// failed" toast; only "1" closes the screen.
					if(msg.obj == null || msg.obj.toString().equals("") || msg.obj.toString().equals("anyType")){
						Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}else{
						if(msg.obj.toString().equals("1")){
							Toast.makeText(ModifyPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			} catch (Exception e) {
			}
	   };
   };
   @Override
	public void onDestroy() {
		super.onDestroy();
		// Any failure while unregistering is ignored, so destroy always completes.
		try {
			SysExitUtil.RemoveActivity(this);
		} catch (Exception e) {
		}
		
	}
}
