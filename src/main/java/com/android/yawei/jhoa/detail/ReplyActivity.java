/*
 * Lets the user write an opinion on a document, submits it through web-service calls, then closes
 * or refreshes the screens that led here. onCreate reads intent extras and stored preferences.
 * When the stored "cutoversysflag" is "0", it first fetches any existing flow opinion, and that
 * answer decides whether sending adds a new opinion or updates the existing one. Every web-service
 * callback posts a numbered Message to the shared handler, which runs on the main thread to
 * dismiss the progress dialog, show toasts and finish activities. The update path is chained: its
 * message 1 starts FinishFlowStep, whose reply then arrives as message 2.
 */
package com.android.yawei.jhoa.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.FlowOpinion;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadInternetWebView;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private EditText replyContent;
	private LinearLayout linSend;
	private LinearLayout linBack;
	private String guid,receiver;
	private String exchangeId,flowGuid,docType,outsysurl,type;
	private CustomProgressDialog progressDialog;
	/**
	 * Starts true, so a send before the fetch reply arrives takes the add path; it becomes false
	 * only when the fetch returns something other than "0".
	 */
	private Boolean isAddFlow = true;
	/**
	 * Holds the parsed opinions; only the first item's content is used, to prefill the editor.
	 */
	private List<FlowOpinion> dataSet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.replyactivity);
	    try {
	    	SysExitUtil.AddActivity(this);
		    guid = getIntent().getStringExtra("guid");
		    // Read from shared preferences rather than the intent, defaulting to "".
		    exchangeId = SpUtils.getString(ReplyActivity.this, "cutoverexchangeId", "");
		    receiver = getIntent().getStringExtra("sender");
		    flowGuid = getIntent().getStringExtra("flowGuid");
		    docType = getIntent().getStringExtra("docType");
		    outsysurl = getIntent().getStringExtra("outsysurl");
		    type = getIntent().getStringExtra("type");
		    dataSet = new ArrayList<FlowOpinion>();
		    InitView();
		    // The opinion is fetched only for flag "0"; on the other branch isAddFlow is never
		    // consulted, because sending goes through submitReply.
		    if(SpUtils.getString(ReplyActivity.this, "cutoversysflag", "").equals("0")){
		    	GetFlowOpinionInfo(flowGuid);

		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after receiver is read, because the title text is built from it.
	 */
	private void InitView() throws Exception{
		linBack = (LinearLayout)findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		replyContent = (EditText)findViewById(R.id.reply_txt);
		replyContent.requestFocus();
		linSend=(LinearLayout)findViewById(R.id.LinSend);		
		linSend.setOnClickListener(this);
		title = (TextView)findViewById(R.id.reply_tip);
		title.setText("回复给："+receiver);
		
	}
	/**
	 * Loads the existing flow opinion for the given flow.
	 * @param flowGuid
	 */
	public void GetFlowOpinionInfo(String flowGuid)throws Exception{
		// The callback is not assumed to run on the main thread, so the reply is handed to the
		// handler as message 0 instead of touching views here.
		WebServiceNetworkAccess.GetFlowOpinionInfo(flowGuid, outsysurl, new WebService.Callback() {
			@Override
			public void handle(String message) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 邮件办结
	 */
	private void FinishEmail() throws Exception{
		// Shows a cancelable dialog, sends the user XML through UpdateFinishDealList and posts the
		// reply as message 3, which closes this screen whatever the reply says.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在办结中，请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String strXml = "<root>";
		strXml += "<userguid>"+SpUtils.getString(ReplyActivity.this, "cutoveradGuid", "")+"</userguid>";
		strXml += "<username>"+SpUtils.getString(ReplyActivity.this, "cutoverdisplayName", "")+"</username>";
		strXml +="<devicename>"+Constants.mobileName+"</devicename>";
		strXml +="<title>添加流程意见</title>";
		strXml += "</root>";
		WebServiceNetworkAccess.UpdateFinishDealList(guid, SpUtils.getString(ReplyActivity.this, "cutoverexchangeId", ""), strXml, new WebService.Callback() {
			@Override
			public void handle(String message) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Message codes: 0 is the opinion fetch, 1 the opinion update, 2 the final add/finish/reply
	 * result, and 3 the finish-deal update. Any exception is caught and printed, so a malformed
	 * reply cannot crash the screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						String result = (String) msg.obj;
						// A reply of "anyType" is treated the same as an empty reply, as an error.
						if (result == null || result.equals("") || result.equals("anyType")) {
							Toast.makeText(ReplyActivity.this, "获取流程意见错误", Toast.LENGTH_SHORT).show();
						} else {
							// "0" means no opinion exists yet, so a later send adds one. Any other
							// text is parsed as opinion XML, and a later send updates it instead.
							if (result.equals("0")) {
								isAddFlow = true;
							} else {
								isAddFlow = false;
								dataSet = ResolveXML.parseFlow(result);
								if (dataSet != null && dataSet.size() > 0) {
									replyContent.setText(dataSet.get(0).getContent());
								}

							}
						}
						break;
					case 1:
						String updateResult = (String) msg.obj;
						// Only the exact reply "1" counts as success. The flow step is then
						// finished by a second call, so the dialog stays up until message 2
						// arrives.
						if (updateResult != null && "1".equals(updateResult)) {
							String strUserXMl = "<root>";
							strUserXMl += "<userguid>" + SpUtils.getString(ReplyActivity.this, "cutoveradGuid", "") + "</userguid>";
							strUserXMl += "<username>" + SpUtils.getString(ReplyActivity.this, "cutoverdisplayName", "") + "</username>";
							strUserXMl += "<devicename>" + Constants.mobileName + "</devicename>";
							strUserXMl += "<title>添加意见</title>";
							strUserXMl += "</root>";
							WebServiceNetworkAccess.FinishFlowStep(flowGuid, docType, strUserXMl, outsysurl, new WebService.Callback() {
								@Override
								public void handle(String message) {
									Message msg = new Message();
									msg.obj = message;
									msg.what = 2;
									handler.sendMessage(msg);
								}
							});
						} else {
							// A failed update ends the chain here, so the dialog has to be
							// dismissed in this branch.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							Toast.makeText(ReplyActivity.this, "意见添加失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						// The dialog is dismissed before the result is checked, so it closes on
						// every outcome of message 2.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String sendResult = (String) msg.obj;
						if (sendResult == null || sendResult.equals("") || sendResult.equals("anyType")) {
							Toast.makeText(ReplyActivity.this, "意见添加失败", Toast.LENGTH_SHORT).show();
						} else {
							if ("1".equals(sendResult)) {
								Toast.makeText(ReplyActivity.this, "意见添加成功", Toast.LENGTH_SHORT).show();
								// finish() only schedules closing, so the notifications below
								// still run.
								finish();
								// On success, the detail, outer-system, PDF and web screens that led here are
								// closed or told to refresh. Each is null-checked because any of
								// them may not be open.
								if (DBJDetailActivity.DBJDetailActivity_EntityActivity != null) {
									DBJDetailActivity.DBJDetailActivity_EntityActivity.finish();
								}
								// The web view is sent code 11 with the type only when the type
								// extra is non-empty.
								if (type != null && !type.equals("")) {
									if (LoadInternetWebView.rootActivity != null) {
										Message message = new Message();
										message.what = 11;
										message.obj = type;
										LoadInternetWebView.rootActivity.handler.sendMessage(message);
									}
								}
								if (OpenDJPdfActivity.activity != null) {
									OpenDJPdfActivity.activity.finish();
								}
								if (OutDBJProcessActivity.outdbactivity != null) {
									OutDBJProcessActivity.outdbactivity.finish();
								}
								if (MainActivity.mainAct != null) {
									MainActivity.mainAct.handler.sendEmptyMessage(1);
								}
							} else {
								Toast.makeText(ReplyActivity.this, "意见添加失败", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case 3:
						// Message 3 ignores the reply value and always closes this screen and the
						// outer-system screen.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						finish();
						if (OutDBJProcessActivity.outdbactivity != null) {
							OutDBJProcessActivity.outdbactivity.finish();
						}
						if (MainActivity.mainAct != null) {
							MainActivity.mainAct.handler.sendEmptyMessage(1);
						}
						break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.LinTopBack:
					finish();
					break;
				case R.id.LinSend:
					// Only an exact empty string is rejected; text made only of spaces is still
					// sent.
					if (replyContent.getText().toString().equals("")) {
						Toast.makeText(ReplyActivity.this, "意见不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = CustomProgressDialog.createDialog(this);
					progressDialog.setMessage("正在发送中,请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					String strXml = "<Reply>";
					strXml += "<Guid>" + guid + "</Guid>";
					// The content is HTML-encoded so that characters such as < and & keep the
					// Reply XML well formed.
					strXml += "<Content>" + TextUtils.htmlEncode(replyContent.getText().toString()) + "</Content>";
					strXml += "<exchangeId>" + exchangeId + "</exchangeId>";
					strXml += "</Reply>";
					if (SpUtils.getString(this, "cutoversysflag", "").equals("0")) {
						String userXml = "<root>";
						userXml += "<userguid>" + SpUtils.getString(ReplyActivity.this, "cutoveradGuid", "") + "</userguid>";
						userXml += "<username>" + SpUtils.getString(ReplyActivity.this, "cutoverdisplayName", "") + "</username>";
						userXml += "<devicename>" + Constants.mobileName + "</devicename>";
						userXml += "<title>添加意见</title>";
						userXml += "</root>";
						// Copied into a final local so the anonymous callback below can capture
						// it.
						final String strUserXMl = userXml;
						if (isAddFlow) {
							WebServiceNetworkAccess.EndFlowWithFlowOpinion(flowGuid, docType, replyContent.getText().toString(), strUserXMl, "0", outsysurl, new WebService.Callback() {
								@Override
								public void handle(String message) {
									// After the add succeeds with reply "1" and outsysurl is
									// non-empty, the finish-deal list is also updated without a
									// callback. Message 2 still carries the result of
									// EndFlowWithFlowOpinion.
									if (!TextUtils.isEmpty(message) && !"anyType".equals(message)) {
										if ("1".equals(message)) {
											if (outsysurl != null && !outsysurl.equals("")) {
												WebServiceNetworkAccess.UpdateFinishDealList(guid, SpUtils.getString(ReplyActivity.this.getApplicationContext(), "cutoverexchangeId", ""), strUserXMl);
											}
										}
									}
									Message msg = new Message();
									msg.what = 2;
									msg.obj = message;
									handler.sendMessage(msg);
								}
							});
						} else {
							// The update sends the raw editor text, not the encoded form, and its
							// reply continues the chain as message 1.
							WebServiceNetworkAccess.UpdateFlowOpinion(flowGuid, replyContent.getText().toString(), strUserXMl, outsysurl, new WebService.Callback() {
								@Override
								public void handle(String message) {
									Message msg = new Message();
									msg.obj = message;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							});
						}
					} else {
						// For any flag other than "0", the Reply XML built above is submitted, and
						// its result is handled like the final step, as message 2.
						WebServiceNetworkAccess.submitReply(strXml, new WebService.Callback() {
							@Override
							public void handle(String message) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = message;
								handler.sendMessage(msg);
							}
						});
					}
					break;
				default:break;
			}
		} catch (Exception e) {
			e.printStackTrace();		     	
		}		
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Undoes the registration made in onCreate so the exit registry no longer holds this
		// activity.
		SysExitUtil.RemoveActivity(this);
	}
}
