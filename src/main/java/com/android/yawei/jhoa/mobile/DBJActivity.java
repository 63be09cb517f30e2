/*
 * Shows a pageable list of to-do items fetched from a web service and opens the detail or signing
 * view for a tapped item. The `sign` extra picks the request: "2" lists by `sendGuid`, "3" uses
 * the top-level list call. Every network callback and the download thread report back as a
 * `Message` to `handler`, keyed by `what`: 0 is a fresh first page, 1 is an appended page, 10 is a
 * detail reply, 12 is a downloaded PDF, and 3 is a failure text. `splitValue` and `newOrOld` are
 * shared paging state that the refresh and load-more listeners set right before each request and
 * that the handler reads when a reply comes back empty.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.fenlerix.jhoa.adapter.DBJAdapter;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBJActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the "fromType" intent extra and shown as the screen title.
     */
    private String strTitle;
    private TextView textTitle;
    private LinearLayout linBack;
    private RefreshLayoutListView pullRefreshList;
    /**
     * Backing list that the adapter is built on; a refresh clears and refills it, and load-more
     * appends to it.
     */
    private List<DBJ> dataSet;
    private DBJAdapter adapter = null;
    private CustomProgressDialog progressDialog;
    private TextView dbj_Title;
    private TextView dbj_Content;
    /**
     * Item the details were last requested for; case 10 of the handler replaces it with the item
     * carried in the reply message.
     */
    private DBJ onclickDbj;
    /**
     * Only "2" and "3" trigger a request; any other value leaves the list empty and the progress
     * dialog showing.
     */
    private String sign;
    private String sendGuid;
    private SwipeRefreshLayout swip;
    private TextView dbj_Time;
    /**
     * Empty string asks for the first page; otherwise it holds the send date of the last listed
     * item, so the server returns items beyond it.
     */
    private String splitValue;// 时间分割值
    /**
     * "1" goes with a first-page request and "0" with a load-more request; both listeners set it
     * before calling the service.
     */
    private String newOrOld;
    /**
     * Read once in onCreate from the "cutoveradGuid" preference and passed to every list request.
     */
    private String adGuid;
    private String exchageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbj);
        // The dialog is shown before any request and is dismissed by the handler when the first
        // reply arrives.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage("正在加载中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Registers the activity with `SysExitUtil`; onDestroy removes it again, so the two calls
        // must stay paired.
        SysExitUtil.AddActivity(this);
        strTitle = getIntent().getStringExtra("fromType");
        sign = getIntent().getStringExtra("sign");
        sendGuid = getIntent().getStringExtra("sendGuid");
        dataSet = new ArrayList<DBJ>();
        adGuid = SpUtils.getString(DBJActivity.this, "cutoveradGuid", "");
        exchageId = SpUtils.getString(DBJActivity.this, "cutoverexchangeId", "");
        splitValue = "";
        newOrOld = "1";// 记录分割值是比现在大还是小
        // If `sign` is missing, the `equals` call throws; the exception is caught here and only
        // printed, so no request is sent.
        try {
            InitView();
            if (sign.equals("2")) {
                // First page of 20 items for this sender, with an empty `splitValue`; the reply
                // goes to handler case 0.
                WebServiceNetworkAccess.GetToDealListBySendGuid(sendGuid, "20", splitValue,
                        adGuid, sign, exchageId, newOrOld, new WebService.Callback() {
                    @Override
                    public void handle(String result) {
                        Message m = new Message();
                        m.what = 0;
                        m.obj = result;
                        handler.sendMessage(m);
                    }
                });
            } else if (sign.equals("3")) {
                // Top-level list, first page: an empty split value and "1" for the new-or-old
                // flag, the same arguments the refresh listener sends.
                WebServiceNetworkAccess.GetToDealListByTop("20", "", adGuid,
                        "1", "1", new WebService.Callback() {
                    @Override
                    public void handle(String result) {
                        Message m = new Message();
                        m.what = 0;
                        m.obj = result;
                        handler.sendMessage(m);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void InitView() throws Exception {
        linBack = (LinearLayout) this.findViewById(R.id.LinTopBack);
        linBack.setOnClickListener(this);
        textTitle = (TextView) this.findViewById(com.gxz.R.id.title);
        textTitle.setText(strTitle);
        pullRefreshList = (RefreshLayoutListView) this.findViewById(R.id.listView);
        swip = (SwipeRefreshLayout) this.findViewById(R.id.swip_index);
        pullRefreshList.setOnItemClickListener(onItemClick);
        swip.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        // Pull-to-refresh resets `splitValue` and `newOrOld` before the request, so handler case 0
        // sees an empty split value and replaces the whole list.
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (sign.equals("2")) {
                    newOrOld = "1";
                    splitValue = "";
                    WebServiceNetworkAccess.GetToDealListBySendGuid(sendGuid, "20", splitValue,
                            adGuid, sign, exchageId, newOrOld, new WebService.Callback() {
                        @Override
                        public void handle(String result) {
                            Message m = new Message();
                            m.what = 0;
                            m.obj = result;
                            handler.sendMessage(m);
                        }
                    });
                } else if (sign.equals("3")) {
                    newOrOld = "1";
                    splitValue = "";
                    WebServiceNetworkAccess.GetToDealListByTop("20", "", adGuid, newOrOld, "1",
                            new WebService.Callback() {
                        @Override
                        public void handle(String result) {
                            Message m = new Message();
                            m.what = 0;
                            m.obj = result;
                            handler.sendMessage(m);
                        }
                    });
                }
            }
        });
        // Load-more sends the last item's send date as the split value with `newOrOld` "0", and
        // posts the result as what=1 so it is appended rather than replacing the list.
        pullRefreshList.setLoadMoreListen(new RefreshLayoutListView.OnLoadMore() {

            @Override
            public void loadMore() {
                if (sign.equals("2")) {
                    newOrOld = "0";
                    // Precondition: `dataSet` must hold at least one item here, since the last
                    // element is read by index.
                    splitValue = dataSet.get(dataSet.size() - 1).getSenddate();// 最后一条信息创建时间，用来做时间分割
                    WebServiceNetworkAccess.GetToDealListBySendGuid(sendGuid, "20", splitValue,
                            adGuid, sign, exchageId, newOrOld, new WebService.Callback() {
                        @Override
                        public void handle(String result) {
                            Message m = new Message();
                            m.what = 1;
                            m.obj = result;
                            handler.sendMessage(m);
                        }
                    });
                } else if (sign.equals("3")) {
                    newOrOld = "0";
                    splitValue = dataSet.get(dataSet.size() - 1).getSenddate();// 最后一条信息创建时间，用来做时间分割
                    WebServiceNetworkAccess.GetToDealListByTop("20", splitValue, adGuid,
                            newOrOld, "1", new WebService.Callback() {
                        @Override
                        public void handle(String result) {
                            Message m = new Message();
                            m.what = 1;
                            m.obj = result;
                            handler.sendMessage(m);
                        }
                    });
                }
            }
        });
    }

    // 下载签批文件

    private void DownLoadQianpiFile(final A_DBJ DBdata) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 判断存储卡是否可以用

            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage("正在加载中,请稍后...");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Files go to a per-record folder named after the `qianpiguid`, under
                        // jhoaMobile/temp on external storage.
                        String saveDir = Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/jhoaMobile/temp/" + DBdata.getQianpiguid()
                                + "/";
                        String path = SysExitUtil.DownLoadingPdf(DBdata
                                .getQianpiurl(), saveDir, false); // 获取pdf保存在本地的地址
                        // An empty path from the download helper counts as failure; any exception
                        // thrown later in this block, for example while building the bundle, also
                        // ends in message 3.
                        if (path.equals("")) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = "文件下载失败";
                            handler.sendMessage(message);
                        } else {
                            // Copies every field of the parsed record into a `DBJInfo`, so the PDF
                            // screen gets it as a single serializable extra.
                            DBJInfo dbinfo = new DBJInfo();
                            dbinfo.setGuid(DBdata.getGuid());
                            dbinfo.setTitle(DBdata.getTitle());
                            dbinfo.setReceivePerson(DBdata.getReceivePerson());
                            dbinfo.setSendPerson(DBdata.getSendPerson());
                            dbinfo.setReceivepersonguid(DBdata
                                    .getReceivepersonguid());
                            dbinfo.setSendpersonGuid(DBdata.getSendpersonGuid());
                            dbinfo.setSendDate(DBdata.getSendDate());
                            dbinfo.setType(DBdata.getType());
                            dbinfo.setFileGUID(DBdata.getFileGUID());
                            dbinfo.setFlowGUID(DBdata.getFlowGUID());
                            dbinfo.setSign(DBdata.getSign());
                            dbinfo.setContent(DBdata.getContent());
                            dbinfo.setSendflag(DBdata.getSendflag());
                            dbinfo.setFlowsign(DBdata.getFlowsign());
                            dbinfo.setParentguid(DBdata.getParentguid());
                            dbinfo.setSysflag(DBdata.getSysflag());
                            dbinfo.setIsqianpi(DBdata.getIsqianpi());
                            dbinfo.setQianpiurl(DBdata.getQianpiurl());
                            dbinfo.setQianpiguid(DBdata.getQianpiguid());

                            Bundle bundle = new Bundle();
                            bundle.putString("pdfName", new File(path)
                                    .getName());
                            bundle.putSerializable("dbinfo", dbinfo);
                            // The opinion and attachment lists are cast to `Serializable` to fit
                            // in the bundle; if a list is not serializable, the cast throws and
                            // the catch reports a download failure.
                            bundle.putSerializable("flowopinion", (Serializable) DBdata
                                    .getFlowopinion().getList());
                            bundle.putSerializable("attachment", (Serializable) DBdata
                                    .getAttachment().getList());
                            bundle.putString("pdfPath", path);

                            Message message = new Message();
                            message.setData(bundle);
                            message.what = 12;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = "文件下载失败";
                        handler.sendMessage(message);
                    }
                }
            }).start();

        } else {
            Toast.makeText(DBJActivity.this, "未检测到存储卡无法下载文件", Toast.LENGTH_LONG).show();
        }
    }

    // 一级列表信息事件
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // `tapped` is final so the detail callback can carry this exact item in its
                // message, even though `onclickDbj` may be overwritten by a later tap.
                final DBJ tapped = onclickDbj = ((DBJ) adapter.getItem(position));
                if (NetworkUtils.isConnected(DBJActivity.this)) {
                    if ("1".equals(onclickDbj.getIsnew())) {// 判断信息是否为已浏览或未浏览转台
                        // The server read-flag update is fire-and-forget: its callback ignores the
                        // result, and the row is recoloured at once without waiting for it.
                        WebServiceNetworkAccess.UpdateIsNew(onclickDbj.getGuid(), SpUtils.getString(DBJActivity.this,
                                "cutoverexchangeId", ""), new WebService.Callback() {

                            @Override
                            public void handle(String result) {
                            }
                        });
                        onclickDbj.setIsnew("0");
                        dbj_Title = (TextView) view.findViewById(R.id.dbjtitle);
                        dbj_Content = (TextView) view.findViewById(R.id.dbjdepartment);
                        dbj_Time = (TextView) view.findViewById(R.id.dbjtimeout);
                        dbj_Title.setTextColor(Color.BLACK);
                        dbj_Content.setTextColor(Color.BLACK);
                        dbj_Time.setTextColor(Color.GRAY);
                    }
                } else {
                    Toast.makeText(DBJActivity.this,"网络连接异常",Toast.LENGTH_SHORT).show() ;
                }
                // This check runs even with no network, so the detail request is still attempted
                // after the connection toast.
                if (onclickDbj.getIsout().equals("0")) {
                    // A fresh dialog is created for each tap and assigned to the shared field,
                    // which case 10 later dismisses.
                    progressDialog = CustomProgressDialog.createDialog(DBJActivity.this);
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    WebServiceNetworkAccess.GetTodealMutiInfoByGUID(onclickDbj.getGuid(), SpUtils.getString(
                            DBJActivity.this, "cutoverexchangeId", ""), "android", "",
                            new WebService.Callback() {

                                @Override
                                public void handle(String result) {
                                    Message m = new Message();
                                    m.obj = result;
                                    m.what = 10;
                                    m.getData().putSerializable("dbj", tapped);
                                    handler.sendMessage(m);
                                }
                            });

                } else {
                    Toast.makeText(DBJActivity.this, "该信息暂不支持移动办公", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * @throws Exception
     * @Description 解析XML文件
     */
    public List<DBJ> ParseEmialXMl(String result) throws Exception {
        if (result == null) {
            throw new NullPointerException();
        }
        ArrayList<DBJ> list = new ArrayList<DBJ>();

        EmailListParser listParser = new EmailListParser(list);

        try {
            XmlUtils.saxParse(result, listParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 异步请求数据结果返回设置
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        // Stops the refresh spinner whether the reply carries data or not.
                        if (swip.isShown()) {
                            swip.setRefreshing(false);
                        }
                        // A reply of null, "anyType", an empty string or "<root />" is treated as
                        // carrying no list; of these, only the empty string and "<root />" lead to
                        // the "no data" path below.
                        if (msg.obj != null && !msg.obj.equals("anyType") && !msg.obj.toString().equals("")
                                && !msg.obj.toString().equals("<root />")) {
                            List<DBJ> dbarray = ParseEmialXMl(msg.obj.toString()); // 解析XML文件返回DBJ列表
                            dataSet.clear();
                            dataSet.addAll(dbarray); // 将列表添加的list中去

                            if (null == adapter) {
                                adapter = new DBJAdapter(DBJActivity.this, dataSet);
                                pullRefreshList.setAdapter(adapter);
                            } else {
                                adapter.UpData(dataSet);
                                adapter.notifyDataSetChanged();
                            }
                            // The page size asked for is 20, but paging stays enabled at 15 or
                            // more parsed items: a 20-item page passes false here, while a 12-item
                            // page passes true, which goes with the "no more" branch.
                            if (dbarray.size() >= 15) { // 如果解析出来的信息条数达到15个则键加载更多
                                pullRefreshList.onLoadComplete(false);
                            } else {// 不能加载更多
                                pullRefreshList.onLoadComplete(true);
                            }

                        } else {
                            // Empty or "<root />" means the server found nothing, so the list is
                            // cleared. A null reply or "anyType" falls through to the generic
                            // error toast instead.
                            if (msg.obj != null
                                    && (msg.obj.toString().equals("") || msg.obj.toString()
                                    .equals("<root />"))) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (adapter != null) {
                                    dataSet.clear();
                                    adapter.UpData(dataSet);
                                    adapter.notifyDataSetChanged();
                                }
                                // `splitValue` decides the toast: empty means a first-page
                                // request, so "暂无数据" (no data) is shown; a non-empty value means
                                // paging ran out, so "没有更多的数据" (no more data) is shown.
                                if (splitValue.equals("")) {
                                    pullRefreshList.onLoadComplete(true);
                                    Toast.makeText(DBJActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                } else {
                                    pullRefreshList.onLoadComplete(true);
                                    Toast.makeText(DBJActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(DBJActivity.this, getResources().getString(R.string.abnormal),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        break;
                    // Load-more reply: parsed items are appended to `dataSet`, so existing rows
                    // stay in place and the adapter is only refreshed.
                    case 1:
                        if (msg.obj != null && !msg.obj.equals("anyType") && !msg.obj.toString().equals("")
                                && !msg.obj.toString().equals("<root />")) {
                            List<DBJ> infolist = ParseEmialXMl(msg.obj.toString());

                            // The same 15-item threshold as case 0 decides whether another
                            // load-more is allowed.
                            if (infolist.size() >= 15) { // 如果解析出来的信息条数达到15个则键加载更多
                                pullRefreshList.onLoadComplete(false);
                            } else {// 不能加载更多
                                pullRefreshList.onLoadComplete(true);
                            }
                            dataSet.addAll(infolist);
                            if (null == adapter) {
                                adapter = new DBJAdapter(DBJActivity.this, dataSet);
                                pullRefreshList.setAdapter(adapter);
                            } else {
                                adapter.UpData(dataSet);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // An empty load-more reply leaves the current rows as they are, unlike
                            // case 0, which clears them.
                            if (msg.obj != null
                                    && (msg.obj.toString().equals("") || msg.obj.toString()
                                    .equals("<root />"))) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (splitValue.equals("")) {
                                    pullRefreshList.onLoadComplete(true);
                                    Toast.makeText(DBJActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                } else {
                                    pullRefreshList.onLoadComplete(true);
                                    Toast.makeText(DBJActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(DBJActivity.this, getResources().getString(R.string.abnormal),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                    // Failure from the download thread; `msg.obj` carries the text to show.
                    case 3:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(DBJActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    // Detail reply for a tapped item. An empty or "anyType" reply only closes the
                    // dialog and opens nothing.
                    case 10:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String deatailinfo = (String) msg.obj;
                        // The item whose detail this is, even when another one was tapped since.
                        onclickDbj = (DBJ) msg.getData().getSerializable("dbj");
                        if (deatailinfo != null && !deatailinfo.equals("")
                                && !deatailinfo.equals("anyType")) {// 如果返回的信息不为空则跳到详情
                            // With no stored registercode, the detail screen always opens and the
                            // signature flag is never checked. With a registercode, only the first
                            // parsed record decides; with none, the detail screen opens.
                            if (!TextUtils.isEmpty(SpUtils.getString(DBJActivity.this, "registercode", ""))) {
                                // Parsed only when a registercode is stored, to read the signature
                                // flag of the first record.
                                List<A_DBJ> dbdata = ResolveXML.parse_A_DBJ((String) msg.obj);
                                // An `isqianpi` of "1" sends the user to the PDF download; a null
                                // flag or any other value opens the normal detail screen with the
                                // raw XML.
                                if (!dbdata.isEmpty() && dbdata.get(0).getIsqianpi() != null && dbdata.get(0).getIsqianpi().equals("1")) {
                                    DownLoadQianpiFile(dbdata.get(0)); // 下载签批文件
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("dbj", onclickDbj);
                                    intent.putExtra("dbj_weidu", onclickDbj.getIsnew());
                                    intent.putExtra("sign", sign);
                                    intent.putExtra("outsysurl", "");
                                    intent.putExtra("xml", deatailinfo);
                                    intent.setClass(DBJActivity.this, DBJDetailActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("dbj", onclickDbj);
                                intent.putExtra("dbj_weidu", onclickDbj.getIsnew());
                                intent.putExtra("sign", sign);
                                intent.putExtra("outsysurl", "");
                                intent.putExtra("xml", deatailinfo);
                                intent.setClass(DBJActivity.this, DBJDetailActivity.class);
                                startActivity(intent);
                            }
                        }

                        break;
                    // Opens the relation picker for the guid carried in `msg.obj`.
                    case 11:
                        Intent intent = new Intent(DBJActivity.this, SelectRelationActivity.class);
                        intent.putExtra("strGuid", (String) msg.obj);
                        startActivity(intent);
                        break;
                    // Download finished: the bundle filled by the download thread supplies the PDF
                    // path, name, opinions, attachments and record for the PDF screen.
                    case 12:

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Bundle bundle = msg.getData();
                        Intent viewPdfIntent = new Intent();
                        viewPdfIntent.setClass(DBJActivity.this, OpenDJPdfActivity.class);
                        viewPdfIntent.putExtra("filePath", bundle.getString("pdfPath"));
                        viewPdfIntent.putExtra("pdfName", bundle.getString("pdfName"));
                        viewPdfIntent.putExtra("outurl", "");
                        viewPdfIntent.putExtra("flowopinion", bundle.getSerializable("flowopinion"));
                        viewPdfIntent.putExtra("attachment", bundle.getSerializable("attachment"));
                        viewPdfIntent.putExtra("sign", sign);
                        viewPdfIntent.putExtra("dbinfo", bundle.getSerializable("dbinfo"));
                        startActivity(viewPdfIntent);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back area is wired to this listener; tapping it closes the screen.
        switch (v.getId()) {
            case R.id.LinTopBack:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the activity from the list it was added to in onCreate.
        SysExitUtil.RemoveActivity(this);
    }

}
