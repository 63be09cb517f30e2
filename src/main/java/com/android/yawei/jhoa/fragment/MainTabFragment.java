/*
 * Shows one list of office items, either pending (sign "0") or handled (sign "1"), loaded from a
 * web service and opened on tap. Every web-service reply and the download thread hand their result
 * to one main-thread handler as a message code. Code 1 rebuilds the list, 12 turns an external
 * item's address into a flow-file request, 10 opens the detail screen or starts a signature-file
 * download, 11 opens the downloaded PDF and 3 reports a failure. The tapped item is kept in a
 * shared field that these later steps read. The mode and refresh callback must be set, through
 * newInstance or onCreateView, before any load or getTitle call.
 */
package com.android.yawei.jhoa.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.Interface.RefreshCallback;
import com.android.fenlerix.jhoa.adapter.DBJAdapter;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.recyclerView.adapter.RecyclerViewCommonAdapter;
import com.android.yawei.jhoa.recyclerView.adapter.RecyclerViewHolder;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待办件列表
 */
@SuppressLint("ValidFragment")
public class MainTabFragment extends BaseFragment
{
	public String msign;//标识   0:待办1:已办
	/**
	 * Loading dialog shared by the tap paths and the download; each tap creates a new one and
	 * replaces the reference, and the reply handlers dismiss whichever one it refers to at that
	 * moment.
	 */
	private CustomProgressDialog progressDialog = null;
	private DBJAdapter adapter;
	/**
	 * Item of the most recent tap, read by the click handler, the reply callbacks, the detail step
	 * and the download thread.
	 */
	private DBJ onclickDbj;
	/**
	 * Assigned after the first request starts; the reply reaches the list only through a posted
	 * message, which the main thread handles after this method has returned.
	 */
	private ListView listView;
	/**
	 * Rows shown by the list adapter; replaced with an empty list before each request, and the
	 * parsed rows of the reply are appended to it.
	 */
	private List<DBJ> listData;
	private RecyclerView mRecyclerView;

	/**
	 * 列表刷新回调
	 */
	private RefreshCallback refreshCallback;

	/**
	 * The mode is kept in the fragment arguments too, so that a fragment the system recreates
	 * takes it back in onCreateView, with its activity as the callback.
	 */
	public static MainTabFragment newInstance(String sign, RefreshCallback refreshCallback)
	{
		MainTabFragment f = new MainTabFragment();
		f.setArguments(new Bundle());
		f.getArguments().putString("sign", sign);
		// Sets the fields on this instance directly, so the arguments are only read back when the
		// system recreates the fragment and msign starts out null.
		f.SetFragmentMode(sign, refreshCallback);
		return f;
	}
	/**
	 * Sets the list mode and the callback that is called on each list reply; both are read on
	 * every load, so this must run before the view is created.
	 */
	public void SetFragmentMode(String sign, RefreshCallback refreshCallback)
	{
		msign = sign;
		this.refreshCallback = refreshCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_main_tab, container, false);
		// A null sign means the fragment was rebuilt by the system without the setter; the
		// activity must implement RefreshCallback or this cast throws ClassCastException.
		if (msign == null) {
			SetFragmentMode(getArguments().getString("sign"), (RefreshCallback) getActivity());
		}
		// A fresh list for the first load; message 1 appends the reply's rows to it.
		listData = new ArrayList<>();
		InitView(view);
		return view;
	}
	/**
	 * 获取数据
	 */
	@SuppressLint("WrongViewCast")
	private void InitView(View view) {
		// Both values are read from preferences with an empty string as the default when the key
		// is absent.
		String cutoveradGuid = SpUtils.getString(getActivity().getApplicationContext(),"cutoveradGuid","");
		String exchangeId = SpUtils.getString(getActivity().getApplicationContext(),"cutoverexchangeId","");
		// Sends the list request with the current sign; the callback does no UI work and only
		// posts the raw reply as message 1 to the handler.
		WebServiceNetworkAccess.getNewestToDealList("50","",cutoveradGuid,msign,exchangeId, "1","0", new WebService.Callback() {
			@Override
			public void handle(String result) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);//子线程给handler发送消息
			}
		});
		listView = (ListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
	}

	/**
	 * @描述：刷新待办列表
	 */
	public void RefreshList()
	{
		// Replacing the list before the request means the reply fills a new list instead of adding
		// to the rows already shown; the old adapter keeps the old list until message 1 sets a new
		// adapter.
		listData = new ArrayList<>();
		String cutoveradGuid = SpUtils.getString(getActivity().getApplicationContext(),"cutoveradGuid","");
		String exchangeId = SpUtils.getString(getActivity().getApplicationContext(),"cutoverexchangeId","");
		// Same request and reply path as the first load.
		WebServiceNetworkAccess.getNewestToDealList("50","",cutoveradGuid,msign,exchangeId, "1","0", new WebService.Callback() {
			@Override
			public void handle(String result) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);//子线程给handler发送消息
			}
		});
	}
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * fragment; every network callback and the download thread report here by message code.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()//主线程创建一个handler来接收消息
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the screen is gone has nowhere to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 1: {
					try {
						// Called before the reply is checked, so it runs for failed replies too.
						refreshCallback.SwipeRefreshLayoutCallBack();
						// "anyType" means failure, and the list view and its adapter stay as they
						// were; "" and "<root />" parse to no rows and empty the list.
						if (msg.obj.toString() != null && !msg.obj.equals("anyType")) {
							// Parse errors are swallowed inside ParseEmialXMl, so a malformed
							// reply adds whatever rows it returns; a null reply object throws in
							// the check above and is caught below.
							List<DBJ> listNewData = ParseEmialXMl(msg.obj.toString());
							listData.addAll(listNewData);
							// A new adapter is built on each reply, bound to listData, and the
							// click listener below reads items from this adapter.
							final DBJAdapter adapter = new DBJAdapter(getContext(),listData);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// The tapped item is kept in a field because the later async
									// replies (messages 10, 12 and 11) read it; each reply carries
									// its own item, which message 10 puts back there.
									final DBJ tapped = onclickDbj = (DBJ) adapter.getItem(position);
									//如果是新文件 就把这个文件设置成读过的
									if (NetworkUtils.isConnected(getActivity())) {
										// Only items marked "1" are reported as read; the server
										// call's reply is ignored and the local flag is set to "0"
										// at once, so the row is restyled without waiting.
										if ("1".equals(onclickDbj.getIsnew())) {
											WebServiceNetworkAccess.UpdateIsNew(onclickDbj.getGuid(), SpUtils.getString(getActivity().getApplicationContext(), "cutoverexchangeId", ""), new WebService.Callback() {
												@Override
												public void handle(String result) {

												}
											});
											onclickDbj.setIsnew("0");

											//改变新展示的字体颜色
											TextView tvTitle = (TextView) view.findViewById(R.id.dbjtitle);
											TextView tvDepartment = (TextView) view.findViewById(R.id.dbjdepartment);
											TextView tvTimeOut = (TextView) view.findViewById(R.id.dbjtimeout);
											tvTitle.setTextColor(Color.BLACK);
											tvDepartment.setTextColor(Color.BLACK);
											tvTimeOut.setTextColor(Color.GRAY);
										}
									} else {
										// Offline taps still go on to request the item below; only
										// the read marking is skipped.
										Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
									}
									// isout "0" fetches the item's detail directly (reply code
									// 10); any other value first fetches an external address
									// (reply code 12).
									if (onclickDbj.getIsout().equals("0"))//如果是原文
									{
										// The dialog stays up until message 10 dismisses it.
										progressDialog = CustomProgressDialog.createDialog(getActivity());
										progressDialog.setMessage("正在加载中,请稍后...");
										progressDialog.setCancelable(true);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.show();

										// The bundle carries an empty outurl because a directly
										// fetched item has no external address; message 10 passes
										// it on to the detail screen.
										WebServiceNetworkAccess.GetTodealMutiInfoByGUID(onclickDbj.getGuid(), SpUtils.getString(getActivity(), "cutoverexchangeId", ""),"android","", new WebService.Callback() {
											@Override
											public void handle(String result) {
												Bundle bundle = new Bundle();
												bundle.putString("result", result);
												bundle.putString("outurl","");
												bundle.putSerializable("dbj", tapped);
												Message msg = new Message();
												msg.setData(bundle);
												msg.what = 10;
												handler.sendMessage(msg);//子线程给handler发送消息
											}
										});
									} else//如果是合成文
									{
										// This dialog stays up across message 12 and the flow-file
										// request, until message 10 or a failure branch of message
										// 12 dismisses it.
										progressDialog = CustomProgressDialog.createDialog(getActivity());
										progressDialog.setMessage("正在加载中,请稍后...");
										progressDialog.setCancelable(true);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.show();

										// Asks for the item's external address, passing its isout
										// value and the service base URL; the reply string becomes
										// the outurl that GetEmailInfo sends.
										WebServiceNetworkAccess.GetSignUrl(onclickDbj.getGuid(), Constants.WEB_SERVICE_URL, onclickDbj.getIsout(), new WebService.Callback() {
											@Override
											public void handle(String result) {
												Bundle bundle = new Bundle();
												bundle.putSerializable("dbj", tapped);
												// isnew is read when the reply arrives, from
												// whichever item was tapped last; message 12 does
												// not read it.
												bundle.putString("isnew", onclickDbj.getIsnew());
												bundle.putString("result", result);
												Message msg = new Message();
												msg.what = 12;
												msg.setData(bundle);
												handler.sendMessage(msg);//子线程给handler发送消息
											}
										});
									}
								}
							});
						}
					} catch (Exception e) {
						// Any exception in parsing or adapter setup is only logged, leaving the
						// list as it was when the error occurred.
						e.printStackTrace();
					}
					break;
				}
				case 10:
				{
					// Dismissed first so it closes on success and failure alike.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					Bundle bundle = msg.getData();
					onclickDbj = (DBJ) bundle.getSerializable("dbj");// the item whose detail this is, even when another one was tapped since
					String result = bundle.getString("result");
					String outurl = bundle.getString("outurl");

					// An empty string or "anyType" counts as failure and only shows a toast.
					if (result != null && !result.equals("") && !result.equals("anyType")) {


						// Both branches open the same detail screen. Only a registered device also
						// checks for a handwritten-signature file, in the first parsed entry; a
						// reply with none opens the detail screen.
						if (!TextUtils.isEmpty(SpUtils.getString(getActivity(), "registercode", "")))//如果当前系统已经注册
						{
							List<A_DBJ> data = ResolveXML.parse_A_DBJ(result);
							// Only the first entry is checked: if its isqianpi is "1", the
							// signature PDF is downloaded and the detail screen is skipped; this
							// break leaves the whole switch, not only this if.
							if (!data.isEmpty() && data.get(0).getIsqianpi() != null && data.get(0).getIsqianpi().equals("1"))//附件为手写签批文件 单独下载
							{
								DownLoadQianpiFile(data.get(0),outurl);
								break;
							}
							// The item, its read flag, the list mode, the external address and the
							// raw reply XML all go to the detail screen.
							Intent intent = new Intent();
							intent.putExtra("dbj", onclickDbj);
							intent.putExtra("dbj_weidu", onclickDbj.getIsnew());
							intent.putExtra("sign", msign);
							intent.putExtra("outsysurl", outurl);
							intent.putExtra("xml", result);
							intent.setClass(getActivity().getApplicationContext(), DBJDetailActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("dbj", onclickDbj);
							intent.putExtra("dbj_weidu", onclickDbj.getIsnew());
							intent.putExtra("sign", msign);
							intent.putExtra("outsysurl", outurl);
							intent.putExtra("xml", result);
							intent.setClass(getActivity().getApplicationContext(), DBJDetailActivity.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_LONG).show();
					}
				}
				break;
				case 11:
				{
					// The dialog shown by DownLoadQianpiFile is closed before the PDF viewer
					// starts.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();

					}
					Bundle bundle = msg.getData();
					// Passes on every value the download thread put in the bundle, plus the list
					// mode; the two lists and the item info travel as Serializable extras.
					Intent intent = new Intent();
					intent.setClass(getActivity(), OpenDJPdfActivity.class);
					intent.putExtra("filePath",bundle.getString("pdfPath"));
					intent.putExtra("pdfName",bundle.getString("pdfName"));
					intent.putExtra("outurl",bundle.getString("outurl"));
					intent.putExtra("flowopinion",bundle.getSerializable("flowopinion"));
					intent.putExtra("attachment",bundle.getSerializable("attachment"));
					intent.putExtra("sign",msign);
					intent.putExtra("dbinfo",bundle.getSerializable("dbinfo"));
					startActivity(intent);
				}
				break;
				case 12:
				{
					// Code 12 carries the external address for an item whose isout is not "0".
					Bundle bundle = msg.getData();
					String res = bundle.getString("result");
					if (res != null && !res.equals("anyType")) {
						// A non-empty address starts the flow-file request, which reports back as
						// message 10 and keeps the dialog showing until then; an empty one means
						// no address is set up for this item.
						if (!res.equals("")) {
							GetEmailInfo((DBJ)bundle.getSerializable("dbj"), res);
						} else {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(getActivity(), "此外系统件未配置相关地址", Toast.LENGTH_LONG).show();
						}
					} else {
						// A null or "anyType" reply means the address lookup failed.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "获取外系统地址失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
				case 3://失败
				{
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Code 3 carries its text in obj; a missing or empty text closes the dialog
					// without a toast.
					if (msg.obj != null && !msg.obj.equals("")) {
						Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	/**
	 * @描述：网关方式访问邮件系统
	 */
	private void GetEmailInfo(final DBJ dbj, final String outurl) {
		// Requests the item's flow file through the gateway with the user's display name and id
		// from preferences, then posts the reply as message 10 with the item and the external
		// address.
		String displayName = SpUtils.getString(getActivity(), "cutoverdisplayName", "");
		String adguid = SpUtils.getString(getActivity(), "cutoveradGuid", "");
		WebServiceNetworkAccess.GetFlowFileInfo(dbj.getFileguid(), dbj.getType(), displayName, adguid, outurl, new WebService.Callback() {
			@Override
			public void handle(String result) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("dbj", dbj);
				bundle.putString("isnew", onclickDbj.getIsnew());
				bundle.putString("result", result);
				// Stored so message 10 can hand the address on to the detail screen or to the
				// signature download.
				bundle.putString("outurl", outurl);
				Message msg = new Message();
				msg.what = 10;
				msg.setData(bundle);
				handler.sendMessage(msg);//子线程给handler发送消息
			}
		});
	}
	/**
	 * 下载手写签批文件
	 */
	private void DownLoadQianpiFile(final A_DBJ DBdata, final String outurl) {
		// Without mounted external storage, nothing is downloaded and only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Message 10 has just dismissed the earlier dialog, so this normally shows a new one;
			// a dialog that is already showing is reused.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = CustomProgressDialog.createDialog(getActivity());
				progressDialog.setMessage("正在加载中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Each signature file gets its own folder under jhoaMobile/temp, named by
						// its qianpiguid.
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jhoaMobile/temp/" + DBdata.getQianpiguid() + "/";
						// An empty returned path is treated as a failed download and reported as
						// code 3 with a fixed message.
						String pdfPath = SysExitUtil.DownLoadingPdf(DBdata.getQianpiurl(), path, false);
						if (pdfPath.equals("")) {
							Message msg = new Message();
							msg.what = 3;
							msg.obj = "文件下载失败";
							handler.sendMessage(msg);
						} else {
							// Merges the tapped item's own fields (guid, title, istop, sender
							// name) from onclickDbj, set by message 10 before this download began,
							// with the parsed detail's fields into one info object for the PDF
							// viewer.
							DBJInfo dbj = new DBJInfo();
							dbj.setGuid(onclickDbj.getGuid());
							dbj.setTitle(onclickDbj.getTitle());
							dbj.setIstop(onclickDbj.getIstop());
							dbj.setReceivePerson(DBdata.getReceivePerson());
							dbj.setSendPerson(onclickDbj.getSendperson());
							dbj.setReceivepersonguid(DBdata.getReceivepersonguid());
							dbj.setSendpersonGuid(DBdata.getSendpersonGuid());
							dbj.setSendDate(DBdata.getSendDate());
							dbj.setType(DBdata.getType());
							dbj.setFileGUID(DBdata.getFileGUID());
							dbj.setFlowGUID(DBdata.getFlowGUID());
							dbj.setSign(DBdata.getSign());
							dbj.setContent(DBdata.getContent());
							dbj.setSendflag(DBdata.getSendflag());
							dbj.setFlowsign(DBdata.getFlowsign());
							dbj.setParentguid(DBdata.getParentguid());
							dbj.setSysflag(DBdata.getSysflag());
							dbj.setIsqianpi(DBdata.getIsqianpi());
							dbj.setQianpiurl(DBdata.getQianpiurl());
							dbj.setQianpiguid(DBdata.getQianpiguid());


							Bundle bundle = new Bundle();
							// Only the file name goes under pdfName; the full path goes under
							// pdfPath.
							bundle.putString("pdfName", new File(pdfPath).getName());
							bundle.putSerializable("dbinfo",dbj);
							// A null flow opinion or attachment object throws here, and the catch
							// below reports it as a failed download.
							bundle.putSerializable("flowopinion", (Serializable) DBdata.getFlowopinion().getList());
							bundle.putSerializable("attachment", (Serializable) DBdata.getAttachment().getList());
							bundle.putString("pdfPath", pdfPath);
							bundle.putString("outurl", outurl);
							Message msg = new Message();
							msg.setData(bundle);
							msg.what = 11;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception, in the download or while building the bundle, becomes the
						// same code 3 failure.
						Message msg = new Message();
						msg.what = 3;
						msg.obj = "文件下载失败";
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), "未检测到存储卡无法下载文件", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Binds listData to the recycler view with dbjitem rows and a click handler using the same
	 * mark-read step and the same two request kinds as the list view.
	 */
	private void RecyclerViewSetAdapter() {
		RecyclerViewCommonAdapter<DBJ> commonAdapter = new RecyclerViewCommonAdapter<DBJ>(getContext(),R.layout.dbjitem,listData) {
			@Override
			public void convert(RecyclerViewHolder holder, DBJ dbj) {
				TextView tvTitle = (TextView) holder.getView(R.id.dbjtitle);
				tvTitle.setText(dbj.getTitle());
				TextView tvDepartment = (TextView) holder.getView(R.id.dbjdepartment);
				tvDepartment.setText(dbj.getSendperson());
				TextView tvTimeOut = (TextView) holder.getView(R.id.dbjtimeout);
				tvTimeOut.setText(dbj.getSenddate());
				// Rows flagged "1" get a red title; any other value gets black, and the other two
				// texts stay gray either way.
				if (dbj.getIsnew().equals("1")) {
					tvTitle.setTextColor(Color.RED);
					tvDepartment.setTextColor(Color.GRAY);
					tvTimeOut.setTextColor(Color.GRAY);
				}else {
					tvTitle.setTextColor(Color.BLACK);
					tvDepartment.setTextColor(Color.GRAY);
					tvTimeOut.setTextColor(Color.GRAY);
				}
			}
		};
		//设置item点击监听事件
		commonAdapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The item is read from listData at the clicked position, not from the adapter.
				onclickDbj = listData.get(position);
				//如果是新文件 就把这个文件设置成读过的
				if (NetworkUtils.isConnected(getActivity())) {
					if ("1".equals(onclickDbj.getIsnew())) {
						WebServiceNetworkAccess.UpdateIsNew(onclickDbj.getGuid(), SpUtils.getString(getActivity().getApplicationContext(), "cutoverexchangeId", ""), new WebService.Callback() {
							@Override
							public void handle(String result) {

							}
						});
						onclickDbj.setIsnew("0");
						//改变新展示的字体颜色
						TextView tvTitle = (TextView) view.findViewById(R.id.dbjtitle);
						TextView tvDepartment = (TextView) view.findViewById(R.id.dbjdepartment);
						TextView tvTimeOut = (TextView) view.findViewById(R.id.dbjtimeout);
						tvTitle.setTextColor(Color.BLACK);
						tvDepartment.setTextColor(Color.BLACK);
						tvTimeOut.setTextColor(Color.GRAY);
					}
				} else {
					Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
				}
				if (onclickDbj.getIsout().equals("0"))//如果是原文
				{
					progressDialog = CustomProgressDialog.createDialog(getActivity());
					progressDialog.setMessage("正在加载中,请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();

					WebServiceNetworkAccess.GetTodealMutiInfoByGUID(onclickDbj.getGuid(), SpUtils.getString(getActivity(), "cutoverexchangeId", ""),"android","", new WebService.Callback() {
						@Override
						public void handle(String result) {
							Message msg = new Message();
							msg.obj = result;
							msg.what = 10;
							handler.sendMessage(msg);//子线程给handler发送消息
						}
					});
				} else//如果是合成文
				{
					progressDialog = CustomProgressDialog.createDialog(getActivity());
					progressDialog.setMessage("正在加载中,请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();

					WebServiceNetworkAccess.GetSignUrl(onclickDbj.getGuid(), Constants.WEB_SERVICE_URL, onclickDbj.getIsout(), new WebService.Callback() {
						@Override
						public void handle(String result) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("dbj", onclickDbj);
							bundle.putString("isnew", onclickDbj.getIsnew());
							bundle.putString("result", result);
							Message msg = new Message();
							msg.what = 12;
							msg.setData(bundle);
							handler.sendMessage(msg);//子线程给handler发送消息
						}
					});
				}
			}
		});
		mRecyclerView.setAdapter(commonAdapter);
	}
	/**
	 * 解析XML
	 */
	public List<DBJ> ParseEmialXMl(String xml) throws Exception {
		// A null reply is refused with NullPointerException before parsing; the list handler
		// catches it.
		if (xml == null) {
			throw new NullPointerException();
		}
		List<DBJ> dbjs = new ArrayList<>();
		// The parser is given the result list to fill while the XML is read.
		EmailListParser parser = new EmailListParser(dbjs);
		try {
			XmlUtils.saxParse(xml, parser);
		} catch (Exception e) {
			// A parse error is printed and swallowed, so the caller gets the list as it stands at
			// that point, possibly empty, and never a parsing exception.
			e.printStackTrace();
		}
		return dbjs;
	}

	@Override
	public String getTitle() {
		// Any sign other than "0" or "1" gives an empty title.
		if (msign.equals("0")) {
			return "待办";
		} else if (msign.equals("1")) {
			return "已办";
		}
		return "";
	}

}
