/*
 * Shows a paged list of items fetched by the guid passed in the intent, reloads page 1 on swipe
 * and appends the next page on load-more. Tapping an item takes one of two web-service paths,
 * chosen by its isout value. The callbacks post messages to handler, which dismisses the shared
 * progressDialog and either opens a detail screen, reports an error, or downloads a PDF and opens
 * it. onclickDbj holds the tapped item; message 10 resets it to the item that response belongs to,
 * and cases 11 and 10 read it.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.ShoucangListAdapter;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoucangListActivity extends BaseActivity{
	
	private String guid;
	private RefreshLayoutListView listView;
	private SwipeRefreshLayout swip;
	private ShoucangListAdapter adapter;
	private List<DBJ> listData;
	/**
	 * pageSize is fixed at 20. pageIndex counts from 1: it goes back to 1 on every refresh and
	 * goes up by one before each load-more request.
	 */
	private int pageSize=20,pageIndex;
	/**
	 * Read from the "cutoveradGuid" preference, with an empty default. It is sent with every list
	 * request.
	 */
	private String userGuid;
	private CustomProgressDialog progressDialog;
	/**
	 * Set on each tap and again by handler case 10. DownLoadQianpiFile, GetEmailInfo and handler
	 * case 11 read it later.
	 */
	private DBJ onclickDbj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang_list);
		// Any exception during setup is printed and swallowed, so the activity stays on screen in
		// whatever state it reached.
		try {
			listData = new ArrayList<>();
			guid = getIntent().getStringExtra("guid");
			userGuid = SpUtils.getString(getApplicationContext(), "cutoveradGuid","");
			pageIndex = 1;
			InitView();
			// The first load uses refresh=true, so the list is replaced and a new adapter is
			// built.
			ListFile(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitView() throws Exception {
		listView = (RefreshLayoutListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setLoadMoreListen(new RefreshLayoutListView.OnLoadMore() {
			@Override
			public void loadMore() {
				// The page number is raised before the request, so the request asks for the page
				// after the last one shown.
				pageIndex += 1;
				ListFile(false);
			}
		});
		swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		// The indicator is shown at once because onCreate starts a load right after InitView. Only
		// the ListFile callback turns it off.
		swip.setRefreshing(true);
		swip.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
		swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				ListFile(true);
			}
		});
	}
	
	/**
	 * Requests page pageIndex and parses the reply as a JSON array of DBJ. The callback may arrive
	 * off the UI thread, hence runOnUiThread. refresh=true replaces listData and false appends to
	 * it. A full page, such as 20 items, passes false to onLoadComplete; a short page, such as 7
	 * items, passes true.
	 */
	private void ListFile(final boolean refresh){
		WebServiceNetworkAccess.ListFile(guid, pageIndex, pageSize, userGuid, new WebService.Callback() {
			
			@Override
			public void handle(final String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						swip.setRefreshing(false);
						// A reply of "anyType" is treated as failure: a toast is shown and the
						// list is left as it was. An empty string means the page has no items.
						if (!"anyType".equals(result)) {
							if (!TextUtils.isEmpty(result)) {
								if (refresh) {
									listData.clear();
									List<DBJ> ds = JSON.parseArray(result,DBJ.class);
									listData.addAll(ds);
									// Every refresh builds a new adapter over the same listData
									// instance.
									adapter = new ShoucangListAdapter(listData, ShoucangListActivity.this);
									listView.setAdapter(adapter);
									if (ds.size()>=pageSize) {
										listView.onLoadComplete(false);
									}else{
										listView.onLoadComplete(true);
									}
								}else{
									List<DBJ> ds = JSON.parseArray(result,DBJ.class);
									listData.addAll(ds);
									// If the first load failed, no adapter exists yet, so the
									// append path creates it instead of updating it.
									if (adapter == null) {
										adapter = new ShoucangListAdapter(listData, ShoucangListActivity.this);
										listView.setAdapter(adapter);
									}else{
										adapter.UpData(listData);
										adapter.notifyDataSetChanged();
									}
									if (ds.size()>=pageSize) {
										listView.onLoadComplete(false);
									}else{
										listView.onLoadComplete(true);
									}
								}
							}else{
								// An empty reply on refresh clears the list, so old items
								// disappear. On load-more it adds nothing and just ends paging.
								if (refresh) {
									listData.clear();
									if (adapter == null) {
										adapter = new ShoucangListAdapter(listData, ShoucangListActivity.this);
										listView.setAdapter(adapter);
									}else{
										adapter.UpData(listData);
										adapter.notifyDataSetChanged();
									}
								}
								listView.onLoadComplete(true);
							}
						}else{
							Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// tapped is captured in a final local, so each callback carries the item tapped
				// here even if onclickDbj changes before the reply arrives.
				final DBJ tapped = onclickDbj = (DBJ) adapter.getItem(position);
				// isout equal to "0" or empty takes the internal path. The detail lookup uses the
				// "cutoverexchangeId" preference and replies as message 10 with an empty outurl.
				if("0".equals(onclickDbj.getIsout()) || TextUtils.isEmpty(onclickDbj.getIsout())){
					progressDialog = CustomProgressDialog.createDialog(ShoucangListActivity.this);
					progressDialog.setMessage("正在加载中,请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// 内部调用webservice
					WebServiceNetworkAccess.GetTodealMutiInfoByGUID(onclickDbj.getGuid(),SpUtils.getString(getApplicationContext(), "cutoverexchangeId", ""), "android", "", new WebService.Callback() {
						
						@Override
						public void handle(String result) {
							Bundle b = new Bundle();
							b.putString("result", result);
							b.putString("outurl", "");
							b.putSerializable("dbj", tapped);
							Message msg = new Message();
							msg.setData(b);
							msg.what = 10;
							handler.sendMessage(msg);
						}
					});
				}else{
					// 外部调用webservice
					progressDialog = CustomProgressDialog.createDialog(ShoucangListActivity.this);
					progressDialog.setMessage("正在加载中,请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// For any other isout value, the service is asked for an address for that
					// value. The reply comes back as message 12, and case 12 treats it as the
					// outurl.
					WebServiceNetworkAccess.GetSignUrl(onclickDbj.getGuid(), Constants.WEB_SERVICE_URL, onclickDbj.getIsout(), new WebService.Callback() {
						
						@Override
						public void handle(final String result) {
							Bundle b = new Bundle();
							b.putSerializable("dbj", tapped);
							b.putString("isnew", onclickDbj.getIsnew());
							b.putString("result", result);
							Message msg = new Message();
							msg.what = 12;
							msg.setData(b);
							handler.sendMessage(msg);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//根据是否签批 下载文件，然后去签批
	private void DownLoadQianpiFile(final A_DBJ DBdata, final String outurl) {
		// The download needs mounted external storage; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The dialog is recreated only if none is showing. Case 10 has just dismissed the one
			// shown at tap time.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = CustomProgressDialog.createDialog(ShoucangListActivity.this);
				progressDialog.setMessage("正在加载中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The file goes under jhoaMobile/temp/<qianpiguid>/ on external storage.
						// DownLoadingPdf returning "" counts as failure and is sent as message 3.
						String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jhoaMobile/temp/";
						root = root + DBdata.getQianpiguid() + "/";
						String filePath = SysExitUtil.DownLoadingPdf(DBdata.getQianpiurl(), root,false);
						if (filePath.equals("")) {
							Message msg1 = new Message();
							msg1.what = 3;
							msg1.obj = "文件下载失败";
							handler.sendMessage(msg1);
						} else {
							// Guid, title, istop and send person come from the tapped list item.
							// Every other field comes from the parsed A_DBJ.
							DBJInfo mDbjInfo = new DBJInfo();
							mDbjInfo.setGuid(onclickDbj.getGuid());
					        mDbjInfo.setTitle(onclickDbj.getTitle());
					        mDbjInfo.setIstop(onclickDbj.getIstop());
					        mDbjInfo.setReceivePerson(DBdata.getReceivePerson());
					        mDbjInfo.setSendPerson(onclickDbj.getSendperson());
					        mDbjInfo.setReceivepersonguid(DBdata.getReceivepersonguid());
			        		mDbjInfo.setSendpersonGuid(DBdata.getSendpersonGuid());
			        		mDbjInfo.setSendDate(DBdata.getSendDate());
			        		mDbjInfo.setType(DBdata.getType());
			        		mDbjInfo.setFileGUID(DBdata.getFileGUID());
			        		mDbjInfo.setFlowGUID(DBdata.getFlowGUID());
			        		mDbjInfo.setSign(DBdata.getSign());
			        		mDbjInfo.setContent(DBdata.getContent());
			        		mDbjInfo.setSendflag(DBdata.getSendflag());
			        		mDbjInfo.setFlowsign(DBdata.getFlowsign());
			        		mDbjInfo.setParentguid(DBdata.getParentguid());
			        		mDbjInfo.setSysflag(DBdata.getSysflag());
			        		mDbjInfo.setIsqianpi(DBdata.getIsqianpi());
			        		mDbjInfo.setQianpiurl(DBdata.getQianpiurl());
			        		mDbjInfo.setQianpiguid(DBdata.getQianpiguid());
					        
							Bundle b = new Bundle();
							b.putString("pdfName", new File(filePath).getName());
							b.putSerializable("dbinfo", mDbjInfo);
							// Any exception in this block, including one from the flow-opinion or
							// attachment lists, is reported with the same message-3 text as a
							// failed download.
							b.putSerializable("flowopinion",(Serializable) DBdata.getFlowopinion().getList());
							b.putSerializable("attachment",(Serializable) DBdata.getAttachment().getList());
							b.putString("pdfPath", filePath);
							b.putString("outurl", outurl);
							Message msg1 = new Message();
							msg1.setData(b);
							msg1.what = 11;
							handler.sendMessage(msg1);
						}
					} catch (Exception e) {
						Message msg1 = new Message();
						msg1.what = 3;
						msg1.obj = "文件下载失败";
						handler.sendMessage(msg1);
					}
				}
			}).start();
		} else {
			Toast.makeText(getApplicationContext(), "未检测到存储卡无法下载文件",Toast.LENGTH_LONG).show();
		}
	}
	
	//获取外系统公文详情
	private void GetEmailInfo(final DBJ dbj,final String outUrl) {
		
		// Both values come from saved preferences, with empty defaults.
		final String displayName = SpUtils.getString(getApplicationContext(), "cutoverdisplayName","");
		final String adGuid = SpUtils.getString(getApplicationContext(), "cutoveradGuid", "");
		// 如果是外部系统的则连接外部系统的webservice
		WebServiceNetworkAccess.GetFlowFileInfo(dbj.getFileguid(), dbj.getType(), displayName, adGuid, outUrl, new WebService.Callback() {
			
			@Override
			public void handle(String result) {
				// The reply is sent as message 10, like the internal path, but it carries outUrl
				// so the detail screen gets the external address.
				Bundle b = new Bundle();
				b.putSerializable("dbj", dbj);
				b.putString("isnew", onclickDbj.getIsnew());
				b.putString("result", result);
				b.putString("outurl", outUrl);
				Message msg = new Message();
				msg.setData(b);
				msg.what = 10;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * activity. Web-service and download callbacks post here to reach that thread. Codes: 10
	 * detail XML, 11 PDF ready, 12 external address, 3 error text in obj.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Opens the downloaded PDF screen with the path, name, outurl, lists and info
				// built in DownLoadQianpiFile. sign is taken from onclickDbj, which case 10 set to
				// this response's item.
				case 11: // 打开签批pdf文件
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Bundle b = msg.getData();
					Intent intent = new Intent(ShoucangListActivity.this,OpenDJPdfActivity.class);
					intent.putExtra("filePath", b.getString("pdfPath"));
					intent.putExtra("pdfName", b.getString("pdfName"));
					intent.putExtra("outurl", b.getString("outurl"));
					intent.putExtra("flowopinion", b.getSerializable("flowopinion"));
					intent.putExtra("attachment", b.getSerializable("attachment"));
					intent.putExtra("sign", onclickDbj.getSign());
					intent.putExtra("dbinfo", b.getSerializable("dbinfo"));
					startActivity(intent);
					break;

				case 12:// 获取地址
					Bundle b1 = msg.getData();
					String result = b1.getString("result");
					// A null or "anyType" reply is a failure. An empty string means no address is
					// configured. Any other value is used as the external URL, and the dialog
					// stays up until message 10 arrives.
					if (result != null && !result.equals("anyType")) {
						if (result.equals("")) {
							if (progressDialog != null&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(),"此外系统件未配置相关地址", Toast.LENGTH_LONG).show();
						} else {
							// 获取外系统公文详情
							GetEmailInfo((DBJ) b1.getSerializable("dbj"), result);
						}
					} else {
						if (progressDialog != null&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "获取外系统地址失败",Toast.LENGTH_LONG).show();
					}
					break;
					
				case 10:  //获取公文详情
					// The dialog is dismissed before the reply is checked, so it closes on every
					// outcome.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Bundle dbj_Bundle = msg.getData();
					DBJ dbj = (DBJ) dbj_Bundle.getSerializable("dbj");
					onclickDbj = dbj;// the item whose detail this is, even when another one was tapped since
					String dbj_xml = dbj_Bundle.getString("result");
					String dbj_outurl = dbj_Bundle.getString("outurl");
					// The detail XML must be non-null, non-empty and not "anyType"; otherwise a
					// toast is shown.
					if (dbj_xml != null && !dbj_xml.equals("")& !dbj_xml.equals("anyType")) {
						// The signing check is done only when the "registercode" preference is
						// non-empty. Without it, the detail screen opens directly.
						String isLogin = SpUtils.getString(getApplicationContext(), "registercode", "");
						if (!TextUtils.isEmpty(isLogin)) { // 判断签批,如果未签批的则直接跳转详情页面，否则去下载pdf文件
							List<A_DBJ> list = ResolveXML.parse_A_DBJ(dbj_xml);
							//获得是否签批,如果是则去下拉pdf文件
							if(!list.isEmpty() && list.get(0).getIsqianpi()!=null && list.get(0).getIsqianpi().equals("1")){
								DownLoadQianpiFile(list.get(0), dbj_outurl);
							}else{
								Intent intent_detail = new Intent(ShoucangListActivity.this,DBJDetailActivity.class);
								intent_detail.putExtra("dbj", onclickDbj);
								intent_detail.putExtra("dbj_weidu", onclickDbj.getIsnew());
								intent_detail.putExtra("sign", onclickDbj.getSign());
								intent_detail.putExtra("outsysurl", dbj_outurl);
								intent_detail.putExtra("xml", dbj_xml);
								startActivity(intent_detail);
							}
						}else{//未登录
							Intent intent_detail = new Intent(ShoucangListActivity.this,DBJDetailActivity.class);
							intent_detail.putExtra("dbj", onclickDbj);
							intent_detail.putExtra("dbj_weidu", onclickDbj.getIsnew());
							intent_detail.putExtra("sign", onclickDbj.getSign());
							intent_detail.putExtra("outsysurl", dbj_outurl);
							intent_detail.putExtra("xml", dbj_xml);
							startActivity(intent_detail);
						}
					} else {
						Toast.makeText(getApplicationContext(), "获取数据失败！",Toast.LENGTH_LONG).show();
					}
					break;
					
				// Error path: closes the dialog and shows the text carried in msg.obj.
				case 3:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Only the view with id LinTopBack does anything here: it closes the activity. Any exception
	 * is printed and ignored.
	 */
	public void onClick(View v){
		try {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
