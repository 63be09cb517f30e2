/*
 * Shows the detail screen for one pending item and the actions that can be taken on it. onCreate
 * posts the XML from the intent to the handler as message 0. That message parses it into dataSet,
 * overlays fields from the intent's DBJ, picks the bottom buttons and queues message 1 to fill the
 * text, WebView and attachment rows. Each action button calls a web service, and the reply is
 * either posted back to the same handler under its own what code or handled on the UI thread. So
 * the handler, dataSet's first record, isTop and the single reused progressDialog are state shared
 * by the whole screen.
 */
package com.android.yawei.jhoa.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.DownLoadAct;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.ReceivWebServiceAccess;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.mobile.ShoucangFolderActivity;
import com.android.yawei.jhoa.mobile.WriteEmailActivity;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService.Callback;
import com.android.yawei.jhoa.webview.FileOnlineActivity;
import com.fenlerix.android.appframework.utils.DensityUtil;
import com.fenlerix.jhoa.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the fixed bottom buttons, dispatched by view id in onClick;
 * attachment rows get their own anonymous listeners instead.
 */
public class DBJDetailActivity extends DownLoadAct implements OnClickListener {
	private LinearLayout linBack;
	private LinearLayout linfile;
	private LinearLayout linHuanQian;
	private LinearLayout linQuXiaoHuanQian;
	private LinearLayout linSetIsTop;
	private WebView conentWebView;
	private TextView titleTxt;
	private TextView senderTxt;
	private TextView timeTxt;
	private TextView flowopinionTxt;
	private TextView setIsTopContent;
	private TextView replyContent;
	/**
	 * Each request replaces this with a new dialog, and whichever reply arrives dismisses it; the
	 * isShowing check lets that code run even when the dialog is already gone.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Record from the intent's "dbj" extra. Its guid keys the requests, and its title, date,
	 * sender, top flag and sign overwrite the parsed record in message 0.
	 */
	private DBJ dbj;
	/**
	 * Set to the running instance in onCreate so that code outside this class can reach its public
	 * handler.
	 */
	public static DBJDetailActivity DBJDetailActivity_EntityActivity;
	// 存放单代办信息
	private List<A_DBJ> dataSet;
	/**
	 * Parsed reply of the forward request; only its first record is handed to the application
	 * before composing.
	 */
	private List<A_DBJ> zfDataSet;
	/**
	 * Item guid taken from dbj in onCreate, used by the reload, finish, top, delete and
	 * ReplyActivity paths.
	 */
	private String eGuid;
	/**
	 * User guid, display name and exchange id come from preferences under the cutover keys, and
	 * each is "" when the key is absent.
	 */
	private String strUserGuid;
	private String strUserName;
	private String exChangeId;
	/**
	 * Passed through from the intent to the detail, finish-step, slow-flag and ReplyActivity
	 * calls.
	 */
	private String outsysurl;
	private LinearLayout linReply;
	/**
	 * File guid of the parsed record, sent to RepeatNotePaper when replying with attachments or
	 * forwarding.
	 */
	private String fileGuid;
	private LinearLayout linZF;
	private LinearLayout linDelete;
	/**
	 * Intent extra compared with "0" and "1" to decide which actions appear and whether PDF
	 * signing is offered; it is also sent to MainActivity after a finish or delete.
	 */
	private String sign;
	/**
	 * Top flag, where "1" means set. Message 0 takes it from dbj, LinSetIsTop sends it unchanged,
	 * and message 3 flips it between "1" and "0" once the server answers "1".
	 */
	private String isTop;
	private LinearLayout linzyb;
	private LinearLayout linZSW;
	private LinearLayout linShoucang;
	private LinearLayout linShoucangCancel;

	private MyApplication appliction;

	/**
	 * Stays true unless the record has a flow guid; it routes the reply button either to the
	 * note-paper reply dialog or to ReplyActivity.
	 */
	private Boolean isNotePaper = true;

	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread. Callbacks
	 * and worker threads post here by what code: 0 parse detail, 1 fill views, 2 toast text, 3 top
	 * result, 4 finish, 5 forward, 6 delete, 7 convert, 8 open PDF, 9 reload, 11 reply with
	 * attachments.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					String obj = (String) msg.obj;
					// Only a non-empty reply other than "anyType" or "<root />" is parsed. "" or
					// "<root />" shows the no-data toast, while null or "anyType" falls through to
					// the generic error toast.
					if (obj != null && !obj.equals("anyType") && !obj.equals("")
							&& !obj.equals("<root />")) {
						dataSet = ResolveXML.parse_A_DBJ((String) msg.obj);
						if (dataSet.size() > 0) {
							// Only the first parsed record is used, and an empty parse still
							// dismisses the dialog. Fields from the intent's DBJ replace the
							// parsed ones, so later requests and the DBJInfo built for PDFs carry
							// those values.
							fileGuid = dataSet.get(0).getFileGUID();

							// 为了把组织好的集合传到详情
							dataSet.get(0).setGuid(dbj.getGuid());
							dataSet.get(0).setTitle(dbj.getTitle());
							dataSet.get(0).setSendDate(dbj.getSenddate());
							dataSet.get(0).setSendPerson(dbj.getSendperson());
							dataSet.get(0).setIstop(dbj.getIstop());
							dataSet.get(0).setSendPerson(dbj.getSendperson());
							dataSet.get(0).setSign(dbj.getSign());

							isTop = dataSet.get(0).getIstop();
							// Message 1 is only queued here, so InitBottomView and IsCollection
							// below run first and InitAttView runs on a later pass of the looper.
							handler.sendEmptyMessage(1);
							InitBottomView(dataSet.get(0).getType(),
									dataSet.get(0).getFlowGUID());
							IsCollection();
							// The slow-flag buttons appear only when flowsign is "1". An empty or
							// "0" isSlow shows the set button, "1" shows the cancel button, and
							// any other value shows neither.
							if ("1".equals(dataSet.get(0).getFlowsign())) {
								if (TextUtils.isEmpty(dbj.getIsSlow())
										|| "0".equals(dbj.getIsSlow())) {
									linHuanQian.setVisibility(View.VISIBLE);
								} else if ("1".equals(dbj.getIsSlow())) {
									linQuXiaoHuanQian.setVisibility(View.VISIBLE);
								}
							}
						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else if (obj != null
							&& (obj.equals("") || obj.equals("<root />"))) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(DBJDetailActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					} else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(
								DBJDetailActivity.this,
								DBJDetailActivity.this.getResources().getString(
										R.string.abnormal), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1:
					InitAttView();
					break;
				// Generic toast for worker threads: msg.obj carries the text, and any showing
				// dialog is dismissed first.
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(DBJDetailActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				// Reply to UpdateIsTop. isTop still holds the value that was sent, so it picks the
				// failure wording or is flipped on success. Example: isTop "0" and reply "1" makes
				// isTop "1" and relabels the button for cancelling.
				case 3:
					String res = (String) msg.obj;
					if (!"1".equals(res)) {
						if (isTop.equals("1")) {
							Toast.makeText(DBJDetailActivity.this, "取消要件失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DBJDetailActivity.this, "设置急要件失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (isTop.equals("1")) {
							isTop = "0";
							setIsTopContent.setText("急要件");
							Toast.makeText(DBJDetailActivity.this, "取消要件成功",
									Toast.LENGTH_SHORT).show();
						} else {
							isTop = "1";
							setIsTopContent.setText("取消要件");
							Toast.makeText(DBJDetailActivity.this, "设置急要件成功",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 4:
					String re = (String) msg.obj;
					// Success is only the literal "1". On success the screen closes and
					// MainActivity, if alive, receives what 1 with sign as obj.
					if (re == null || !"1".equals(re)) {
						Toast.makeText(DBJDetailActivity.this, "办结失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DBJDetailActivity.this, "办结成功",
								Toast.LENGTH_SHORT).show();
						finish();
						Message message = new Message();
						message.what = 1;
						message.obj = sign;
						if (MainActivity.mainAct != null) {
							MainActivity.mainAct.handler.sendMessage(message);
						}
					}
					break;
				// Forward: any non-empty reply other than "anyType" is parsed, and its first
				// record is stored in the application before WriteEmailActivity opens with IsZf
				// true.
				case 5:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String result = (String) msg.obj;
					if (result == null || result.equals("")
							|| result.equals("anyType")) {
						Toast.makeText(DBJDetailActivity.this, "转发失败",
								Toast.LENGTH_SHORT).show();
					} else {
						zfDataSet = ResolveXML.parse_A_DBJ(result);
						appliction.setADBJDetail(zfDataSet.get(0));
						Intent zf = new Intent(DBJDetailActivity.this,
								WriteEmailActivity.class);
						zf.putExtra("IsZf", true);
						zf.putExtra("titletip", "转发便笺");
						startActivity(zf);
					}
					break;
				// Delete succeeds only on "1". MainActivity is told with what 2 and sign before
				// this screen finishes.
				case 6:
					String message = (String) msg.obj;
					if (!"1".equals(message)) {
						Toast.makeText(DBJDetailActivity.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DBJDetailActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();

						Message mainMessage = new Message();
						mainMessage.what = 2;
						mainMessage.obj = sign;
						if (MainActivity.mainAct != null) {
							MainActivity.mainAct.handler.sendMessage(mainMessage);
						}

						finish();

					}
					break;
				// Reply of NotePaperToReceiveFile. Empty or "anyType" is reported as a network
				// failure and "0" as a plain failure. Any other text counts as success, which
				// closes the screen and sends an empty what 1 to MainActivity.
				case 7:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String msgResult = (String) msg.obj;
					if (msgResult == null || msgResult.equals("")
							|| msgResult.equals("anyType")) {
						Toast.makeText(DBJDetailActivity.this, "网络异常，转收文失败", Toast.LENGTH_LONG)
								.show();
					} else if (msgResult.equals("0")) {
						Toast.makeText(DBJDetailActivity.this, "转收文失败", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(DBJDetailActivity.this, "转收文成功", Toast.LENGTH_LONG).show();
						DBJDetailActivity.this.finish();
						if (MainActivity.mainAct != null) {
							MainActivity.mainAct.handler.sendEmptyMessage(1);
						}
					}
					break;
				// Opens OpenDJPdfActivity with the downloaded file path and the record data packed
				// by an attachment thread; outurl is passed empty.
				case 8:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Bundle data = msg.getData();
					Intent intent = new Intent();
					intent.setClass(DBJDetailActivity.this, OpenDJPdfActivity.class);
					intent.putExtra("filePath", data.getString("pdfPath"));
					intent.putExtra("pdfName", data.getString("pdfName"));
					intent.putExtra("outurl", "");
					intent.putExtra("dbinfo",
							data.getSerializable("dbinfo"));
					intent.putExtra("flowopinion",
							data.getSerializable("flowopinion"));
					intent.putExtra("attachment",
							data.getSerializable("attachment"));
					intent.putExtra("sign", sign);
					startActivity(intent);
					break;
				// Clearing linfile is needed because InitFileView only appends rows;
				// GetTodealMutiInfoByGUID then comes back through message 0.
				case 9:
					dataSet.clear();
					linfile.removeAllViews();
					GetTodealMutiInfoByGUID();
					break;
				// Reply with attachments: the reply is parsed and its first record stored for the
				// compose screen, whose recipient list is reset to just this item's sender.
				case 11:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String replyResult = (String) msg.obj;
					if (replyResult == null || "".equals(replyResult)
							|| "anyType".equals(replyResult)) {
						Toast.makeText(DBJDetailActivity.this, "获取附件失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent reply = new Intent(DBJDetailActivity.this,
								WriteEmailActivity.class);
						appliction.removeAllUser();
						User u = new User();
						u.setDisplayName(dataSet.get(0).getSendPerson());
						u.setAdGuid(dataSet.get(0).getSendpersonGuid());
						u.setSysflag(dataSet.get(0).getSysflag());
						u.setExchangeID(dataSet.get(0).getSendflag());
						appliction.addUser(u);

						List<A_DBJ> list = ResolveXML.parse_A_DBJ(replyResult);
						appliction.setADBJDetail(list.get(0));
						reply.putExtra("IsSelPerson", true);
						reply.putExtra("returnguid", dataSet.get(0)
								.getParentguid());
						reply.putExtra("titletip", "回复便笺");
						reply.putExtra("titletContent", "RE:"
								+ dataSet.get(0).getTitle());
						startActivity(reply);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbjdetail);

		try {
			// The dialog is shown before the data is parsed, and each branch of message 0
			// dismisses it.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			SysExitUtil.AddActivity(this);
			
			// Later steps depend on the "dbj" extra. Any exception during setup is printed and the
			// remaining steps are skipped.
			dbj = (DBJ) getIntent().getSerializableExtra("dbj");
			sign = getIntent().getStringExtra("sign");

			eGuid = dbj.getGuid();

			appliction = (MyApplication) getApplication();

			// Preference reads default to "" when nothing has been stored under the key.
			strUserGuid = SpUtils.getString(this, "cutoveradGuid", "");
			strUserName = SpUtils.getString(this, "cutoverdisplayName", "");

			exChangeId = SpUtils.getString(this, "cutoverexchangeId", "");
			outsysurl = getIntent().getStringExtra("outsysurl");
			// dataSet has to exist before message 0 and before any click handler reads it.
			dataSet = new ArrayList<A_DBJ>();
			DBJDetailActivity_EntityActivity = this;

			InitView();
			// The intent's XML is posted rather than parsed inline, so it takes the same path as a
			// reload reply.
			Message msg = new Message();
			msg.obj = getIntent().getStringExtra("xml");
			msg.what = 0;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the fixed views and the listeners that are always active. Set-top, reply, zyb and zf
	 * get their listeners later in InitBottomView, and only when they are shown.
	 */
	private void InitView() throws Exception {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.detail_title);
		senderTxt = (TextView) findViewById(R.id.detail_sender);
		timeTxt = (TextView) findViewById(R.id.detail_time);
		flowopinionTxt = (TextView) findViewById(R.id.detail_flowOpinion);
		linfile = (LinearLayout) findViewById(R.id.Linfile);
		linZSW = (LinearLayout) findViewById(R.id.zsw);
		linZSW.setOnClickListener(this);

		linShoucang = (LinearLayout) findViewById(R.id.linShoucang);
		linShoucang.setOnClickListener(this);
		
		linShoucangCancel = (LinearLayout) findViewById(R.id.linShoucangcancel);
		linShoucangCancel.setOnClickListener(this);
		
		setIsTopContent = (TextView) findViewById(R.id.setIsTop_content);
		linSetIsTop = (LinearLayout) findViewById(R.id.LinSetIsTop);
		replyContent = (TextView) findViewById(R.id.reply_content);

		linDelete = (LinearLayout) findViewById(R.id.delete);
		linDelete.setOnClickListener(this);
		conentWebView = (WebView) findViewById(R.id.db_webview);
		linReply = (LinearLayout) findViewById(R.id.reply);

		linzyb = (LinearLayout) findViewById(R.id.zyb);

		linZF = (LinearLayout) findViewById(R.id.zf);

		linHuanQian = (LinearLayout) findViewById(R.id.linHuanQian);
		linHuanQian.setOnClickListener(this);
		linQuXiaoHuanQian = (LinearLayout) findViewById(R.id.linQuXiaoHuanQian);
		linQuXiaoHuanQian.setOnClickListener(this);
		// JavaScript runs inside the loaded HTML. Zoom is off, and the single-column layout fits
		// the text to the view width.
		conentWebView.getSettings().setJavaScriptEnabled(true);
		// 不显示webview缩放按钮
		conentWebView.getSettings().setBuiltInZoomControls(false);
		conentWebView.getSettings().setSupportZoom(false);
		// 适应网页内容布局
		conentWebView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.SINGLE_COLUMN);
		conentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		conentWebView.getSettings().setLoadWithOverviewMode(true);
		conentWebView.setVerticalScrollBarEnabled(false);
		conentWebView.setHorizontalScrollbarOverlay(false);
		// Every touch is consumed before the WebView handles it, so the content cannot be scrolled
		// or tapped inside the view itself.
		conentWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果返回false 表示会触发click事件，如果返回true 则只会响应touch事件而不会响应click事件
				return true;
			}
		});
	}

	/**
	 * Chooses the visible actions from the stored cutoversysflag, the sign extra, the record type
	 * and its flow guid. Example: sysflag "0", sign "0", type "290" and an empty flow guid show
	 * set-top, delete, zsw, reply labelled as a reply, zyb and zf, and isNotePaper stays true.
	 */
	private void InitBottomView(String type, String flowGuid) throws Exception {
		String sysflag = SpUtils.getString(this, "cutoversysflag", "");
		// Set-top is offered only when sysflag is "0" and sign is not "1". Both branches show it;
		// the first also labels it for cancelling when isTop is "1".
		if (sysflag.equals("0") && !sign.equals("1")) {
			if (isTop != null && isTop.equals("1")) {
				setIsTopContent.setText("取消要件");
				linSetIsTop.setOnClickListener(this);
				linSetIsTop.setVisibility(View.VISIBLE);
			} else {
				linSetIsTop.setOnClickListener(this);
				linSetIsTop.setVisibility(View.VISIBLE);
			}
		}

		// Type "290" shows delete and zsw; delete is hidden again below when a flow guid exists.
		if ("290".equals(type)) {
			linDelete.setVisibility(View.VISIBLE);
			linZSW.setVisibility(View.VISIBLE);
		} else {
			linDelete.setVisibility(View.GONE);
		}

		// A flow guid turns the reply button into the add-opinion button, shown only when flowsign
		// is "1"; both sysflag branches behave the same.
		if (flowGuid != null && !"".equals(flowGuid)) {
			linDelete.setVisibility(View.GONE);
			isNotePaper = false;
			if (sysflag.equals("0")) {
				if (dataSet.get(0).getFlowsign() != null
						&& dataSet.get(0).getFlowsign().equals("1")) {
					replyContent.setText("添加意见");
					linReply.setVisibility(View.VISIBLE);
				} else {
					linReply.setVisibility(View.GONE);
				}
			} else {
				if (dataSet.get(0).getFlowsign() != null
						&& dataSet.get(0).getFlowsign().equals("1")) {
					replyContent.setText("添加意见");
					linReply.setVisibility(View.VISIBLE);
				} else {
					linReply.setVisibility(View.GONE);
				}
			}
			linReply.setOnClickListener(this);
		} else {
			// Without a flow guid, only type "290" gets a reply button.
			if ("290".equals(type)) {
				replyContent.setText("回复");
				linReply.setVisibility(View.VISIBLE);
				linReply.setOnClickListener(this);
			}
		}

		// Finishing is offered for sysflag "0" with sign "0". Sign "1" hides it, and also hides
		// the reply button when the flow guid is not "".
		if (sysflag.equals("0") && "0".equals(sign)) {
			linzyb.setVisibility(View.VISIBLE);
			linzyb.setOnClickListener(this);
		}
		if("1".equals(sign)){
			if(!"".equals(flowGuid)){
				linReply.setVisibility(View.GONE);				
			}
			linzyb.setVisibility(View.GONE);
		}
		// Forwarding needs a flow guid equal to "" and type "290"; a null flow guid does not match
		// here.
		if ("".equals(flowGuid) && "290".equals(type)) {
			linZF.setVisibility(View.VISIBLE);
			linZF.setOnClickListener(this);
		}

	}

	/**
	 * 初始化文档的参数
	 * 
	 * @throws Exception
	 */
	private void InitAttView() throws Exception {
		// 获取XML的解析结果,把值传到对应的地方
		if (dataSet.get(0).getTitle() != null
				&& !"".equals(dataSet.get(0).getTitle())) {
			// Each field is set only when non-empty, so a blank value leaves the layout's own text
			// in place.
			titleTxt.setText(dataSet.get(0).getTitle());
		}
		if (dataSet.get(0).getSendPerson() != null
				&& !"".equals(dataSet.get(0).getSendPerson())) {
			senderTxt.setText(dataSet.get(0).getSendPerson());

		}
		if (dataSet.get(0).getSendDate() != null
				&& !"".equals(dataSet.get(0).getSendDate())) {
			timeTxt.setText(dataSet.get(0).getSendDate());

		}
		if (dataSet.get(0).getContent() != null
				&& !"".equals(dataSet.get(0).getContent())) {
			// The content is an HTML string, not a URL, so the WebView renders it directly as
			// UTF-8 text.
			conentWebView.loadData(dataSet.get(0).getContent(),
					"text/html; charset=UTF-8", null);
		}
		// 步骤意见节点
		if (dataSet.get(0).getFlowopinion() != null) {
			// Opinions are joined as name:(content)(endTime) with a blank line after each. For
			// example, entries A/ok/t1 and B/no/t2 give "A:(ok)(t1)\n\nB:(no)(t2)\n\n".
			String str = "";
			for (int i = 0; i < dataSet.get(0).getFlowopinion().size(); i++) {
				str += dataSet.get(0).getFlowopinion().get(i).getEmployeeName()
						+ ":(";
				str += dataSet.get(0).getFlowopinion().get(i).getContent()
						+ ")(";
				str += dataSet.get(0).getFlowopinion().get(i).getEndTime()
						+ ")\n\n";
			}
			flowopinionTxt.setText(str);
		}
		// 显示附件列表
		InitFileView();
	}

	/**
	 * 动态添加附件和签批按钮
	 * 
	 * @throws Exception
	 */
	private void InitFileView() throws Exception {
		// Appends one row per attachment to linfile. Each row has an underlined link that previews
		// or downloads the file and, for signable PDFs, a second link for signing.
		if (dataSet.get(0).getAttachment() != null) {
			for (int i = 0; i < dataSet.get(0).getAttachment().size(); i++) {
				LinearLayout linearLayout = new LinearLayout(this);
				RelativeLayout.LayoutParams fromParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				fromParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				linearLayout.setLayoutParams(fromParams);

				// The extension is lower-cased and its first character dropped when it contains a
				// dot, so ".PDF" becomes "pdf" for the signing check below.
				String type = dataSet.get(0).getAttachment().get(i)
						.getAttFileExt().toLowerCase();

				if (type != null && type.contains(".")) {
					type = type.substring(1);
				}

				final TextView tv = new TextView(this);
				// The view id is the attachment index, and the text reads "n、name(size)" with n
				// counting from 1.
				tv.setId(i);
				tv.setPadding(
						DensityUtil.px2dip(DBJDetailActivity.this, 20), 0, 0,
						DensityUtil.px2dip(DBJDetailActivity.this, 10));
				tv.setTextColor(Color.BLUE);
				tv.setTextSize(16);
				tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				tv.setLayoutParams(tvParams);
				tv.setText((i + 1)
						+ "、"
						+ dataSet.get(0).getAttachment().get(i)
								.getAttFileNameString()
						+ "("
						+ dataSet.get(0).getAttachment().get(i)
								.getAttFileLengthString() + ")");

				final String loadUrl = dataSet.get(0).getAttachment().get(i)
						.getAttUrl();

				final String loadFileGuid = dataSet.get(0).getAttachment()
						.get(i).getAttGuidString();
				final Attachment attachment = dataSet.get(0).getAttachment()
						.get(i);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						progressDialog = CustomProgressDialog
								.createDialog(DBJDetailActivity.this);
						progressDialog.setMessage("正在加载中,请稍后...");
						progressDialog.setCancelable(true);
						progressDialog.show();
						// setFlags replaces all paint flags, so the tapped link loses its
						// underline and turns black once opened.
						tv.setTextColor(Color.BLACK);
						tv.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
						final String root = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath();
						if (NetworkUtils
								.isConnected(DBJDetailActivity.this)) {
							new Thread() {
								public void run() {
									try {
										// Every file of this attachment goes under
										// root/jhoaMobile/temp/<attachment guid>/ on external
										// storage.
										createPath(root + "/jhoaMobile/temp/"
												+ loadFileGuid);
										String registerCode = SpUtils
												.getString(
														DBJDetailActivity.this,
														"registercode", "");

										// The PDF signing path needs all of these: the url
										// contains ".pdf", a register code is stored, flowsign is
										// "1" and sign is "0". Otherwise the file is previewed
										// online or downloaded.
										if (loadUrl.contains(".pdf")
												&& !TextUtils
														.isEmpty(registerCode)
												&& dataSet.get(0).getFlowsign() != null
												&& dataSet.get(0)
														.getFlowsign()
														.equals("1")
												&& sign.equals("0")) {
											// The PDF name is the url's last path segment, e.g.
											// ".../doc/a.pdf" gives "a.pdf".
											String pdfName = loadUrl
													.substring(
															loadUrl.lastIndexOf("/") + 1,
                                                            loadUrl.length());
											String result = SysExitUtil
													.DownLoadingPdf(
															loadUrl,
															root
																	+ "/jhoaMobile/temp/"
																	+ loadFileGuid
																	+ "/", false);

											// An empty result from DownLoadingPdf means failure;
											// any other result is the local path passed on as
											// pdfPath.
											if (result.equals("")) {
												Message msg = new Message();
												msg.what = 2;
												msg.obj = "文件下载失败";
												handler.sendMessage(msg);
											} else {
												// DBJInfo copies the record's fields for the PDF
												// screen, with the tapped attachment's guid as
												// qianpiguid.
												DBJInfo dbInfo = new DBJInfo();
												dbInfo.setGuid(dataSet.get(0)
														.getGuid());
												dbInfo.setTitle(dataSet.get(0)
														.getTitle());
												dbInfo.setReceivePerson(dataSet
														.get(0)
														.getReceivePerson());
												dbInfo.setSendPerson(dataSet
														.get(0).getSendPerson());
												dbInfo.setReceivepersonguid(dataSet
														.get(0)
														.getReceivepersonguid());
												dbInfo.setSendpersonGuid(dataSet
														.get(0)
														.getSendpersonGuid());
												dbInfo.setSendDate(dataSet
														.get(0).getSendDate());
												dbInfo.setType(dataSet.get(0)
														.getType());
												dbInfo.setFileGUID(dataSet
														.get(0).getFileGUID());
												dbInfo.setFlowGUID(dataSet
														.get(0).getFlowGUID());
												dbInfo.setSign(dataSet.get(0)
														.getSign());
												dbInfo.setContent(dataSet.get(0)
														.getContent());
												dbInfo.setSendflag(dataSet
														.get(0).getSendflag());
												dbInfo.setFlowsign(dataSet
														.get(0).getFlowsign());
												dbInfo.setParentguid(dataSet
														.get(0)
														.getParentguid());
												dbInfo.setSysflag(dataSet
														.get(0).getSysflag());
												dbInfo.setIsqianpi(dataSet
														.get(0).getIsqianpi());
												dbInfo.setQianpiurl(dataSet
														.get(0).getQianpiurl());
												dbInfo.setQianpiguid(loadFileGuid);

												Bundle bundle = new Bundle();
												bundle.putString("pdfName",
														pdfName);
												bundle.putSerializable("dbinfo",
														dbInfo);
												bundle.putString("pdfPath",result);
												// Opinions and attachments travel as their
												// underlying lists cast to Serializable, and message
												// 8 reads them back under the same keys.
												bundle.putSerializable(
														"flowopinion",
														(Serializable) dataSet
																.get(0)
																.getFlowopinion()
																.getList());
												bundle.putSerializable(
														"attachment",
														(Serializable) dataSet
																.get(0)
																.getAttachment()
																.getList());

												Message msg = new Message();
												msg.setData(bundle);

												msg.what = 8;
												handler.sendMessage(msg);
											}
										} else {

											// Records with sign "0" whose file name OnlinePreview
											// accepts are converted on the server and shown online
											// instead of downloaded, and the thread returns here.
											if ("0".equals(dataSet.get(0).getSign())
												&& SysExitUtil.OnlinePreview(attachment
																.getAttFileNameString())) {
												if (progressDialog != null && progressDialog.isShowing()) {
													progressDialog.dismiss();
												}
												GetFileOnlineUrl(attachment.getAttUrl(),attachment.getAttFileNameString());
												return;
											}

											
											// download reports a state code: 1 means finished and
											// stored in the folder, 0 means failed, and 2 means no
											// app can open the file. Each code posts its own toast
											// text through message 2.
											int state = download(
													loadUrl,
													root
															+ "/jhoaMobile/temp/"
															+ loadFileGuid
															+ "/");
											if (state == 1) {
												if (progressDialog != null
														&& progressDialog
																.isShowing()) {
													progressDialog.dismiss();
												}
												Message msg = new Message();
												msg.what = 2;
												msg.obj = "下载完成,文件已存放在"
														+ root
														+ "/jhoaMobile/temp/"
														+ loadFileGuid
														+ "/目录下";
												handler.sendMessage(msg);
											} else if (state == 0) {
												if (progressDialog != null
														&& progressDialog
																.isShowing()) {
													progressDialog.dismiss();
												}
												Message msg = new Message();
												msg.what = 2;
												msg.obj = "文件下载失败";
												handler.sendMessage(msg);
											} else if (state == 2) {
												if (progressDialog != null
														&& progressDialog
																.isShowing()) {
													progressDialog.dismiss();
												}
												Message msg = new Message();
												msg.what = 2;
												msg.obj = "打开文件失败，无法找到此文件的相关应用！";
												handler.sendMessage(msg);
											}

										}

									} catch (Exception e) {

										// Exceptions in this thread are only printed, and no toast
										// is posted for them.
										e.printStackTrace();
									}
								}
							}.start();
						} else {
							// Without a network no thread starts and the dialog closes at once.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(DBJDetailActivity.this,
									"网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

				linearLayout.addView(tv);
				
				// Shown under the same conditions as the PDF path above, except the check uses the
				// extension instead of the url; its thread goes straight to DownLoadingPdf and
				// message 8.
				if (!TextUtils.isEmpty(SpUtils.getString(getApplicationContext(), "registercode", ""))) {
					if (type.equalsIgnoreCase("pdf") && dataSet.get(0).getFlowsign() != null
							&& dataSet.get(0).getFlowsign().equals("1") && sign.equals("0")) {
						TextView qianpiTv = new TextView(this);
						qianpiTv.setId(i);
						qianpiTv.setPadding(DensityUtil.px2dip(this, 40), 0, DensityUtil.px2dip(this, 20),
								DensityUtil.px2dip(this, 10));
						qianpiTv.setTextColor(Color.BLUE);
						qianpiTv.setTextSize(16);
						qianpiTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						qianpiTv.setEllipsize(TruncateAt.MIDDLE); // 超长度，中间省略号
						qianpiTv.setSingleLine(true); // 只允许一行摆放
									
						qianpiTv.setText("签批");
						qianpiTv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {	
								progressDialog = CustomProgressDialog.createDialog(DBJDetailActivity.this);
								progressDialog.setMessage("正在加载中,请稍后...");
								progressDialog.setCancelable(true);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
								
								// Without mounted external storage the click stops here.
								if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									return;
								}
								final String root = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								if (NetworkUtils.isConnected(DBJDetailActivity.this)) {
									new Thread() {
										public void run() {
											try {
												createPath(root + "/jhoaMobile/temp/" + loadFileGuid);
												
												String pdfName = loadUrl.substring(loadUrl.lastIndexOf("/") + 1,loadUrl.length());
												String result = SysExitUtil
														.DownLoadingPdf(
																loadUrl,
																root
																		+ "/jhoaMobile/temp/"
																		+ loadFileGuid
																		+ "/", false);

												if (result.equals("")) {
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "文件下载失败";
													handler.sendMessage(msg);
												} else {
													DBJInfo dbInfo = new DBJInfo();
													dbInfo.setGuid(dataSet
															.get(0)
															.getGuid());
													dbInfo.setTitle(dataSet
															.get(0)
															.getTitle());
													dbInfo.setReceivePerson(dataSet
															.get(0)
															.getReceivePerson());
													dbInfo.setSendPerson(dataSet
															.get(0)
															.getSendPerson());
													dbInfo.setReceivepersonguid(dataSet
															.get(0)
															.getReceivepersonguid());
													dbInfo.setSendpersonGuid(dataSet
															.get(0).getSendpersonGuid());
													dbInfo.setSendDate(dataSet
															.get(0)
															.getSendDate());
													dbInfo.setType(dataSet
															.get(0).getType());
													dbInfo.setFileGUID(dataSet
															.get(0)
															.getFileGUID());
													dbInfo.setFlowGUID(dataSet
															.get(0)
															.getFlowGUID());
													dbInfo.setSign(dataSet.get(0)
															.getSign());
													dbInfo.setContent(dataSet.get(0)
															.getContent());
													dbInfo.setSendflag(dataSet
															.get(0)
															.getSendflag());
													dbInfo.setFlowsign(dataSet
															.get(0)
															.getFlowsign());
													dbInfo.setParentguid(dataSet
															.get(0)
															.getParentguid());
													dbInfo.setSysflag(dataSet
															.get(0)
															.getSysflag());
													dbInfo.setIsqianpi(dataSet.get(0).getIsqianpi());		
													dbInfo.setQianpiurl(dataSet.get(0).getQianpiurl());
													dbInfo.setQianpiguid(loadFileGuid);
													
													Bundle bundle = new Bundle();
													bundle.putString("pdfName",
															pdfName);
													bundle.putSerializable(
															"dbinfo", dbInfo);
													bundle.putString("pdfPath",
															result);
													bundle.putSerializable(
															"flowopinion",
															(Serializable)dataSet
																	.get(0)
																	.getFlowopinion()
																	.getList());
													bundle.putSerializable(
															"attachment",
															(Serializable)dataSet
																	.get(0)
																	.getAttachment()
																	.getList());

													Message msg = new Message();
													msg.setData(bundle);

													msg.what = 8;
													handler.sendMessage(msg);
												}
												
											} catch (Exception e) {
												// Unlike the link thread, any exception here is
												// reported as a download failure through message 2.
												Message msg = new Message();
												msg.what = 2;
												msg.obj = "文件下载失败";
												handler.sendMessage(msg);
											}
										}
									}.start();
								} else {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(DBJDetailActivity.this,"网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
								}
							}
						});
						linearLayout.addView(qianpiTv);
					}
				}
				
				// Rows are added in list order, so each row's position matches its numbered label.
				linfile.addView(linearLayout);

			}
		}
	}

	/**
	 * Called from a worker thread, so both the dialog setup and the result handling move to the UI
	 * thread. The address returned by GetAttachmentconversion opens in FileOnlineActivity; an
	 * empty or "anyType" reply shows the render-failed toast.
	 */
	private void GetFileOnlineUrl(final String url, final String fileName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = CustomProgressDialog.createDialog(DBJDetailActivity.this);
				progressDialog.setMessage("文件处理中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				
				WebServiceNetworkAccess.GetAttachmentconversion(url, new Callback() {
					
					@Override
					public void handle(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if ("anyType".equals(result) || TextUtils.isEmpty(result)) {
									Toast.makeText(getApplicationContext(),"文件渲染失败！",Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent(DBJDetailActivity.this,FileOnlineActivity.class);
									intent.putExtra("url", result);
									intent.putExtra("fileName", fileName);
									startActivity(intent);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 获取待办的详情信息
	 * 
	 * @throws Exception
	 */
	private void GetTodealMutiInfoByGUID() throws Exception {

		// The reply is posted as message 0, so a reload reuses the parsing and view setup of the
		// intent's XML.
		WebServiceNetworkAccess.GetTodealMutiInfoByGUID(eGuid, exChangeId,
				"android", outsysurl, new Callback() {
					@Override
					public void handle(String obj) {
						Message msg = new Message();
						msg.obj = obj;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 用户回复便笺函数
	 */
	private void UserReplyEmail() {
		// Asks whether to reply with body and attachments. Yes fetches a copy through
		// RepeatNotePaper and continues in message 11. No opens the compose screen at once with
		// the same recipient and title but fetches nothing.
		LayoutInflater factory = getLayoutInflater();
		View textEntryView = factory.inflate(R.layout.activity_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		TextView dialogtitle = (TextView) textEntryView
				.findViewById(R.id.dialogtitle);
		dialogtitle.setText("回复提示");
		TextView dialogtip = (TextView) textEntryView
				.findViewById(R.id.dialogtip);
		dialogtip.setText("请确认，是否连正文和附件一起回复？");
		AlertDialog replyAD = new AlertDialog.Builder(DBJDetailActivity.this)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							dialog.dismiss();
							// Values are concatenated as they are, without CDATA, unlike the zsw
							// request, and the title comes from the shown title view.
							String strXML = "<root><userguid>";
							strXML += SpUtils.getString(
									DBJDetailActivity.this, "cutoveradGuid", "");
							strXML += "</userguid>";
							strXML += "<username>";
							strXML += SpUtils.getString(
									DBJDetailActivity.this,
									"cutoverdisplayName", "");
							strXML += "</username>";
							strXML += "<devicename>";
							strXML += Constants.mobileName;
							strXML += "</devicename>";
							strXML += "<title>";
							strXML += titleTxt.getText();
							strXML += "</title>";
							strXML += "</root>";

							progressDialog = CustomProgressDialog
									.createDialog(DBJDetailActivity.this);
							progressDialog.setMessage("正在获取数据中,请稍后...");
							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();

							WebServiceNetworkAccess.RepeatNotePaper(fileGuid,
									strUserName, strUserGuid, exChangeId,
									strXML, new Callback() {
										@Override
										public void handle(String obj) {
											Message msg = new Message();
											msg.what = 11;
											msg.obj = obj;
											handler.sendMessage(msg);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							dialog.dismiss();
							Intent reply = new Intent(DBJDetailActivity.this,
									WriteEmailActivity.class);
							// The recipient list is cleared and refilled with the sender only,
							// with sendflag used as its exchange id.
							appliction.removeAllUser();
							User u = new User();
							u.setDisplayName(dataSet.get(0).getSendPerson());
							u.setAdGuid(dataSet.get(0).getSendpersonGuid());
							u.setSysflag(dataSet.get(0).getSysflag());
							u.setExchangeID(dataSet.get(0).getSendflag());
							appliction.addUser(u);

							reply.putExtra("IsSelPerson", true);
							reply.putExtra("returnguid", dataSet.get(0)
									.getParentguid());
							reply.putExtra("titletip", "回复便笺");
							reply.putExtra("titletContent", "RE:"
									+ dataSet.get(0).getTitle());
							startActivity(reply);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();

		replyAD.setView(textEntryView, -1, -1, -1, -1);
		replyAD.show();
	}
	
	/**
	 * Asks whether the record is collected for this user and shows either collect or
	 * cancel-collect. Empty, "anyType", or any answer other than "true" or "false" leaves both
	 * buttons as they are.
	 */
	private void IsCollection() {
		WebServiceNetworkAccess.IsCollection(dataSet.get(0).getGuid(), strUserGuid, new Callback() {
			
			@Override
			public void handle(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("anyType".equals(result) || TextUtils.isEmpty(result)) {
							
						} else {
							if ("true".equals(result)) {
								linShoucangCancel.setVisibility(View.VISIBLE);
								linShoucang.setVisibility(View.GONE);
							} else if ("false".equals(result)) {
								linShoucangCancel.setVisibility(View.GONE);
								linShoucang.setVisibility(View.VISIBLE);								
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the AddActivity call in onCreate.
		SysExitUtil.RemoveActivity(DBJDetailActivity.this);
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			// Unlike the other requests, this XML wraps each value in CDATA; the reply is handled
			// as message 7.
			case R.id.zsw:
				String strXML = "<root><userguid><![CDATA[";
				strXML += SpUtils.getString(this, "cutoveradGuid", "");
				strXML += "]]></userguid>";
				strXML += "<username><![CDATA[";
				strXML += SpUtils.getString(this, "cutoverdisplayName", "");
				strXML += "]]></username>";
				strXML += "<devicename><![CDATA[";
				strXML += Constants.mobileName;
				strXML += "]]></devicename>";
				strXML += "<title><![CDATA[";
				strXML += dataSet.get(0).getTitle();
				strXML += "]]></title>";
				strXML += "</root>";

				progressDialog = CustomProgressDialog
						.createDialog(DBJDetailActivity.this);
				progressDialog.setMessage("正在转收文,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				ReceivWebServiceAccess.NotePaperToReceiveFile(dataSet.get(0)
						.getFileGUID(), strXML, new Callback() {
					
					@Override
					public void handle(String obj) {
						Message msg = new Message();
						msg.what = 7;
						msg.obj = obj;
						handler.sendMessage(msg);
					}
				});

				break;
			case R.id.zyb:
				// Needs a network and a parsed record. Flow steps with flowsign "1" are closed
				// with FinishFlowStep and other items with UpdateFinishDealList, and both answer
				// as message 4.
				if (NetworkUtils.isConnected(DBJDetailActivity.this)
						&& dataSet.size() > 0) {
					String sXML = "<root><userguid>";
					sXML += strUserGuid;
					sXML += "</userguid>";
					sXML += "<username>";
					sXML += strUserName;
					sXML += "</username>";
					sXML += "<devicename>";
					sXML += Constants.mobileName;
					sXML += "</devicename>";
					sXML += "<title>";
					sXML += dataSet.get(0).getTitle();
					sXML += "</title>";
					sXML += "</root>";

					if (dataSet.get(0).getFlowsign() != null
							&& dataSet.get(0).getFlowsign().equals("1")) {
						WebServiceNetworkAccess.FinishFlowStep(dataSet.get(0)
								.getFlowGUID(), dataSet.get(0).getType(), sXML,
								outsysurl, new Callback() {
									@Override
									public void handle(String obj) {
										Message msg = new Message();
										msg.what = 4;
										msg.obj = obj;
										handler.sendMessage(msg);
									}
								});
					} else {
						// The exchange id is read again from the same preference key that filled
						// exChangeId.
						WebServiceNetworkAccess
								.UpdateFinishDealList(
										eGuid,
										SpUtils.getString(this,
												"cutoverexchangeId", ""), sXML,
										new Callback() {

											@Override
											public void handle(String obj) {
												Message msg = new Message();
												msg.what = 4;
												msg.obj = obj;
												handler.sendMessage(msg);
											}
										});
					}
				} else {
					Toast.makeText(DBJDetailActivity.this, "网络连接异常,请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.reply:
				// isNotePaper comes from InitBottomView: note papers get the reply dialog, while
				// flow items open ReplyActivity with guid, sender, flow guid, type and outsysurl.
				if (isNotePaper) {
					UserReplyEmail();
				} else {
					Intent intent = new Intent(DBJDetailActivity.this,
							ReplyActivity.class);
					intent.putExtra("guid", eGuid);
					intent.putExtra("sender", dataSet.get(0).getSendPerson());
					intent.putExtra("flowGuid", dataSet.get(0).getFlowGUID());
					intent.putExtra("docType", dataSet.get(0).getType());
					intent.putExtra("outsysurl", outsysurl);
					startActivity(intent);
				}
				break;
			case R.id.zf:
				// Forwarding first fetches a copy of the note paper; message 5 opens the compose
				// screen with it.
				if (NetworkUtils.isConnected(DBJDetailActivity.this)) {
					progressDialog = CustomProgressDialog
							.createDialog(DBJDetailActivity.this);
					progressDialog.setMessage("正在加载中,请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					String ZfXML = "<root><userguid>";
					ZfXML += SpUtils.getString(DBJDetailActivity.this,
							"cutoveradGuid", "");
					ZfXML += "</userguid>";
					ZfXML += "<username>";
					ZfXML += SpUtils.getString(DBJDetailActivity.this,
							"cutoverdisplayName", "");
					ZfXML += "</username>";
					ZfXML += "<devicename>";
					ZfXML += Constants.mobileName;
					ZfXML += "</devicename>";
					ZfXML += "<title>";
					ZfXML += titleTxt.getText();
					ZfXML += "</title>";
					ZfXML += "</root>";
					
					WebServiceNetworkAccess.RepeatNotePaper(
							fileGuid,
							strUserName,
							strUserGuid,
							exChangeId,
							ZfXML,new Callback() {
								@Override
								public void handle(String obj) {
									Message msg = new Message();
									msg.what = 5;
									msg.obj = obj;
									handler.sendMessage(msg);
								}
							});
				} else {
					Toast.makeText(DBJDetailActivity.this, "网络连接异常,请检查网络连接", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case R.id.LinSetIsTop:
				// The current isTop is sent as it is, and message 3 inverts it only after the
				// server answers "1". Nothing happens without a network or data.
				if (NetworkUtils.isConnected(DBJDetailActivity.this)
						&& dataSet.size() > 0) {
					String IsTopXML = "<root><userguid>";
					IsTopXML += strUserGuid;
					IsTopXML += "</userguid>";
					IsTopXML += "<username>";
					IsTopXML += strUserName;
					IsTopXML += "</username>";
					IsTopXML += "<devicename>";
					IsTopXML += Constants.mobileName;
					IsTopXML += "</devicename>";
					IsTopXML += "<title>";
					IsTopXML += dataSet.get(0).getTitle();
					IsTopXML += "</title>";
					IsTopXML += "</root>";
					WebServiceNetworkAccess.UpdateIsTop(
							eGuid,
							isTop,
							IsTopXML,new Callback() {
								
								@Override
								public void handle(String obj) {
									Message msg = new Message();
									msg.what = 3;
									msg.obj = obj;
									handler.sendMessage(msg);
								}
							});
				}
				break;
			case R.id.delete:
				LayoutInflater factory = getLayoutInflater();
				View textEntryView = factory.inflate(
						R.layout.activity_dialog,
						(ViewGroup) findViewById(R.id.dialog));
				TextView dialogtitle = (TextView) textEntryView
						.findViewById(R.id.dialogtitle);
				dialogtitle.setText("确认删除");
				TextView dialogtip = (TextView) textEntryView
						.findViewById(R.id.dialogtip);
				dialogtip.setText("确定删除此文件吗？");
				AlertDialog deleteDialog = new AlertDialog.Builder(
						DBJDetailActivity.this)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										dialog.dismiss();

										// Network and data are checked only after the user
										// confirms; the delete reply is handled as message 6.
										if (NetworkUtils.isConnected(DBJDetailActivity.this)
												&& dataSet.size() > 0) {
											progressDialog = CustomProgressDialog.createDialog(DBJDetailActivity.this);
											progressDialog.setMessage("正在删除,请稍后...");
											progressDialog.setCancelable(true);
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
											String strXML = "<root><userguid>";
											strXML += strUserGuid;
											strXML += "</userguid>";
											strXML += "<username>";
											strXML += strUserName;
											strXML += "</username>";
											strXML += "<devicename>";
											strXML += Constants.mobileName;
											strXML += "</devicename>";
											strXML += "<title>";
											strXML += dataSet.get(0).getTitle();
											strXML += "</title>";
											strXML += "</root>";
											WebServiceNetworkAccess.DeleteToDealByGuid(eGuid,exChangeId,strXML,new Callback() {
												
												@Override
												public void handle(String obj) {
													Message msg = new Message();
													msg.what = 6;
													msg.obj = obj;
													handler.sendMessage(msg);
												}
											});
										} else {
											Toast.makeText(DBJDetailActivity.this,
																	"网络连接异常,请检查网络连接",
																	Toast.LENGTH_SHORT)
													.show();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				deleteDialog.setView(textEntryView, -1, -1, -1, -1);
				deleteDialog.show();
				break;
			case R.id.linHuanQian:
				SetHuanQian("1");
				break;
			case R.id.linQuXiaoHuanQian:
				SetHuanQian("0");
				break;
			case R.id.linShoucang:
				// The folder picker gets type "1" and the record guid. A result code of 100 from
				// it swaps in the cancel button in onActivityResult.
				Intent intent = new Intent(this, ShoucangFolderActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("guid", dataSet.get(0).getGuid());
				startActivityForResult(intent, 1);
				break;
			case R.id.linShoucangcancel:
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("取消收藏中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// ChangeFolder with "2" and an empty folder removes the record from the
				// collection. Only the reply "true" counts as success and swaps the buttons back.
				WebServiceNetworkAccess.ChangeFolder(dataSet.get(0).getGuid(), strUserGuid, "2", "", new Callback() {

					@Override
					public void handle(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if ("true".equals(result)) {
									Toast.makeText(getApplicationContext(),"取消收藏成功！",Toast.LENGTH_LONG).show();
									linShoucang.setVisibility(View.VISIBLE);
									linShoucangCancel.setVisibility(View.GONE);
								} else {
									Toast.makeText(getApplicationContext(),"取消收藏失败！",Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the slow flag for the record, "1" to set and "0" to cancel, and handles the reply on
	 * the UI thread. On "1" the flag is written into dbj and the two buttons swap, matching how
	 * message 0 chose them; any other reply only shows the failure toast.
	 */
	private void SetHuanQian(final String type) {
		progressDialog = CustomProgressDialog.createDialog(this);
		if ("0".equals(type)) {
			progressDialog.setMessage("取消缓批中...");
		} else if ("1".equals(type)) {
			progressDialog.setMessage("设置缓批中...");
		}
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		WebServiceNetworkAccess.SetUserTodealSlow(dataSet.get(0).getGuid(),exChangeId,type,outsysurl,new Callback() {
			
			@Override
			public void handle(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if ("1".equals(result)) {
								dbj.setIsSlow(type);
								if ("0".equals(type)) {
									Toast.makeText(getApplicationContext(),"取消缓批成功", Toast.LENGTH_LONG).show();
									linHuanQian.setVisibility(View.VISIBLE);
									linQuXiaoHuanQian.setVisibility(View.GONE);
								} else if ("1".equals(type)) {
									Toast.makeText(getApplicationContext(),"设置缓批成功", Toast.LENGTH_LONG).show();
									linHuanQian.setVisibility(View.GONE);
									linQuXiaoHuanQian.setVisibility(View.VISIBLE);
								}
							} else {
								if ("0".equals(type)) {
									Toast.makeText(getApplicationContext(),"取消缓批失败", Toast.LENGTH_LONG).show();
								} else if ("1".equals(type)) {
									Toast.makeText(getApplicationContext(),"设置缓批失败", Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any request that returns 100 switches to the
		// cancel-collect button.
		if (resultCode == 100) {
			linShoucangCancel.setVisibility(View.VISIBLE);
			linShoucang.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
