/*
 * Displays one pending item from an external system and lets the user read flow opinions, download
 * or print attachments, add an opinion, or finish the step. onCreate fills the header from the DBJ
 * extra and requests the flow details from the address in outsysurl. Every server callback and
 * download thread posts to the single handler, keyed by msg.what: 0 parses the details into
 * DBJDetailed, 1 builds the attachment rows, 2 checks the finish-step result and chains
 * FinishEmail, 3 checks that update and notifies MainActivity, and 4 shows a download message. The
 * buttons read DBJDetailed.get(0), so they only work once message 0 has filled the list. The
 * progressDialog field is shared: each action replaces it, and the handler dismisses whichever
 * dialog it holds.
 */
package com.android.yawei.jhoa.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.DownLoadAct;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService.Callback;
import com.fenlerix.android.appframework.utils.DensityUtil;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class OutDBJProcessActivity extends DownLoadAct implements OnClickListener {
	private LinearLayout linBack, linfile,linAddOpinion,linOver;
	private TextView textTitle, textSendPeople, textSendTime, flowopinionTxt;
	private CustomProgressDialog progressDialog = null;
	private String userGuid, userName;
	private DBJ dbj;
	/**
	 * Static handle to the live instance; set in onCreate and cleared in onDestroy.
	 */
	public static OutDBJProcessActivity outdbactivity;
	/**
	 * Starts empty and is replaced by the parsed server result in handler case 0. Only element 0
	 * is ever read.
	 */
	private List<A_DBJ> DBJDetailed;
	/**
	 * sign comes from the intent; "0" enables the finish button and, with a flow sign of "1", the
	 * reply button. It is also passed back to MainActivity after a successful finish.
	 */
	private String sign, outsysurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outprocessactivity);
	
		try {
			// The dialog stays up until handler case 0 dismisses it after the load answers.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		
			// Registered here and removed in onDestroy, so the two calls stay paired.
			SysExitUtil.AddActivity(this);
			dbj = (DBJ) getIntent().getSerializableExtra("dbj");
			outsysurl=getIntent().getStringExtra("outsysurl");
			// User identity comes from preferences under the "cutover" keys, with "" when a key is
			// absent.
			userGuid=SpUtils.getString(this, "cutoveradGuid","");
			userName=SpUtils.getString(this, "cutoverdisplayName", "");
			DBJDetailed=new ArrayList<A_DBJ>();
			outdbactivity=this;
			sign=getIntent().getStringExtra("sign");
			// InitView must run after dbj is read, because it copies the title, sender and date
			// from it.
			InitView();
		
			//请求WebService服务，获取流程意见和附件信息
				WebServiceNetworkAccess.GetFlowFileInfo(dbj.getFileguid(),dbj.getType(),userName,userGuid,outsysurl,new Callback() {
					@Override
					public void handle(String result) {
						// The callback does not touch views itself; it passes the raw result
						// string to handler as what=0, so parsing and UI work happen in
						// handleMessage.
						Message msg=new Message();
						msg.what=0;
						msg.obj=result;
						handler.sendMessage(msg);
					}
				});

		} catch (Exception e) {
			// Any failure here, such as a missing "dbj" extra, is only printed, leaving the screen
			// partly filled.
			e.printStackTrace();
		}
	}

	// 初始化View
	private void InitView() throws Exception {

		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.detail_title);
		textTitle.setText(dbj.getTitle());
		textSendPeople = (TextView) findViewById(R.id.detail_sender);
		textSendPeople.setText(dbj.getSendperson());
		textSendTime = (TextView) findViewById(R.id.detail_time);
		textSendTime.setText(dbj.getSenddate());
		linAddOpinion=(LinearLayout)findViewById(R.id.reply);
		linAddOpinion.setOnClickListener(this);
		linOver=(LinearLayout)findViewById(R.id.zyb);
		linOver.setOnClickListener(this);
		flowopinionTxt=(TextView)findViewById(R.id.detail_flowOpinion);
		
		// Empty container; InitAttView appends one row per attachment to it.
		linfile = (LinearLayout) findViewById(R.id.Linfile);

	}

	// 转义XML特殊字符，null保持原样
	private static String escapeXml(String text) {
		// TextUtils.htmlEncode escapes markup characters, so a title "A&B" becomes "A&amp;B" and
		// cannot break the hand-built XML below.
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			case R.id.reply://发表流程意见
				// Sends the first record's flow GUID and document type so the reply screen posts
				// to the same flow and external system.
				Intent intent=new Intent(this,ReplyActivity.class);
				intent.putExtra("guid", dbj.getGuid());
				intent.putExtra("sender", dbj.getSendperson());
				intent.putExtra("flowGuid", DBJDetailed.get(0).getFlowGUID());
				intent.putExtra("docType", DBJDetailed.get(0).getType());
				intent.putExtra("outsysurl", outsysurl);
				startActivity(intent);
				break;
			case R.id.zyb://请求WebService服务，结束当前的流程步骤
				// A new dialog replaces the field; handler case 2 or 3 dismisses it when the
				// finish sequence ends.
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在办结中，请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// The request body is built as a <root> string of user GUID, display name, device
				// name and title, each escaped.
				String xml="<root><userguid>"+escapeXml(SpUtils.getString(this, "cutoveradGuid", ""))+"</userguid>";
				xml+="<username>"+escapeXml(SpUtils.getString(this, "cutoverdisplayName", ""))+"</username>";
				xml+="<devicename>"+escapeXml(Constants.mobileName)+"</devicename>";
				xml+="<title>"+escapeXml(dbj.getTitle())+"</title>";
				xml+="</root>";
				// The finish callback posts what=2; success there triggers FinishEmail, so the two
				// server calls always run in that order.
				WebServiceNetworkAccess.FinishFlowStep(DBJDetailed.get(0).getFlowGUID(), DBJDetailed.get(0).getType(), xml, outsysurl,new Callback() {
					@Override
					public void handle(String result) {

						Message msg=new Message();
						msg.what=2;
						msg.obj=result;
						handler.sendMessage(msg);
					}
				});
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// If the details have not loaded yet, get(0) throws and this catch absorbs it, so the
			// tap has no effect.
			e.printStackTrace();
		}
	}
    
	//办理完结后更新服务器端状态
	private void FinishEmail() throws Exception {
		String xml="<root><userguid>"+escapeXml(SpUtils.getString(this, "cutoveradGuid", ""))+"</userguid>";
		xml+="<username>"+escapeXml(SpUtils.getString(this, "cutoverdisplayName", ""))+"</username>";
		xml+="<devicename>"+escapeXml(Constants.mobileName)+"</devicename>";
		xml+="<title>"+escapeXml(dbj.getTitle())+"</title>";
		xml+="</root>";
		
		//请求WebService服务，向服务器更新当前登录用户，对该待办封装数据项的状态
		WebServiceNetworkAccess.UpdateFinishDealList(dbj.getGuid(), SpUtils.getString(this, "cutoverexchangeId", ""),xml,new Callback() {

				@Override
				public void handle(String result) {

					Message msg=new Message();
					msg.what=3;
					msg.obj=result;
					// Reported as what=3, where "1" closes this screen.
					handler.sendMessage(msg);
				}
			});
	}

	 /**
	  * Runs on the UI thread from handler case 1, only after DBJDetailed holds at least one
	  * record. It sets which buttons show, lists the opinions and adds one row per attachment,
	  * each with a download label and, for printable types, a print label.
	  */
	 private void InitAttView() throws Exception{
		 
		 // Reply is offered only when the record's flow sign is "1" and this screen was opened
		 // with sign "0".
		 if (DBJDetailed.get(0).getFlowsign().equals("1") && sign.equals("0"))
		 {
			 linAddOpinion.setVisibility(View.VISIBLE);
		 }
		 else
		 {
			 linAddOpinion.setVisibility(View.GONE);
		 }
		 
		 if (sign.equals("0"))
		 {
			 linOver.setVisibility(View.VISIBLE);
		 }
		 
		if (DBJDetailed.get(0).getFlowopinion()!=null){
			String flowopinionTextTemp="";
			// Each opinion becomes "name:(content)(end time)" followed by a blank line, all joined
			// into one text view.
			for (int k = 0; k < DBJDetailed.get(0).getFlowopinion().size(); k++) {
				flowopinionTextTemp+=DBJDetailed.get(0).getFlowopinion().get(k).getEmployeeName()+":(";
				flowopinionTextTemp+=DBJDetailed.get(0).getFlowopinion().get(k).getContent()+")(";
				flowopinionTextTemp+=DBJDetailed.get(0).getFlowopinion().get(k).getEndTime()+")\n\n";
			}
			flowopinionTxt.setText(flowopinionTextTemp);
		}
		
		if (DBJDetailed.get(0).getAttachment()!=null) {		
			for (int j = 0; j < DBJDetailed.get(0).getAttachment().size(); j++) {
				//动态添加附件标签
				LinearLayout linAttTemp = new LinearLayout(this);
				// RelativeLayout params are used for the row, with the row centered vertically.
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				linAttTemp.setLayoutParams(layoutParams);
				
				final TextView attTvTemp = new TextView(this);
				attTvTemp.setId(j);
				attTvTemp.setPadding(DensityUtil.px2dip(this, 20), 0, 0,
						DensityUtil.px2dip(this, 10));
				
				attTvTemp.setTextColor(Color.BLUE);
				attTvTemp.setTextSize(16);
				attTvTemp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
				attTvTemp.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1.0f));
				
				// Label reads e.g. "1、report.doc(12KB)", numbered from 1 by j+1.
				attTvTemp.setText((j+1)+"、"+DBJDetailed.get(0).getAttachment().get(j).getAttFileNameString()+"("+DBJDetailed.get(0).getAttachment().get(j).getAttFileLengthString()+")");
				// 下载文件
				final String attUrlTemp=DBJDetailed.get(0).getAttachment().get(j).getAttUrl();
				//文件唯一标识，用于创建文件存放目录
				final String attFileGuid=DBJDetailed.get(0).getAttachment().get(j).getAttGuidString();
				attTvTemp.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
								progressDialog = CustomProgressDialog.createDialog(OutDBJProcessActivity.this);
								progressDialog.setMessage("正在加载中,请稍后...");
								progressDialog.setCancelable(true);
								progressDialog.show();
								// Turning the label black and dropping the underline marks it as
								// already tapped.
								attTvTemp.setTextColor(Color.BLACK);
								attTvTemp.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
									
									// Downloads need mounted external storage and a network
									// connection; either missing only shows a toast and closes the
									// dialog.
									if (Environment.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)) {
										// 成功读取文件保存所在目录
										final String myPath = Environment
												.getExternalStorageDirectory().getAbsolutePath();
										if(NetworkUtils.isConnected(OutDBJProcessActivity.this)){
										// The download runs off the UI thread; its outcome returns
										// to handler as what=4, because toasts must be shown on
										// the UI thread.
										new Thread(){
											public void run(){
												try {
													// 创建文件存放目录
													createPath(myPath + "/jhoaMobile/temp/"+attFileGuid);
													
													// download returns a state: 1 is success, 0 is
													// failure, and 2 leads to the message asking the
													// user to install WPS Office.
													int state=download(attUrlTemp,  myPath + "/jhoaMobile/temp/"+attFileGuid + "/");
												
												if(state==1)
												{
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Message msgDone = new Message();
													msgDone.what = 4;
													msgDone.obj = "下载完成,文件已存放在" + myPath
															+ "/jhoaMobile/temp/"+attFileGuid+"/目录下";
													handler.sendMessage(msgDone);
													
												}
												else if(state==0)
												{
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Message msgFailed = new Message();
													msgFailed.what = 4;
													msgFailed.obj = "文件下载失败";
													handler.sendMessage(msgFailed);
												}
												else if(state==2)
												{
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Message msgFailed = new Message();
													msgFailed.what = 4;
													msgFailed.obj = "请到移动应用下载中心下载WPS Office应用程序";
													handler.sendMessage(msgFailed);

												}
												
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}.start();
										}
										else
										{
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
										Toast.makeText(OutDBJProcessActivity.this, "网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
										}
										
									}
									else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(OutDBJProcessActivity.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
								}
							}
						});
			
				
				//附件打印
				final TextView PrintTv = new TextView(this);
				// 设置标签Id
				PrintTv.setId(j);
				// 设置标签边距
				PrintTv.setPadding(DensityUtil.px2dip(this, 20), 0, DensityUtil.px2dip(this, 20),
						DensityUtil.px2dip(this, 10));
				// 设置标签文本颜色
				PrintTv.setTextColor(Color.BLUE);
				// 设置标签文本大小
				PrintTv.setTextSize(16);
				PrintTv.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG); // 下划线
				PrintTv.setText("打印");
				PrintTv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						progressDialog = CustomProgressDialog.createDialog(OutDBJProcessActivity.this);
						progressDialog.setMessage("正在加载中,请稍后...");
						progressDialog.setCancelable(true);
						progressDialog.show();
						PrintTv.setTextColor(Color.BLACK);
						PrintTv.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
							
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 成功读取文件保存所在目录
								final String myPath = Environment
										.getExternalStorageDirectory().getAbsolutePath();
								if(NetworkUtils.isConnected(OutDBJProcessActivity.this)){
								new Thread(){
									public void run(){
										try {
											// 创建文件存放目录
											createPath(myPath + "/jhoaMobile/temp/"+attFileGuid);
											
											// Print reuses the download folder and returns the
											// same three states, but success (1) only closes the
											// dialog without a message.
											int state=Print(attUrlTemp,  myPath + "/jhoaMobile/temp/"+attFileGuid + "/");
										
										if(state==1)
										{
											if (progressDialog != null && progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											
										}
										else if(state==0)
										{
											if (progressDialog != null && progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											Message msgFailed = new Message();
											msgFailed.what = 4;
											msgFailed.obj = "文件下载失败";
											handler.sendMessage(msgFailed);
										}
										else if(state==2)
										{
											if (progressDialog != null && progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											Message msgFailed = new Message();
											msgFailed.what = 4;
											msgFailed.obj = "请到移动应用下载中心下载文档打印软件应用程序";
											handler.sendMessage(msgFailed);

										}
										
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
								}
								else
								{
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								Toast.makeText(OutDBJProcessActivity.this, "网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
								}	
							}
							else {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(OutDBJProcessActivity.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
						}
					}

				});

				
				
				linAttTemp.addView(attTvTemp);
				//打印只限于可以打印的类型
				String strExt=DBJDetailed.get(0).getAttachment().get(j).getAttFileExt().toLowerCase();
				if(strExt!=null&&strExt.contains(".")){
					strExt=strExt.substring(1);
				}
				
				FileUtils fileutils = new FileUtils();
				// The print label is added to the row only when PrintFileExt accepts the
				// extension; otherwise the row holds just the download label.
				if(fileutils.PrintFileExt(strExt)){
				linAttTemp.addView(PrintTv);
				}

				linfile.addView(linAttTemp);	
			
			}
		}	 
	}

	// 多线程处理下载、办结等请求反馈
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 0:// 获取流程意见和附件
					if (progressDialog!=null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A null, "anyType" or empty result counts as a failed load; the screen then
					// keeps only the header.
					if (msg.obj == null || msg.obj.equals("anyType")
							|| msg.obj.equals("")) {
						Toast.makeText(OutDBJProcessActivity.this,
								"网络异常，获取数据失败", Toast.LENGTH_SHORT).show();
					} else {
					
						DBJDetailed=ResolveXML.parse_A_DBJ((String) msg.obj);
						
						// An empty parse result sends nothing, so no attachment views or buttons
						// are set up.
						if (DBJDetailed.size()>0) {
							// Rendering goes through a second message instead of a direct call, so
							// it runs as its own handler pass after the parse.
							handler.sendEmptyMessage(1);
						}
					}
					break;
				case 1://添加附件视图
					InitAttView();
						break;
				case 2:// 办理完结结果反馈
					String finishResult=(String) msg.obj;
					// Only the string "1" counts as success; the dialog stays up because
					// FinishEmail continues the sequence.
					if ("1".equals(finishResult)) {
						FinishEmail();// 办理完结后更新服务器端对应数据表项的状态
					} else {
						if (progressDialog!=null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(OutDBJProcessActivity.this, "办结失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:// 向服务器端表更新当前登录者状态状态结果反馈
					if (progressDialog!=null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String updateResult = (String)msg.obj;
					if ("1".equals(updateResult)) {
						Toast.makeText(OutDBJProcessActivity.this,
								"办结成功", Toast.LENGTH_SHORT).show();
						// The screen closes before MainActivity is notified; the notice carries
						// sign as what=1.
						OutDBJProcessActivity.this.finish();//办理完结后关闭当前窗口
						//向首页返回处理结果
						Message mainMessage=new Message();
						mainMessage.what=1;
						mainMessage.obj=sign;
						// MainActivity may not be running, so the notice is skipped when its
						// static handle is null.
						if(MainActivity.mainAct!=null){
						MainActivity.mainAct.handler.sendMessage(mainMessage);
						}
					} else {
						Toast.makeText(OutDBJProcessActivity.this, "办结失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 4://文件下载结果信息反馈
					// Each download thread may already have closed its own dialog; this check
					// avoids dismissing twice.
					if (progressDialog!=null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(OutDBJProcessActivity.this, (String)msg.obj, Toast.LENGTH_SHORT)
				    .show();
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
		// Clearing the static handle keeps it from pointing at a destroyed activity.
		outdbactivity=null;
		SysExitUtil.RemoveActivity(this);
	}
	
}
