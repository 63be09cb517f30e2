/*
 * Fetches a list for the guid passed in the Intent and the stored display name, and shows it in a
 * pull-to-refresh ListView. The web-service callback sorts each reply and posts a Message to
 * Myhandler. what=1 carries the raw reply text and what=0 carries an error text. The handler
 * closes the progress dialog and stops the swipe indicator in both cases, then either shows a
 * toast or parses the reply into the adapter. A swipe repeats the same request with the same guid
 * and name.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.AituationAdapter;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.FileRollBack;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class AituationActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView listView;
	private SwipeRefreshLayout swip;
	//返回键
	private LinearLayout LinTopBack;
	private CustomProgressDialog progressDialog;
	/**
	 * Built with the no-argument Handler constructor during field setup, so it is bound to the
	 * looper of the thread creating the activity, and messages from the callback are handled
	 * there.
	 */
	private Myhandler myhandler = new Myhandler();
	// 用户名
	private String UserName;
	private String guid;
	private List<FileRollBack> listData;
	private AituationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aituation);
		try {
			// guid is null when the extra is missing; it is passed to the request unchanged.
			guid = getIntent().getStringExtra("guid");
			listData = new ArrayList<FileRollBack>();
			// Defaults to an empty string when the preference key has never been written.
			UserName = SpUtils.getString(getApplicationContext(), "cutoverdisplayName", "");
			InitView();
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog appears only for the first load; later refreshes show just the swipe
			// indicator, and the handler clears both.
			progressDialog.show();
			GetNotpaperPerson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		swip.setColorSchemeResources(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2, R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);
		swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetNotpaperPerson();
			}
		});
	}

	/**
	 * 无纸化传递情况 
	 */
	private void GetNotpaperPerson() {
		WebServiceNetworkAccess.GetNotpaperPerson(guid, UserName, new WebService.Callback() {
			@Override
			public void handle(final String result) {
				// Null, empty or "anyType" replies are reported as a network problem. For example,
				// a reply of "anyType" sends what=0 with the network message.
				if (!TextUtils.isEmpty(result) && !"anyType".equals(result)) {
					// The codes "-1", "0" and "2" are reported as a data failure; any other text
					// is treated as content and sent with what=1.
					if (
							!"-1".equals(result)
							&& !"0".equals(result)
							&& !"2".equals(result)
							) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						myhandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "获取数据失败！";
						myhandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "网络问题，获取数据失败";
					myhandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LinTopBack) {
			finish();
		}
	}
	
	//==================内部类========================
	class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The swipe indicator is stopped even when the request came from onCreate
						// rather than a swipe.
						swip.setRefreshing(false);
						Toast.makeText(AituationActivity.this,(String) msg.obj,Toast.LENGTH_LONG).show();
						break;
					case 1:
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						//(刷新)
						swip.setRefreshing(false);
						if(!TextUtils.isEmpty((String) msg.obj)){
							// The parsed list replaces listData; the first result creates the
							// adapter, and later results are handed to the existing one through
							// UpData.
							listData = ResolveXML.parseAituation((String) msg.obj);
							//添加到适配器
							if(adapter == null){
								adapter = new AituationAdapter(AituationActivity.this, listData);
								listView.setAdapter(adapter);
							}else{
								adapter.UpData(listData);
								adapter.notifyDataSetChanged();
							}
						}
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
