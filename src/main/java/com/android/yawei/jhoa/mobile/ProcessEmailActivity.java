/*
 * Loads the flow steps for a document type from the web service and shows each as a radio button.
 * The user picks recipients on another screen and sends the document along the chosen step.
 * Network callbacks post to the handler: what 0 carries the step list, what 1 starts the send, and
 * what 2 carries the send result. Recipients are read from MyApplication when the activity
 * restarts, and tapping one in the grid removes it. Because initRadioGroup gives each button its
 * list position as id, the checked id doubles as an index into listdata. onDestroy clears the
 * shared attachment, user and detail state held by the application.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.ProcessBean;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.parser.ProcessParse;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.ui.FlowRadioGroup;
import com.android.yawei.jhoa.ui.MyGridView;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadInternetWebView;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ProcessEmailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linTopBack;
	private FlowRadioGroup         group;
	private MyApplication application;
	private LinearLayout  linSendEmail;
	private GridviewAdapter           gridviewAdapter;
	private MyGridView               gridview;
	private ImageButton                  but_Addreceiver;
	/**
	 * Stays -1 until a step is checked; after that it is an index into listdata, since the buttons
	 * get ids 0 to n-1.
	 */
	private int                      radioButtonId = -1;
	private CustomProgressDialog  progressDialog;
	/**
	 * Static, so it is shared by every instance; onCreate reassigns it before the step list
	 * arrives.
	 */
	private static List<ProcessBean> listdata;
	private static List<User>        userList;
	private            String        flowCenterGuid, docGuid, docType;
	/**
	 * Created with the activity, so its messages run on the thread that builds the activity;
	 * network results are routed through it before any views or toasts are touched.
	 */
	private Handler   handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String resultstring = (String) msg.obj;
					// A null or empty reply, or the text "anyType", is treated as a failed load.
					if (resultstring == null || resultstring.equals("anyType") || resultstring.equals("")) {
						Toast.makeText(ProcessEmailActivity.this, "获取流转流程失败",Toast.LENGTH_SHORT).show();
					} else {
						// Parses the XML into steps and adds one radio button per step.
						listdata = GetFlowName(resultstring);
						initRadioGroup();
					}
					break;
				// Posted by onClick after the sending dialog is shown; the request itself
				// completes through a callback that posts what 2.
				case 1:
					SendProcessEmail();
					break;
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String temp = (String) msg.obj;
					if (temp == null || temp.equals("") || temp.equals("anyType")) {
						Toast.makeText(ProcessEmailActivity.this, "网络异常，发送失败", Toast.LENGTH_SHORT).show();
					} else {
						// Only the exact reply "1" counts as success; the screen then closes and,
						// if a LoadInternetWebView rootActivity exists, sends it message 11.
						if (temp.equals("1")) {
							Toast.makeText(ProcessEmailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
							finish();
							if (LoadInternetWebView.rootActivity != null) {
								LoadInternetWebView.rootActivity.handler.sendEmptyMessage(11);
							}
						} else {
							Toast.makeText(ProcessEmailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processemailactivity);
		try {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			SysExitUtil.AddActivity(this);
			listdata = new ArrayList<ProcessBean>();
			Intent intent = getIntent();
			Bundle bundle=intent.getExtras();
			// If the intent has no extras, the resulting exception is caught below and the loading
			// dialog stays up.
			flowCenterGuid = bundle.getString("flowCenterGuid");
			docGuid = bundle.getString("docGuid");
			docType = bundle.getString("docType");
			userList = new ArrayList<User>();
			application = (MyApplication) this.getApplication();
			InitView();
			// The step list depends on the document type; the callback's result is wrapped as what
			// 0 so parsing and view building happen in the handler.
			WebServiceNetworkAccess.GetMoudleFlowStepInfo(bundle.getString("docType"), new WebService.Callback() {
				
				@Override
				public void handle(String result) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		linTopBack = (LinearLayout) findViewById(R.id.linTopBack);
		linTopBack.setOnClickListener(this);
		group = (FlowRadioGroup) findViewById(com.gxz.R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Records the checked button's id, which is its position in listdata.
				radioButtonId = group.getCheckedRadioButtonId();
			}
		});
		gridview = (MyGridView) findViewById(R.id.gridview);
		but_Addreceiver = (ImageButton) findViewById(R.id.ibtn_addreceiver);
		but_Addreceiver.setOnClickListener(this);
		linSendEmail = (LinearLayout) findViewById(R.id.linSend);
		linSendEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.linSend:
				// The step is checked before the recipients, so with neither chosen only the step
				// prompt appears.
				if (radioButtonId == -1) {
					Toast.makeText(ProcessEmailActivity.this, "请选择流程环节",Toast.LENGTH_SHORT).show();
					return;
				}
				if (userList.size() <= 0) {
					Toast.makeText(ProcessEmailActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new dialog replaces the reference to the loading one, which case 0 already
				// dismissed.
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在发送,请稍后...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				break;
			case R.id.ibtn_addreceiver:
				Intent intent = new Intent(this, SelectPersonListActivity.class);
				startActivity(intent);
				break;
			case R.id.linTopBack:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Runs when the user comes back from SelectPersonListActivity; the application's
			// selected users become the recipient list, and an empty or null list leaves the grid
			// untouched.
			userList = application.getSelectedUsers();
			if (userList == null || userList.size() == 0) {
				return;
			}
			// The adapter is built on the first pass and only notified on later passes; each pass
			// sets it on the grid.
			for (int i = 0; i < userList.size(); i++) {
				if (gridviewAdapter == null) {
					gridviewAdapter = new GridviewAdapter();
				} else {
					gridviewAdapter.notifyDataSetChanged();
				}
				gridview.setAdapter(gridviewAdapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clears the attachments, selected users and detail objects held by the application,
			// so a later screen does not start with them.
			application.removeAllAttachment();
			application.removeAllUser();
			application.setInboxDetail(null);
			application.setADBJDetail(null);
			SysExitUtil.RemoveActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Reads the userList field directly, so a removal shows once notifyDataSetChanged is called.
	 */
	class GridviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = View.inflate(ProcessEmailActivity.this, R.layout.gridview_selr_item, null);
				}
				RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_container);
				TextView tUsername = (TextView) convertView.findViewById(R.id.tv_name);
				tUsername.setText(userList.get(position).getDisplayName());
				// 给RelativeLayout设置tag
				rl.setTag(position);
				// 为RelativeLayout设置OnClickListener监听
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The tag is reset on every getView, so a recycled row still removes
							// the right entry; tapping the third name removes index 2.
							int position = Integer.parseInt(v.getTag().toString());
							userList.remove(position);
							gridviewAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
		
	/**
	 * ProcessParse adds steps to the list as the SAX parser reads the XML; a parse error is
	 * logged, and whatever was added before it is returned, possibly an empty list.
	 */
	public static List<ProcessBean> GetFlowName(String resultstring)
			throws Exception {
		List<ProcessBean> list = new ArrayList<ProcessBean>();
		ProcessParse pp = new ProcessParse(list);
		try {
			XmlUtils.saxParse(resultstring, pp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void SendProcessEmail() throws Exception {
		String postadguids;
		// Builds one item element per recipient, with each value escaped; a single user named Li &
		// Wang yields <root><item name="Li &amp; Wang" guid="…" type="…" exchangeid="…" /></root>.
		postadguids = "<root>";
		for (int p = 0; p < userList.size(); p++) {
			postadguids = postadguids + "<item name=\""
					+ escapeXmlAttribute(userList.get(p).getDisplayName()) + "\" guid=\""
					+ escapeXmlAttribute(userList.get(p).getAdGuid()) + "\" type=\""
					+ escapeXmlAttribute(userList.get(p).getSysflag()) + "\" exchangeid=\""
					+ escapeXmlAttribute(userList.get(p).getExchangeID()) + "\" />";
		}
		postadguids = postadguids + "</root>";
		// The checked id indexes listdata for the step's id and name; the sender's name and guid
		// come from the "cutoverdisplayName" and "cutoveradGuid" preferences, defaulting to empty.
		WebServiceNetworkAccess.SendProcessEmail(flowCenterGuid, docGuid, docType, listdata.get(radioButtonId).Getflowid(), listdata.get(radioButtonId).Getflowname(), postadguids
				, SpUtils.getString(this, "cutoverdisplayName", ""), SpUtils.getString(this, "cutoveradGuid", ""), new WebService.Callback() {
			
			@Override
			public void handle(String result) {
				Message msg =new Message();
				msg.what=2;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		});
		
	}

	// Escapes a value for use inside a double-quoted XML attribute
	private static String escapeXmlAttribute(Object value) {
		// "&" is replaced first so the entities added by later replacements are not escaped twice;
		// e.g. a"b&c becomes a&quot;b&amp;c. A null value becomes the text "null".
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
		
	private void initRadioGroup() throws Exception {
		// With no steps, no buttons are added and the recipient checks can never pass, because a
		// step cannot be chosen.
		if (listdata.size() <= 0) {
			return;
		}
		for (int i = 0; i < listdata.size(); i++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(listdata.get(i).Getflowname());
			radioButton.setTextColor(Color.BLACK);
			// Setting the id to the position lets the group's checked id be used as a listdata
			// index.
			radioButton.setId(i);
			radioButton.setButtonDrawable(R.drawable.radiobutton);
			radioButton.setPadding(26, 0, 20, 0);
			group.addView(radioButton);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
