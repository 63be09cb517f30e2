/*
 * Shows one note-paper item (draft, received or sent) and offers the actions that fit its box.
 * onCreate reads the guid and box code from the intent and the account ids from preferences, binds
 * views, toggles buttons by box, and requests the item's XML from the web service. Web callbacks
 * and the attachment download thread post Message codes to the shared handler, which parses
 * results, renders the detail and attachments, and reports send or delete outcomes to other
 * screens. The progressDialog field is shared: each operation replaces it with a new dialog, and
 * the branch that finishes dismisses whichever one is current.
 */
package com.android.yawei.jhoa.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.DownLoadAct;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.InboxDetail;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.FileRollBackActivity;
import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.mobile.ReissueActivity;
import com.android.yawei.jhoa.mobile.SelectRelationActivity;
import com.android.yawei.jhoa.mobile.SendSMSActivity;
import com.android.yawei.jhoa.mobile.WriteEmailActivity;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.FileOnlineActivity;
import com.fenlerix.android.appframework.utils.DensityUtil;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DownLoadAct, whose createPath and download methods the attachment thread calls, and acts
 * as the single click listener for the action bar buttons, dispatching on view id in onClick.
 */
public class ViewFileActivity extends DownLoadAct implements View.OnClickListener{
	private TextView Txttitle,Txtcontent,Txttime,Txtreceive,Txtsend,TxtreceivePerson;
	private LinearLayout linBack, linsend, linreply, linCopy,linmodify,
	linDele,Linfile;
	private LinearLayout linReissue;//重新拟制
	/**
	 * exChangeId and strUserGuid are loaded from preferences in onCreate and passed to every fetch
	 * and delete call, so the service acts with the identity stored there.
	 */
	private String strGuid, exChangeId = null,strUserGuid =null;
	/**
	 * Holds the parsed detail. Rendering and the actions read only element 0, and the list stays
	 * empty until the first fetch has been parsed.
	 */
	private List<InboxDetail> dataSet;
	/**
	 * Box code from the intent. Besides the button layout, it picks the delete service call and
	 * the person shown in the header, and it is sent back to MainActivity after a send or delete.
	 */
	private int status;
	/**
	 * Caller marker from the intent, used only after a successful delete to decide which other
	 * screens to notify.
	 */
	private String viewstatus;
	private LinearLayout linCHZ;//撤回
	private LinearLayout linSendSMS;//短信发送
	/**
	 * Progress_Dialog
	 */
	private CustomProgressDialog progressDialog;

    /**
     * Static handle set in onCreate so other screens can reach this instance.
     */
    public static ViewFileActivity viewfileActivity = null;
    private MyApplication appliction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inboxdetail);
		try{
			// The loading dialog is shown before anything else and is dismissed by handler case 0
			// once the fetch result arrives, whatever its content.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			SysExitUtil.AddActivity(this);
			strGuid = getIntent().getStringExtra("guid");
			// The extra arrives as a string. A missing or non-numeric value throws here, and the
			// catch below skips the rest of the setup.
			status = Integer.valueOf(getIntent().getStringExtra("status"));
			exChangeId = SpUtils.getString(ViewFileActivity.this, "cutoverexchangeId", "");
			strUserGuid = SpUtils.getString(ViewFileActivity.this, "cutoveradGuid", "");
			dataSet = new ArrayList<InboxDetail>();
			appliction =	(MyApplication)getApplication();
			viewstatus =getIntent().getStringExtra("viewstatus");
            viewfileActivity = this;
			// Must run after status is set, since it shows the reissue and SMS buttons only for
			// status 2, and before the switch below, which toggles the views it binds.
			InitView();
			
//			status：
//
//			           0:草稿箱  1:收文箱    2:发文箱
//			           viewstatus:
//			           null:列表里项的列被点击传过来的
//			           1：待发箱传过来的
//			           2：转办列表list页传过来的
			switch (status) {
				case 0://草稿箱
					linmodify.setVisibility(View.VISIBLE);
					linsend.setVisibility(View.VISIBLE);
					linreply.setVisibility(View.GONE);
					break;
				case 1://收文箱
					linmodify.setVisibility(View.GONE);
					linsend.setVisibility(View.GONE);
					linreply.setVisibility(View.VISIBLE);
					Txtreceive.setText("发件人：");
					break;
				// Covers status 2 and any other value: send and copy are shown, and the send label
				// is changed to the resend text.
				default://发文箱
					linmodify.setVisibility(View.GONE);
					linreply.setVisibility(View.GONE);
					linsend.setVisibility(View.VISIBLE);
					linCopy.setVisibility(View.VISIBLE);
					Txtsend.setText("重发");
					break;
			}
			// The fetch result is posted as message 0, so parsing and rendering happen on the
			// handler rather than in this callback.
			String strUser = SpUtils.getString(ViewFileActivity.this, "cutoverdisplayName", "");
			WebServiceNetworkAccess.GetNotePaperInfoByGUID(strGuid, exChangeId, strUserGuid, strUser,new WebService.Callback() {
				@Override
				public void handle(String result) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void InitView() throws Exception{
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		linCHZ=(LinearLayout) findViewById(R.id.linCHZ);
		linCHZ.setOnClickListener(this);
		Txttitle = (TextView) findViewById(R.id.detail_title);
		TxtreceivePerson = (TextView) findViewById(R.id.detail_receivePerson);
		Txttime = (TextView) findViewById(R.id.detail_time);
		Txtcontent = (TextView) findViewById(R.id.detail_content);
		Linfile = (LinearLayout) findViewById(R.id.Linfile);
		
		linmodify = (LinearLayout) findViewById(R.id.linmodify);
		linmodify.setOnClickListener(this);

		linsend = (LinearLayout) findViewById(R.id.linsend);
		linsend.setOnClickListener(this);

		linreply = (LinearLayout) findViewById(R.id.linreply);
		linreply.setOnClickListener(this);
		Txtreceive = (TextView)findViewById(R.id.detail_receve);
		linCopy =(LinearLayout) findViewById(R.id.linCopy);
		linCopy.setOnClickListener(this);

		linDele =(LinearLayout) findViewById(R.id.lindelete);
		linDele.setOnClickListener(this);
		Txtsend = (TextView)findViewById(R.id.txtsend);

		linReissue =(LinearLayout) findViewById(R.id.linReissue);
		linReissue.setOnClickListener(this);

		linSendSMS =(LinearLayout) findViewById(R.id.sendSMS);
		linSendSMS.setOnClickListener(this);
		
		if (status == 2) {//发文箱中查看文件时可重新拟制
			linReissue.setVisibility(View.VISIBLE);
			linSendSMS.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置收信箱详情
	 * 
	 * @param result
	 */
	private void set_InboxDefail(String result) throws Exception{
			// A null result is parsed as an empty string. When exactly one item is parsed, message
			// 1 is queued, so InitAttView renders it after this handler pass returns.
			dataSet = ResolveXML.parseInbox(result == null ? "" : result);
			if (dataSet.size() == 1) {
				handler.sendEmptyMessage(1);
			}
			if(dataSet!=null){
				// Retraction is offered only when the first item's isrollback flag is "1" and the
				// item is viewed from box 2.
				if(dataSet.get(0).getIsrollback().equals("1")){
					if (status == 2) {//发文箱中查看文件是否可撤回
						linCHZ.setVisibility(View.VISIBLE);
					}
				}
			}
	}
	/**
	 * Asks for confirmation in a custom dialog, then posts the item to SendNotePaper. The result
	 * comes back as message 3.
	 */
	private void SendEmail()throws Exception{
	    LayoutInflater inflaterDl = getLayoutInflater(); 
	    View layout = inflaterDl.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.dialog)); 
	    //自定义对话框
	    TextView  dialogtitletip=(TextView)layout.findViewById(R.id.dialogtitle);
	    dialogtitletip.setText("确认发送");
	    TextView dialogtiptxt=(TextView)layout.findViewById(R.id.dialogtip);
	    dialogtiptxt.setText("确定要发送此文件吗？");

		AlertDialog dialog = new AlertDialog.Builder(this)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// The network is checked only after confirmation. When offline, a toast is
					// shown and no request is sent.
					if (NetworkUtils.isConnected(ViewFileActivity.this)) {
						progressDialog = CustomProgressDialog.createDialog(ViewFileActivity.this);
						progressDialog.setMessage("正在发送中,请稍后...");
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						//拼装 XML
						StringBuffer stringSbu = new StringBuffer();
						// The request XML carries the account guid and display name from
						// preferences, the device name and the first item's title, for example
						// <root><userguid>g</userguid>...<title>T</title></root>. The closing tag
						// is appended after toString.
						stringSbu.append("<root>");
						stringSbu.append("<userguid>"+SpUtils.getString(ViewFileActivity.this, "cutoveradGuid", "")+"</userguid>");
						stringSbu.append("<username>"+SpUtils.getString(ViewFileActivity.this, "cutoverdisplayName", "")+"</username>");
						stringSbu.append("<devicename>"+ Constants.mobileName+"</devicename>");
						stringSbu.append("<title>"+(dataSet.isEmpty() ? "" : dataSet.get(0).getTitle())+"</title>");
						String strxml = stringSbu.toString();
						strxml += "</root>";
						// The raw result is forwarded as message 3, and handler case 3 treats
						// exactly "1" as success.
						WebServiceNetworkAccess.SendNotePaper(strGuid, exChangeId, strxml,new WebService.Callback() {
							@Override
							public void handle(String result) {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						});

					}
					else {
						Toast.makeText(ViewFileActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dialog.setView(layout,-1,-1,-1,-1);//设置此样式在创建对象之后
		dialog.show();
	}
	
	/**
	 * 删除公文
	 */
	private void DeleteFile()throws Exception{
	    // Same confirm-then-call pattern as SendEmail, with the same request XML. Success posts
	    // message 4; any other result, including null, posts message 2 with the failure text.
	    LayoutInflater inflaterDl = getLayoutInflater(); 
	    View layout = inflaterDl.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.dialog)); 
	    //自定义对话框
	    TextView  dialogtitletip=(TextView)layout.findViewById(R.id.dialogtitle);
	    dialogtitletip.setText("确认删除");
	    TextView dialogtiptxt=(TextView)layout.findViewById(R.id.dialogtip);
	    dialogtiptxt.setText("确定要删除此文件吗？");

		AlertDialog dialog = new AlertDialog.Builder(this)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					if (NetworkUtils.isConnected(ViewFileActivity.this)) {
						progressDialog = CustomProgressDialog.createDialog(ViewFileActivity.this);
						progressDialog.setMessage("正在删除,请稍后...");
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						//拼装 XML
						StringBuffer stringSbu = new StringBuffer();
						stringSbu.append("<root>");
						stringSbu.append("<userguid>"+SpUtils.getString(ViewFileActivity.this, "cutoveradGuid", "")+"</userguid>");
						stringSbu.append("<username>"+SpUtils.getString(ViewFileActivity.this, "cutoverdisplayName", "")+"</username>");
						stringSbu.append("<devicename>"+ Constants.mobileName+"</devicename>");
						stringSbu.append("<title>"+(dataSet.isEmpty() ? "" : dataSet.get(0).getTitle())+"</title>");
						String strxml = stringSbu.toString();
						strxml += "</root>";
		
						// Box 1 items are deleted through the received-item call. Every other
						// status uses the own-item call.
						if (status == 1) {
							//删除待收文
							WebServiceNetworkAccess.DeleteRevNotePaperByGuid(strGuid, exChangeId, strUserGuid, strxml,new WebService.Callback() {
								@Override
								public void handle(String result) {
									
										if(result != null && "1".equals(result)){
											handler.sendEmptyMessage(4);//删除成功
										}else{
											Message msg = new Message();
											msg.what = 2;
											msg.obj = "删除失败";
											handler.sendMessage(msg);
										}
								}
							});
						}else{
							//删除待发文
							WebServiceNetworkAccess.DeleteMyNotePaperByGuid(strGuid, exChangeId, strUserGuid, strxml,new WebService.Callback() {
								@Override
								public void handle(String result) {
									
									if(result != null && "1".equals(result)){
										handler.sendEmptyMessage(4);//删除成功
									}else{
										Message msg = new Message();
										msg.what = 2;
										msg.obj = "删除失败";
										handler.sendMessage(msg);
									}
								}
							});
						}

					}
					else {
						Toast.makeText(ViewFileActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dialog.setView(layout,-1,-1,-1,-1);//设置此样式在创建对象之后
		dialog.show();
	}
	
	/**
	 * 更新公文数据
	 */
	private void UplistData()throws Exception{
		// Re-fetches the same item and routes the result through message 0, as onCreate does, so
		// the view is parsed and rendered again.
		String strUser = SpUtils.getString(ViewFileActivity.this, "cutoverdisplayName", "");
		WebServiceNetworkAccess.GetNotePaperInfoByGUID(strGuid, exChangeId, strUserGuid, strUser,new WebService.Callback() {
			@Override
			public void handle(String result) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}



	/**
	 * 更新UI
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Runs on the main thread and is where results reach the UI. The codes are: 0 fetched XML,
		// 1 render the parsed item, 2 dismiss the dialog and toast msg.obj as text, 3 send result,
		// 4 delete succeeded, 5 reload. An exception in a branch is printed and the rest of that
		// branch is skipped.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					{
						String xml =(String) msg.obj;
						// There are three outcomes. Real XML is parsed; an empty string or "<root
						// />" shows a no-data toast; null or "anyType" shows the generic error
						// string. In every case the dialog is dismissed afterwards.
						if (xml != null && !xml.equals("anyType") && !xml.equals("") && !xml.equals("<root />")) {
							set_InboxDefail((String) msg.obj);
						}else if (xml != null && (xml.equals("") || xml.equals("<root />"))) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(ViewFileActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(ViewFileActivity.this, getResources().getString(R.string.abnormal), Toast.LENGTH_SHORT).show();
						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					break;
				case 1:
					InitAttView();
					break;
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Background threads use this case to show their toasts, because Toast needs a
					// thread with a looper.
					Toast.makeText(ViewFileActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					case 3:
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String strsend = (String)msg.obj;
						// Only a result of exactly "1" counts as sent. On success, MainActivity's
						// handler gets message 3 with the box code as a string, for example "2",
						// and this screen closes. Null, empty, "anyType" or any other value shows
						// the failure toast and keeps the screen open.
						if(strsend != null && !strsend.equals("") && !strsend.equals("anyType")){
							if(strsend.equals("1")){
								Toast.makeText(ViewFileActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
									Message msgsend = new Message();
									msgsend.what = 3;
									msgsend.obj = String.valueOf(status);
								if(MainActivity.mainAct!=null){
									MainActivity.mainAct.handler.sendMessage(msgsend);
								}
								finish();
							}else{
								Toast.makeText(ViewFileActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ViewFileActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(ViewFileActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						// viewstatus "1" sends MainActivity message 3 with the box code. "2" sends
						// SelectRelationActivity code 4 and MainActivity code 2 with "0". Null or
						// any other value notifies nobody. The screen closes in every case.
						if(viewstatus != null && viewstatus.equals("1")){//待发箱
							Message msgdel = new Message();
							msgdel.what = 3;
							msgdel.obj = String.valueOf(status);
							if (MainActivity.mainAct != null)
								MainActivity.mainAct.handler.sendMessage(msgdel);
						}else if(viewstatus != null && viewstatus.equals("2")){//转办列表
							if(SelectRelationActivity.selectactivity!=null){
								SelectRelationActivity.selectactivity.handler.sendEmptyMessage(4);
							}
							Message msgdel = new Message();
							msgdel.what = 2;
							msgdel.obj = String.valueOf(0);
							if (MainActivity.mainAct != null)
								MainActivity.mainAct.handler.sendMessage(msgdel);
						}
						ViewFileActivity.this.finish();
						break;
					case 5:
							// Code 5 reloads the item through UplistData, whose result returns as
							// code 0.
							UplistData();
						break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with SysExitUtil.AddActivity in onCreate, removing this instance from the exit
		// helper.
		SysExitUtil.RemoveActivity(this);
	}

	@Override
	public void onClick(View v) {
		try {
			// Every branch except back, send and delete reads dataSet.get(0) directly, so these
			// buttons expect the item to have been parsed first.
			switch (v.getId()) {
				case R.id. LinTopBack:
					ViewFileActivity.this.finish();
					break;
				case R.id. linCHZ:
                    Intent intentChz = new Intent(ViewFileActivity.this, FileRollBackActivity.class);
                    // Opens the retraction screen for the item's own guid; the fixed
                    // rollbackStatus and docType values are passed as they stand.
                    intentChz.putExtra("strGuid", dataSet.get(0).getGuid());
                    intentChz.putExtra("rollbackStatus", "0");
                    intentChz.putExtra("docType", "290");
                    startActivity(intentChz);
					break;
				case R.id. linmodify:
					{
						// The full detail is handed over through the application object rather
						// than an intent extra; the intent carries only the title tip.
						appliction.setInboxDetail(dataSet.get(0));
						Intent intent = new Intent(ViewFileActivity.this, WriteEmailActivity.class);
						intent.putExtra("titletip", "修改便笺");
						startActivity(intent);
					}
					break;
				case R.id. linsend: //发送
					{
						SendEmail();

					}
					break;
				case R.id. linreply:
					{
						Intent intent = new Intent(ViewFileActivity.this, WriteEmailActivity.class);
						// Clears the shared recipient list and adds the original sender as the
						// only recipient, so the reply screen opens already addressed. returnguid
						// links the reply to the parent item, and the title gets a prefix: "Plan"
						// becomes "RE:Plan".
						appliction.removeAllUser();
						User user = new User();
						user.setDisplayName(dataSet.get(0).getDispatchperson());
						user.setAdGuid(dataSet.get(0).getDispatchpersonguid());
						user.setSysflag(dataSet.get(0).getSendsysflag());
						user.setExchangeID(dataSet.get(0).getSendflag());
						appliction.addUser(user);
						intent.putExtra("IsSelPerson", true);
						intent.putExtra("returnguid", dataSet.get(0).getParentguid());
						intent.putExtra("titletip", "回复便笺");
						intent.putExtra("titletContent", "RE:"+dataSet.get(0).getTitle());
						startActivity(intent);
					}
					break;
				case R.id. linCopy:
					appliction.removeAllUser();
					if(dataSet!=null&&dataSet.size()>0){
						// The four semicolon lists are aligned by position, and the guid list sets
						// the count: "A;B" with "g1;g2" yields two users. A field whose whole
						// source string is empty is left unset. Because splitting "" gives one
						// empty element, an empty guid list still adds one blank user.
						String [] zsrnames = dataSet.get(0).getZsorg().split(";");
						String [] zsrguids= dataSet.get(0).getZsorgadguid().split(";");
						String [] sysflaf= dataSet.get(0).getSysflag().split(";");
						String [] severflag= dataSet.get(0).getServerflag().split(";");
						for (int i = 0; i < zsrguids.length; i++) {
							User user = new User();
							if (!dataSet.get(0).getZsorg().equals("")) {
								user.setDisplayName(zsrnames[i]);
							}
							if (!dataSet.get(0).getZsorgadguid().equals("")) {
								user.setAdGuid(zsrguids[i]);
							}
							if (!dataSet.get(0).getSysflag().equals("")) {
								user.setSysflag(sysflaf[i]);
							}
							if (!dataSet.get(0).getServerflag().equals("")) {
								user.setExchangeID(severflag[i]);
							}
							appliction.addUser(user);
						}

						// Opens the compose screen with the rebuilt recipient list preselected.
						// Nothing is opened when dataSet is empty.
						Intent intent = new Intent(ViewFileActivity.this, WriteEmailActivity.class);
						intent.putExtra("IsSelPerson", true);
						startActivity(intent);
					}
					break;
				case R.id.lindelete: //删除
					DeleteFile();
					break;
				case R.id.linReissue://重新拟制
					Intent intent = new Intent(ViewFileActivity.this, ReissueActivity.class);
	                intent.putExtra("guid", dataSet.get(0).getGuid());
	                startActivity(intent);
					break;
				case R.id.sendSMS:
					Intent smsintent = new Intent(ViewFileActivity.this, SendSMSActivity.class);
					smsintent.putExtra("guid", dataSet.get(0).getGuid());
					startActivity(smsintent);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 显示附件列表
	 */
	private void InitAttView() throws Exception{
		// Fills the header from the first item, showing the sender for box 1 and the zsorg list
		// otherwise. The content is rendered as HTML, and the attachment rows are rebuilt from
		// scratch.
		Txttitle.setText(dataSet.get(0).getTitle());
		if(status==1){//收信箱
			TxtreceivePerson.setText(dataSet.get(0).getDispatchperson());
		}else{
			TxtreceivePerson.setText(dataSet.get(0).getZsorg());
		}
		Txttime.setText(dataSet.get(0).getDispatchtime());
		Txtcontent.setText(Html.fromHtml(dataSet.get(0).getContent()));
		// Clearing first keeps repeated renders, such as after a reload, from duplicating rows.
		Linfile.removeAllViews();
		if(dataSet.get(0).getAttachment()!=null){
			//利用循环添加附件
			for (int i = 0; i < dataSet.get(0).getAttachment().size(); i++) {
				final String loadUrl = dataSet.get(0).getAttachment().get(i).getAttUrl();
				final String loadFileGuid = dataSet.get(0).getAttachment().get(i).getAttGuidString();
				LinearLayout linearLayout = new LinearLayout(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				linearLayout.setLayoutParams(lp);
				TextView myTextView = new TextView(this);
				// Each row's TextView id is its index, and its label is numbered from one. For
				// example, a first attachment "a.doc" of "12KB" shows "1、a.doc(12KB)".
				myTextView.setId(i); //textViewID
				myTextView.setPadding(DensityUtil.px2dip(this, 20), 0, 0, DensityUtil.px2dip(this, 10));
				myTextView.setTextColor(Color.BLUE);
				myTextView.setTextSize(16);
				//设置文字下划线
				myTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
				myTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
				myTextView.setText((i+1)+"、"+dataSet.get(0).getAttachment().get(i).getAttFileNameString()
						+"("+dataSet.get(0).getAttachment().get(i).getAttFileLengthString()+")");

				// These final copies let the click listener and its worker thread use this row's
				// values after the loop has moved on.
				final Attachment attachment = dataSet.get(0).getAttachment().get(i);
				myTextView.setOnClickListener(new View.OnClickListener()  {
					@Override
					public void onClick(View v) {
						progressDialog = CustomProgressDialog.createDialog(ViewFileActivity.this);
						progressDialog.setMessage("正在加载中,请稍后...");
						progressDialog.setCancelable(true);
						progressDialog.show();
						//Sd卡的路径
						final String root = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
						//判断SD卡是否插入
						if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
							// The storage and network checks run on the main thread; the download
							// itself runs on a new thread because it blocks.
							if (NetworkUtils.isConnected(ViewFileActivity.this)) {
								new Thread() {
									public void run() {
										try{
											// File names that SysExitUtil.OnlinePreview accepts go
											// to the server conversion path instead of being
											// downloaded.
											if(SysExitUtil.OnlinePreview(attachment.getAttFileNameString())) {
												if (progressDialog != null && progressDialog.isShowing()) {
													progressDialog.dismiss();
												}
												GetFileOnlineUrl(attachment.getAttUrl(), attachment.getAttFileNameString());
											}else {
												// Each attachment is saved in its own folder, named
												// by its guid, below jhoaMobile/temp on external
												// storage. download returns 1 on completion, 0 on
												// failure, and 2 for a prompt to install an office
												// app; each of these becomes a message 2 toast. Any
												// other value shows nothing.
												createPath(root + "/jhoaMobile/temp/" + loadFileGuid);
												int state = download(loadUrl, root + "/jhoaMobile/temp/" + loadFileGuid + "/");
												if (state == 1) {
													// 下载完成
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "下载完成,文件已存放在" + root + "/jhoaMobile/temp/" + loadFileGuid + "/目录下";
													handler.sendMessage(msg);
												} else if (state == 0) {
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "文件下载失败";
													handler.sendMessage(msg);
												} else if (state == 2) {
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "请到移动应用下载中心下载WPS Office应用程序";
													handler.sendMessage(msg);
												}
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								}.start();
							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(ViewFileActivity.this, "网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
							}
						}else{
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(ViewFileActivity.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
						}	
					}
				});
				linearLayout.addView(myTextView);
				Linfile.addView(linearLayout);
			}
		}	
	}

	/**
	 * 获取在线WebUrl
	 */
	private void GetFileOnlineUrl(String url, final String fileName){
		// Called from the worker thread, so the dialog and the service call are started on the
		// main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = CustomProgressDialog.createDialog(ViewFileActivity.this);
				progressDialog.setMessage("文件处理中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				WebServiceNetworkAccess.GetAttachmentconversion(url, new WebService.Callback() {
					@Override
					public void handle(final String result) {
						// The conversion callback moves back to the main thread before touching
						// the dialog or starting an activity.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// An empty, null or "anyType" result shows a render-failure toast.
								// Any other value is taken as the viewer URL and opened in
								// FileOnlineActivity together with the file name.
								if ("anyType".equals(result) || TextUtils.isEmpty(result)) {
									Toast.makeText(getApplicationContext(), "文件渲染失败！", Toast.LENGTH_LONG).show();
									return;
								}
								Intent intent = new Intent(ViewFileActivity.this, FileOnlineActivity.class);
								intent.putExtra("url", result);
								intent.putExtra("fileName", fileName);
								startActivity(intent);
							}
						});
					}
				});
			}
		});

	}

}
