/*
 * Shows a paged list of DBJ rows fetched from a web service, with search, pull-to-refresh,
 * load-more, long-press actions and opening of a tapped row. Each network call takes a
 * WebService.Callback that wraps the reply in a Message and posts it to the handler field, whose
 * what code picks the branch. 1 replaces the list, 0 and 5 append a page, 2 and 3 report an
 * action, and 6 to 12 drive the detail, PDF and forwarding flows. Every request reads the shared
 * fields pageSize, splitValue, newOrOld, sign, userGuid, dbName and typeCode, so each path sets
 * the paging fields just before it calls. InitView must run before loadData, because loadData
 * writes to the search box that InitView finds.
 */
package com.android.yawei.jhoa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.adapter.DBJAdapter;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.OutDBJProcessActivity;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.NotePaperToSuperviseActivity;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.controls.LazyLoad;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * loadData is the LazyLoad entry point, so a host can start the first fetch when this list is
 * shown. onCreateView also calls it, but only in the cases the static isOne flag allows. Until
 * some request reply arrives through the handler, listData may be null and adapter stays null.
 */
public class ReceiptEmail extends Fragment implements LazyLoad {
    private RefreshLayoutListView pullRefreshList;
    private EditText editSreach; // 搜索
    private ImageButton imgClearSreach;
    private SwipeRefreshLayout swip;// 下拉刷新
    /**
     * One dialog reference shared by every request. A new request may replace it, and each handler
     * branch dismisses whichever dialog the field holds when the reply arrives. loadData and
     * DownLoadQianpiFile reuse a dialog that is already showing instead of stacking a second one.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Null until a what 0, 1 or 5 reply builds a DBJAdapter over listData and attaches it to the
     * list view. loadData sets it back to null, so the next first-page reply builds a fresh
     * adapter. The long-press menu, item click and RemoveEmailToDeail read rows from it by
     * position.
     */
    private DBJAdapter adapter = null;

    /**
     * Sent as a string to getNewestToDealList. The search calls pass their own literal "20", and
     * the handler compares reply sizes with a separate local value of 20, not with this field.
     */
    private String pageSize;
    /**
     * Read once in InitView from SpUtils under cutoveradGuid, and empty when that key is absent.
     * Requests keep using this copy, while several other calls read SpUtils again at the moment
     * they run.
     */
    private String userGuid;
    /**
     * Read once in InitView from cutoverexchangeId and sent as the database argument of list,
     * delete and finish requests. RemoveEmailToDeail and UpdateIsNew read the same key again
     * instead of using this field.
     */
    private String dbName;
    /**
     * "1" for a first-page request and "0" for load-more. Every request path sets it before
     * calling the service. The empty-reply branch of what 0 checks it together with splitValue to
     * tell a first page from a later one.
     */
    private String newOrOld;
    /**
     * Empty for a first page. For load-more it holds getSenddate of the last row in listData, so
     * the next request is keyed by the last row shown. Example: rows ending with send date D send
     * splitValue D with newOrOld "0".
     */
    private String splitValue;
    /**
     * Set to "0" or "1" only by loadData, from mListType, and by UpDataList. It is null until one
     * of them runs. It picks the long-press menu and is passed to the detail, outside-system and
     * PDF screens.
     */
    private String sign;
    /**
     * The row last tapped. The what 10 branch overwrites it with the row bundled in that reply.
     * Case 6, GetEmailInfo's callback and the download thread read it when they run, not when the
     * request started.
     */
    private DBJ onclickDbj;
    /**
     * Text views of the tapped cell, found again on each tap so only that cell is switched from
     * the unread colours to black and gray.
     */
    private TextView dbj_Title;
    private TextView dbj_Content;
    private TextView dbj_Time;
    /**
     * Rows behind the adapter. loadData and UpDataList replace it with a new empty list, what 1
     * clears and refills it, what 0 and 5 append to it, and successful delete and finish replies
     * remove a row at a given index.
     */
    private List<DBJ> listData;
    /**
     * Set by the host before loadData runs. 0 gives sign "0" and 1 gives sign "1". With any other
     * value loadData sends no request, and sign keeps whatever value it had.
     */
    private int mListType;
    /**
     * Passed only to getNewestToDealList. The search requests take no type code, so a search is
     * not narrowed by it.
     */
    private String typeCode;

    public void setListType(int mListType) {
        this.mListType = mListType;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * isOne is static, so every instance of this fragment shares it. Once any instance has run
     * loadData from onCreateView, later instances skip that automatic load, unless their tab is
     * showing, until onDestroy clears the flag.
     */
    private static boolean isOne = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.receiptemailfragment, container, false);
        // InitView returns the same view it was given, with views and listeners attached. It has
        // to run before loadData, because loadData clears editSreach.
        view = InitView(view);
        // The first view creation, and the tab showing, load here. Another tab's view created while
        // the flag is set shows no data until loadData is called through LazyLoad.
        if (!isOne || getUserVisibleHint()) {
            loadData();
            isOne = true;
        }
        return view;
    }

    /**
     * Reads the account keys, finds the views and attaches the tap, search, clear, refresh and
     * load-more listeners. Any exception is printed and the view is still returned. If a view id
     * is not found, the first call on the null view throws, and every listener after that point
     * stays unset.
     */
    @SuppressLint("ResourceAsColor")
    private View InitView(View view) {
        try {
            // With a page size of 20, a reply of 20 or more rows calls onLoadComplete(false) in
            // the handler, and a shorter reply calls onLoadComplete(true).
            this.pageSize = "20";
            this.splitValue = "";
            userGuid = SpUtils.getString(getActivity().getApplicationContext(), "cutoveradGuid", "");
            dbName = SpUtils.getString(getActivity().getApplicationContext(), "cutoverexchangeId", "");
            // The first request starts a fresh page. Only the load-more listener and the footer
            // text click switch this to "0".
            this.newOrOld = "1";
            pullRefreshList = (RefreshLayoutListView) view.findViewById(R.id.listView);
            swip = (SwipeRefreshLayout) view.findViewById(R.id.swip_index);
            // onItemClick and onItemLongClick are field initializers. They are built when the
            // fragment object is constructed, before onCreateView calls InitView, so both are set
            // here.
            pullRefreshList.setOnItemClickListener(onItemClick);// 列表单击
            pullRefreshList.setOnItemLongClickListener(onItemLongClick);
            swip.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                    R.color.swiperefresh_color3, R.color.swiperefresh_color4);
            editSreach = (EditText) view.findViewById(R.id.et_search);
            editSreach.setText("");
            imgClearSreach = (ImageButton) view.findViewById(R.id.cancel_search);
            imgClearSreach.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing shows the dialog, resets paging, empties the box and refetches the
                    // plain first page. It posts what 1, so the reply replaces the rows instead of
                    // being appended to them.
                    progressDialog = CustomProgressDialog.createDialog(getActivity());
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    newOrOld = "1";
                    splitValue = "";
                    editSreach.setText("");
                    // sign and typeCode keep the values the last loadData or UpDataList left. If
                    // neither has run yet, sign is still null here.
                    WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                            typeCode, new WebService.Callback() {

                                @Override
                                public void handle(String result) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = result;
                                    handler.sendMessage(message);
                                }
                            });
                }
            });
            editSreach.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reacts to the IME send action or to a hardware Enter key. For a key event
                    // only ACTION_UP starts a search. Returning true consumes both the down and
                    // the up event, so Enter never reaches the field as text.
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        final String key = editSreach.getText().toString().trim();
                        // the send action may arrive without a key event
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            // A blank query does nothing. No dialog is shown on this path, so
                            // there is nothing to dismiss.
                            if (key.equals("") || key.trim().equals("")) {

                            } else {
                                progressDialog = CustomProgressDialog.createDialog(getActivity());
                                progressDialog.setMessage("正在加载中,请稍后...");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                newOrOld = "1";
                                splitValue = "";
                                // The search sends its own page size of 20 and no typeCode. Its
                                // reply goes to what 1, so results replace the current rows, and
                                // the paging fields are reset first so a later load-more starts
                                // from the first search page.
                                WebServiceNetworkAccess.GetSearchToDealList(key, "20", splitValue, userGuid, sign,
                                        dbName, newOrOld, new WebService.Callback() {

                                            @Override
                                            public void handle(String result) {
                                                Message message = new Message();
                                                message.what = 1;
                                                message.obj = result;
                                                handler.sendMessage(message);
                                            }
                                        });
                            }
                        }
                        return true;
                    }
                    return false;
                }

            });
            swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh resets paging and repeats whichever query the box implies. The box
                    // text is not trimmed, so a box holding only spaces runs a search. Both
                    // branches post what 1, which also stops the spinner with
                    // setRefreshing(false).
                    newOrOld = "1";
                    splitValue = "";
                    String key = editSreach.getText().toString();
                    if ("".equals(key)) {
                        WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                                typeCode, new WebService.Callback() {

                                    @Override
                                    public void handle(String result) {
                                        Message message = new Message();
                                        message.what = 1;
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                });
                    } else {
                        WebServiceNetworkAccess.GetSearchToDealList(key, "20", splitValue, userGuid, sign,
                                dbName, newOrOld, new WebService.Callback() {

                            @Override
                            public void handle(String result) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }
            });

            pullRefreshList.setLoadMoreListen(new RefreshLayoutListView.OnLoadMore() {
                @Override
                public void loadMore() {
                    // Load-more asks for the page keyed by the last shown row. Example: with 20
                    // rows whose last send date is D, the request sends newOrOld "0" and
                    // splitValue D, and what 0 appends the reply to those 20 rows.
                    newOrOld = "0";
                    splitValue = listData.get(listData.size() - 1).getSenddate();
                    // The box text decides between the plain list and search paging, so load-more
                    // continues the same query that produced the rows on screen.
                    String key = editSreach.getText().toString();
                    if ("".equals(key)) {
                        WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                                typeCode, new WebService.Callback() {

                                    @Override
                                    public void handle(String result) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                });
                    } else {
                        WebServiceNetworkAccess.GetSearchToDealList(key, "20", splitValue, userGuid, sign, dbName, newOrOld,
                                new WebService.Callback() {
                                    @Override
                                    public void handle(String result) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            });
            // Clicking the list footer text sends the same request as loadMore. The what 0 branch
            // calls onLoadCompleteClick(false) after a page with rows and
            // onLoadCompleteClick(true) after an anyType reply.
            pullRefreshList.SetTextOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    newOrOld = "0";
                    splitValue = listData.get(listData.size() - 1).getSenddate();
                    String key = editSreach.getText().toString();
                    if ("".equals(key)) {
                        WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                                typeCode, new WebService.Callback() {

                                    @Override
                                    public void handle(String result) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                });
                    } else {
                        WebServiceNetworkAccess.GetSearchToDealList(key, "20", splitValue, userGuid, sign, dbName, newOrOld,
                                new WebService.Callback() {

                                    @Override
                                    public void handle(String result) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Resets paging, replaces listData, drops the adapter and clears the search box, then requests
     * the first page of the list chosen by mListType. The what 1 reply builds the new adapter. Any
     * exception, including one thrown because InitView has not run, is printed, and then no
     * request is sent.
     */
    @Override
    public void loadData() {
        try {
            // A dialog that is already showing is reused, so a call made while another request is
            // loading does not open a second dialog.
            if (progressDialog == null || (!progressDialog.isShowing())) {
                progressDialog = CustomProgressDialog.createDialog(getActivity());
                progressDialog.setMessage("正在加载中,请稍后...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            newOrOld = "1";
            splitValue = "";
            // A new list plus a null adapter make the what 1 reply build a fresh DBJAdapter over
            // this list instead of handing it to the old adapter.
            listData = new ArrayList<DBJ>();
            adapter = null;
            // Clearing the box makes later refresh and load-more take the plain list path instead
            // of search.
            editSreach.setText("");
            if (mListType == 0) {
                sign = "0";
                WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                        typeCode, new WebService.Callback() {

                            @Override
                            public void handle(String result) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        });
            } else if (mListType == 1) {
                sign = "1";
                WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                        typeCode, new WebService.Callback() {

                            @Override
                            public void handle(String result) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks an unread row as read, on the server and in its cell, then fetches the row's detail.
     * Rows with isout "0" go through GetTodealMutiInfoByGUID straight to what 10. Other rows go
     * through GetSignUrl to what 12, which fetches flow info from the returned URL and also ends
     * in what 10.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            try {
                // tapped is a final copy for the callbacks. onclickDbj can be replaced by a later
                // tap before this tap's reply arrives, and the reply still has to carry this row.
                final DBJ tapped = onclickDbj = (DBJ) adapter.getItem(pos);
                if (NetworkUtils.isConnected(getActivity())) {
                    // Only rows with isnew "1" are changed. The reply of UpdateIsNew is ignored,
                    // and the row is set to "0" locally at once without waiting for the server.
                    if ("1".equals(onclickDbj.getIsnew())) {
                        WebServiceNetworkAccess.UpdateIsNew(onclickDbj.getGuid(),
                                SpUtils.getString(getActivity().getApplicationContext(), "cutoverexchangeId", ""),
                                new WebService.Callback() {

                                    @Override
                                    public void handle(String result) {
                                    }
                                });
                        onclickDbj.setIsnew("0");
                        // view is the tapped cell, so these lookups find and recolour that cell
                        // only.
                        dbj_Title = (TextView) view.findViewById(R.id.dbjtitle);
                        dbj_Content = (TextView) view.findViewById(R.id.dbjdepartment);
                        dbj_Time = (TextView) view.findViewById(R.id.dbjtimeout);
                        dbj_Title.setTextColor(Color.BLACK);
                        dbj_Content.setTextColor(Color.BLACK);
                        dbj_Time.setTextColor(Color.GRAY);
                    }
                } else {
                    // Offline only shows a toast. The detail request below still runs, and its
                    // reply ends in the failure toast of what 10 or what 12.
                    Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                }
                // getIsout must not be null here, or the exception is caught and printed before
                // any dialog appears. "0" is handled inside the system, and any other value is
                // sent to GetSignUrl together with the service URL.
                if (onclickDbj.getIsout().equals("0")) {
                    progressDialog = CustomProgressDialog.createDialog(getActivity());
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.setCancelable(true);
                    // The back key still closes the dialog, since it is cancelable, but a touch
                    // outside it does not.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    WebServiceNetworkAccess.GetTodealMutiInfoByGUID(onclickDbj.getGuid(),
                            SpUtils.getString(getActivity(), "cutoverexchangeId", ""), "android", "", new WebService.Callback() {

                                @Override
                                public void handle(String result) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", result);
                                    // outurl is empty for in-system items, and what 10 passes it
                                    // on unchanged.
                                    bundle.putString("outurl", "");
                                    bundle.putSerializable("dbj", tapped);
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    msg.what = 10;
                                    handler.sendMessage(msg);
                                }
                            });
                } else {
                    progressDialog = CustomProgressDialog.createDialog(getActivity());
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    WebServiceNetworkAccess.GetSignUrl(onclickDbj.getGuid(), Constants.WEB_SERVICE_URL, onclickDbj.getIsout(), new WebService.Callback() {

                        @Override
                        public void handle(String result) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dbj", tapped);
                            // isnew is bundled, but case 12 reads only result and dbj.
                            bundle.putString("isnew", onclickDbj.getIsnew());
                            bundle.putString("result", result);
                            Message msg = new Message();
                            msg.what = 12;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Picks the menu from sign and the row. Under sign "0", istop "1" offers cancel-urgent and
     * istop of any other value offers urgent, both with finish and delete, and "转督查" is added for
     * type "290". Under any other sign only delete is offered. Example: sign "0", istop "1", type
     * "290" shows menuCancelUrgent290.
     */
    private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                String[] menuUrgent = new String[]{"急要件", "办结", "删除"};
                String[] menuCancelUrgent = new String[]{"取消要件", "办结", "删除"};
                String[] menuDelete = new String[]{"删除"};
                String[] menuUrgent290 = new String[]{"急要件", "办结", "删除", "转督查"};
                String[] menuCancelUrgent290 = new String[]{"取消要件", "办结", "删除", "转督查"};
                DBJ obj = (DBJ) adapter.getItem(position);

                // Without braces, each else pairs with the nearest if. The type test nests under
                // istop "1", and the outer else on the type test handles every other istop.
                if ("0".equals(sign)) {
                    if (obj.getIstop().equals("1"))
                        if ("290".equals(obj.getType()))
                            MenuKeyDown(menuCancelUrgent290, position, view);
                        else
                            MenuKeyDown(menuCancelUrgent, position, view);
                    else if ("290".equals(obj.getType()))
                        MenuKeyDown(menuUrgent290, position, view);
                    else
                        MenuKeyDown(menuUrgent, position, view);

                } else {
                    MenuKeyDown(menuDelete, position, view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returning true consumes the long press, so the normal item tap does not fire after
            // it.
            return true;
        }
    };

    /**
     * Shows the given labels and runs the action of the tapped label. Each server action sends an
     * XML note with the stored user id, display name, device name and row title. A reply of "1"
     * edits listData at position and posts what 2, any other non-empty reply posts what 3, and a
     * null, empty or anyType reply posts nothing.
     */
    private void MenuKeyDown(final String[] menuItems, final int position, View view) {
        try {
            // dbj is read now, but the success callbacks index listData by position again when the
            // reply arrives. Rows must not shift between the long press and the reply, or a
            // different row is removed or changed.
            final DBJ dbj = (DBJ) adapter.getItem(position);
            Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("请选择操作").setIcon(R.drawable.i03_2) // 设置标题图片
                    .setItems(menuItems, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            // The test compares references. It matches because menuItems holds the
                            // same string literals used here, and Java interns equal literals into
                            // one object.
                            if (menuItems[which] == "删除") {
                                if (NetworkUtils.isConnected(getActivity())) {
                                    String XMLString = "<root>";
                                    XMLString += "<userguid>" + SpUtils.getString(getActivity().getApplicationContext(),
                                            "cutoveradGuid", "") + "</userguid>";
                                    XMLString += "<username>" + SpUtils.getString(getActivity().getApplicationContext(),
                                            "cutoverdisplayName", "") + "</username>";
                                    XMLString += "<devicename>" + Constants.mobileName + "</devicename>";
                                    XMLString += "<title>" + dbj.getTitle() + "</title>";
                                    XMLString += "</root>";
                                    WebServiceNetworkAccess.DeleteToDealByGuid(dbj.getGuid(), dbName, XMLString,
                                            new WebService.Callback() {

                                                @Override
                                                public void handle(String result) {
                                                    if (result != null && !result.equals("") && !result.equals("anyType")) {
                                                        if ("1".equals(result)) {
                                                            // The row is removed here in the callback and the
                                                            // adapter gets the list. The toast and
                                                            // notifyDataSetChanged follow when the handler runs
                                                            // what 2.
                                                            listData.remove(position);
                                                            adapter.UpData(listData);
                                                            Message message = new Message();
                                                            message.what = 2;
                                                            message.obj = "删除成功";
                                                            handler.sendMessage(message);
                                                        } else {
                                                            Message message = new Message();
                                                            message.what = 3;
                                                            message.obj = "删除失败";
                                                            handler.sendMessage(message);
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                                }
                            } else if (menuItems[which] == "办结") {
                                if (NetworkUtils.isConnected(getActivity().getApplicationContext())) {
                                    String XMLString = "<root>";
                                    XMLString += "<userguid>" + SpUtils.getString(getActivity().getApplicationContext(),
                                            "cutoveradGuid", "") + "</userguid>";
                                    XMLString += "<username>" + SpUtils.getString(getActivity().getApplicationContext(),
                                            "cutoverdisplayName", "") + "</username>";
                                    XMLString += "<devicename>" + Constants.mobileName + "</devicename>";
                                    XMLString += "<title>" + dbj.getTitle() + "</title>";
                                    XMLString += "</root>";
                                    // A finish takes the same path as delete. On "1" the row
                                    // leaves the list locally, and nothing is refetched.
                                    WebServiceNetworkAccess.UpdateFinishDealList(dbj.getGuid(), dbName, XMLString,
                                            new WebService.Callback() {

                                                @Override
                                                public void handle(String result) {
                                                    if (result != null && !result.equals("") && !result.equals("anyType")) {
                                                        if ("1".equals(result)) {
                                                            listData.remove(position);
                                                            adapter.UpData(listData);
                                                            Message message = new Message();
                                                            message.what = 2;
                                                            message.obj = "办结成功";
                                                            handler.sendMessage(message);
                                                        } else {
                                                            Message message = new Message();
                                                            message.what = 3;
                                                            message.obj = "办结失败";
                                                            handler.sendMessage(message);
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                                }
                            } else if (menuItems[which] == "急要件" || menuItems[which] == "取消要件") {
                                if (NetworkUtils.isConnected(getActivity().getApplicationContext())) {
                                    String XMLString = "<root>";
                                    XMLString += "<userguid>" + SpUtils.getString(getActivity().getApplicationContext(),
                                            "cutoveradGuid", "") + "</userguid>";
                                    XMLString += "<username>" + SpUtils.getString(getActivity().getApplicationContext(),
                                            "cutoverdisplayName", "") + "</username>";
                                    XMLString += "<devicename>" + Constants.mobileName + "</devicename>";
                                    XMLString += "<title>" + dbj.getTitle() + "</title>";
                                    XMLString += "</root>";
                                    // Sends the row's current istop value, not the value wanted.
                                    // The local flag is changed only after a reply of "1".
                                    WebServiceNetworkAccess.UpdateIsTop(dbj.getGuid(), dbj.getIstop(), XMLString,
                                            new WebService.Callback() {

                                                @Override
                                                public void handle(String result) {
                                                    if (result != null && !result.equals("") && !result.equals("anyType")) {
                                                        if ("1".equals(result)) {
                                                            // On success the local flag follows the tapped
                                                            // label: "急要件" sets istop to "1" and "取消要件" sets it
                                                            // to "0". The next long press therefore offers the
                                                            // other label.
                                                            if (menuItems[which] == "急要件")
                                                                listData.get(position).setIstop("1");
                                                            else
                                                                listData.get(position).setIstop("0");
                                                            adapter.UpData(listData);
                                                            Message message = new Message();
                                                            message.what = 2;
                                                            // The toast text is the label plus a success or
                                                            // failure suffix, for example "急要件" plus "成功".
                                                            message.obj = menuItems[which] + "成功";
                                                            handler.sendMessage(message);
                                                        } else {
                                                            Message message = new Message();
                                                            message.what = 3;
                                                            message.obj = menuItems[which] + "失败";
                                                            handler.sendMessage(message);
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                                }
                            } else if (menuItems[which] == "转督查") {
                                // 选人窗口的结果回到 onActivityResult，按 position 走 what 8
                                Intent intent = new Intent(getActivity(), NotePaperToSuperviseActivity.class);
                                intent.putExtra("baseguid", dbj.getFileguid());
                                intent.putExtra("title", dbj.getTitle());
                                // The list position doubles as the request code, and
                                // onActivityResult reads it back. The support library accepts only
                                // request codes in the lower 16 bits, so larger positions throw,
                                // and the catch below only prints the exception.
                                startActivityForResult(intent, position);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    }).create();
            // A touch outside closes the menu with no action, the same as the cancel button.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK with non-null data goes on to what 8. That branch shows the result and then
     * finishes the row at requestCode through RemoveEmailToDeail. startActivityForResult is called
     * here only from the "转督查" action, so every result is read as that row's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {// 转督查结果，requestCode 为列表位置
            // getData creates the message's Bundle the first time it is called, so the two puts
            // land in the message that is sent.
            Message msg = handler.obtainMessage(8);
            msg.getData().putString("result", data.getStringExtra("result"));
            msg.getData().putInt("position", requestCode);
            handler.sendMessage(msg);
        }
    }

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * fragment. Every callback and the download thread post here. Each branch reads shared fields
     * such as listData, adapter, progressDialog and onclickDbj, and any exception in a branch is
     * printed and that message dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Append branch for load-more and footer clicks. A reply with rows is parsed
                    // and appended. Example: 20 rows call onLoadComplete(false), and 7 rows call
                    // onLoadComplete(true).
                    case 0:
                        // Rows are expected when obj is non-null and is not "anyType", empty or
                        // "<root />". An empty string or "<root />" takes the next branch, and
                        // null or "anyType" takes the last one.
                        if (msg.obj != null && msg.obj.toString() != null && !msg.obj.equals("anyType")
                                && !msg.obj.toString().equals("") && !msg.obj.toString().equals("<root />")) {
                            // ParseEmialXMl prints parse errors and still returns its list, so
                            // malformed XML can reach this point with zero rows and end loading
                            // through onLoadComplete(true).
                            List<DBJ> list = ParseEmialXMl(msg.obj.toString());
                            int pageSize = Integer.valueOf("20");
                            if (list.size() >= pageSize)
                            {
                                pullRefreshList.onLoadComplete(false);
                            } else {
                                pullRefreshList.onLoadComplete(true);
                            }
                            pullRefreshList.onLoadCompleteClick(false);
                            listData.addAll(list);
                            if (adapter == null) {
                                adapter = new DBJAdapter(getActivity(), listData);
                                pullRefreshList.setAdapter(adapter);// 数据源
                            } else {
                                adapter.UpData(listData);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (msg.obj != null && msg.obj.toString() != null
                                && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // An empty reply to a first-page request (splitValue empty and
                            // newOrOld "1") clears the rows and binds a new adapter, so stale rows
                            // do not stay on screen. An empty later page only ends loading.
                            if (splitValue.equals("") && newOrOld.equals("1")) {
                                pullRefreshList.onLoadComplete(true);
                                listData.clear();
                                adapter = new DBJAdapter(getActivity(), listData);
                                pullRefreshList.setAdapter(adapter);// 数据源
                            } else
                                pullRefreshList.onLoadComplete(true);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // For null or "anyType" loading always ends, and "anyType" also calls
                            // onLoadCompleteClick(true). The abnormal-result string is shown in
                            // both cases.
                            if ("anyType".equals(msg.obj)) {
                                pullRefreshList.onLoadComplete(true);
                                pullRefreshList.onLoadCompleteClick(true);
                            } else
                                pullRefreshList.onLoadComplete(true);
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.abnormal),
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // First-page branch for loadData, refresh, search, clear and UpDataList. It
                    // stops the refresh spinner, replaces the rows, and reuses the adapter or
                    // builds one.
                    case 1:
                        swip.setRefreshing(false);
                        if (msg.obj != null && msg.obj.toString() != null && !msg.obj.equals("anyType")
                                && !msg.obj.toString().equals("") && !msg.obj.toString().equals("<root />")) {
                            List<DBJ> list = ParseEmialXMl(msg.obj.toString());
                            // listData is cleared before the page is added, so the reply replaces
                            // the rows instead of extending them. When UpDataList has put a new
                            // list in listData, the existing adapter receives it through UpData.
                            listData.clear();
                            int pageSize = Integer.valueOf("20");
                            if (list.size() >= pageSize)
                            {
                                pullRefreshList.onLoadComplete(false);
                            } else {
                                pullRefreshList.onLoadComplete(true);
                            }
                            pullRefreshList.onLoadCompleteClick(false);
                            listData.addAll(list);
                            if (adapter == null) {
                                adapter = new DBJAdapter(getActivity(), listData);
                                pullRefreshList.setAdapter(adapter);// 数据源
                            } else {
                                adapter.UpData(listData);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (msg.obj != null && msg.obj.toString() != null
                                && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))) {
                            // An empty first page still leaves an adapter bound over the cleared
                            // list, so the view shows no rows instead of old ones.
                            pullRefreshList.onLoadComplete(true);
                            listData.clear();
                            if (adapter == null) {
                                adapter = new DBJAdapter(getActivity(), listData);
                                pullRefreshList.setAdapter(adapter);// 数据源
                            } else {
                                adapter.UpData(listData);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A null or anyType reply leaves listData and the adapter as they were
                            // and only ends loading with a toast.
                            pullRefreshList.onLoadComplete(true);
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.abnormal),
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;
                    case 2:
                        // Row data was already changed in the action callback. This only redraws
                        // the list and shows the text in obj. The dialog is not touched, since
                        // these actions never open one.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity().getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // Failure branch for menu actions and for the PDF download. It closes a
                        // showing dialog and shows the text carried in obj.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity().getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // obj must be a String. "0" or "1" reloads that list through UpDataList,
                        // any other value sends nothing, and a null obj throws and is printed.
                        UpDataList((String) msg.obj);
                        break;
                    // Like what 0, except that an empty later page shows a no-more-data toast, an
                    // empty first page only ends loading and keeps the rows, and anyType does not
                    // call onLoadCompleteClick.
                    case 5:
                        if (msg.obj != null && msg.obj.toString() != null && !msg.obj.equals("anyType")
                                && !msg.obj.toString().equals("") && !msg.obj.toString().equals("<root />")) {
                            List<DBJ> list = ParseEmialXMl(msg.obj.toString());
                            int pageSize = Integer.valueOf("20");
                            if (list.size() >= pageSize)
                            {
                                pullRefreshList.onLoadComplete(false);
                            } else {
                                pullRefreshList.onLoadComplete(true);
                            }
                            pullRefreshList.onLoadCompleteClick(false);
                            listData.addAll(list);
                            if (adapter == null) {
                                adapter = new DBJAdapter(getActivity(), listData);
                                pullRefreshList.setAdapter(adapter);// 数据源
                            } else {
                                adapter.UpData(listData);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (msg.obj != null && msg.obj.toString() != null
                                && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (splitValue.equals("")) {
                                pullRefreshList.onLoadComplete(true);
                            } else {
                                pullRefreshList.onLoadComplete(true);
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多的数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if ("anyType".equals(msg.obj)) {
                                pullRefreshList.onLoadComplete(true);
                            } else
                                pullRefreshList.onLoadComplete(true);
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.abnormal),
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;
                    case 6:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // obj is the URL of the outside system. A non-empty URL opens
                        // OutDBJProcessActivity with onclickDbj and sign, "anyType" asks the user
                        // to retry, and null or empty says the item is not supported on mobile.
                        String outsysurl = (String) msg.obj;
                        if (outsysurl != null && !outsysurl.equals("anyType") && !outsysurl.equals("")) {
                            Intent intent = new Intent();
                            intent.putExtra("dbj", onclickDbj);
                            intent.putExtra("outsysurl", outsysurl);
                            intent.putExtra("sign", sign);
                            intent.setClass(getActivity().getApplicationContext(), OutDBJProcessActivity.class);
                            startActivity(intent);
                        } else if (outsysurl != null && outsysurl.equals("anyType")) {
                            Toast.makeText(getActivity(), "获取外系统流程件信息失败，请重新获取", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "该信息暂不支持移动办公", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 7:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Shows the forwarding result, then finishes the row at position whatever
                        // the result was. RemoveEmailToDeail's reply then arrives as what 9.
                        String result = msg.getData().getString("result");
                        if (result != null && !result.equals("") && !result.equals("anyType")) {
                            if (result.equals("0")) {
                                Toast.makeText(getActivity(), "转收文失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "转收文成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络异常，转收文失败", Toast.LENGTH_SHORT).show();
                        }
                        RemoveEmailToDeail(msg.getData().getInt("position"));
                        break;
                    case 8:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Result of the "转督查" screen passed on from onActivityResult. Any reply
                        // other than "0" counts as success, and the row at position is finished
                        // afterwards in every case.
                        String superviseResult = msg.getData().getString("result");
                        if (superviseResult != null && !superviseResult.equals("") && !superviseResult.equals("anyType")) {
                            if (superviseResult.equals("0")) {
                                Toast.makeText(getActivity().getApplicationContext(), "转督查失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "转督查成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "转督查失败", Toast.LENGTH_SHORT).show();
                        }
                        RemoveEmailToDeail(msg.getData().getInt("position"));
                        break;
                    case 9:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Reply of UpdateFinishDealList from RemoveEmailToDeail. On "1" the list
                        // is refetched instead of the row being removed locally. UpDataList("0")
                        // also sets sign to "0" before it fetches.
                        String finishResult = (String) msg.obj;
                        if (finishResult != null && !finishResult.equals("") && !finishResult.equals("anyType")) {
                            if (finishResult.equals("1")) {
                                UpDataList("0");
                            } else {
                                Toast.makeText(getActivity(), "转收文成功，列表刷新失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络异常,转收文失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 10:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Bundle bundle = msg.getData();
                        // dbj is the item whose detail this is, even when another one was tapped
                        // since; the code below uses it as onclickDbj.
                        onclickDbj = (DBJ) bundle.getSerializable("dbj");
                        // result holds the detail XML. outurl is empty on the in-system path and
                        // holds the outside-system URL when the reply came through GetEmailInfo.
                        final String detailXml = bundle.getString("result");
                        final String outurl = bundle.getString("outurl");
                        // A null, empty or "anyType" detail reply opens nothing and only shows a
                        // failure toast.
                        if (detailXml != null && !detailXml.equals("") && !detailXml.equals("anyType")) {
                            // With a non-empty registercode and the first parsed item flagged
                            // isqianpi "1", the PDF is downloaded and opened instead of the detail
                            // screen. A reply that parses to no item opens the detail screen.
                            if (!TextUtils.isEmpty(SpUtils.getString(getActivity(), "registercode", ""))) {
                                List<A_DBJ> list = ResolveXML.parse_A_DBJ(detailXml);
                                // Only the first parsed item decides. isqianpi must be exactly
                                // "1", and a null isqianpi opens the detail screen.
                                if (!list.isEmpty() && list.get(0).getIsqianpi() != null && list.get(0).getIsqianpi().equals("1")) {
                                    DownLoadQianpiFile(list.get(0), outurl);
                                } else {
                                    Intent intent = new Intent();
                                    // dbj_weidu carries isnew of the bundled row. The tap handler
                                    // has already set it to "0" for an unread row whenever the
                                    // network was connected.
                                    intent.putExtra("dbj", onclickDbj);
                                    intent.putExtra("dbj_weidu", onclickDbj.getIsnew());
                                    intent.putExtra("sign", sign);
                                    intent.putExtra("outsysurl", outurl);
                                    intent.putExtra("xml", detailXml);// 收文详细xml
                                    intent.setClass(getActivity().getApplicationContext(), DBJDetailActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("dbj", onclickDbj);
                                intent.putExtra("dbj_weidu", onclickDbj.getIsnew());
                                intent.putExtra("sign", sign);
                                intent.putExtra("outsysurl", outurl);
                                intent.putExtra("xml", detailXml);
                                intent.setClass(getActivity().getApplicationContext(), DBJDetailActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 11:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Bundle pdfBundle = msg.getData();
                        // Posted only by the download thread, with the saved PDF path, its file
                        // name, outurl and the lists and DBJInfo built there. The activity
                        // receives them together with the current sign.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), OpenDJPdfActivity.class);
                        intent.putExtra("filePath", pdfBundle.getString("pdfPath"));
                        intent.putExtra("pdfName", pdfBundle.getString("pdfName"));
                        intent.putExtra("outurl", pdfBundle.getString("outurl"));
                        intent.putExtra("flowopinion", pdfBundle.getSerializable("flowopinion"));
                        intent.putExtra("attachment", pdfBundle.getSerializable("attachment"));
                        intent.putExtra("sign", sign);
                        intent.putExtra("dbinfo", pdfBundle.getSerializable("dbinfo"));
                        startActivity(intent);
                        break;
                    case 12:
                        Bundle signBundle = msg.getData();
                        // GetSignUrl reply. Null or "anyType" fails, and an empty string means no
                        // URL is configured. Any other value is passed to GetEmailInfo as the URL,
                        // and the dialog stays up until what 10 dismisses it.
                        String signUrl = signBundle.getString("result");
                        if (signUrl != null && !signUrl.equals("anyType")) {
                            if (signUrl.equals("")) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), "此外系统件未配置相关地址", Toast.LENGTH_LONG).show();
                            } else {
                                GetEmailInfo((DBJ) signBundle.getSerializable("dbj"), signUrl);
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "获取外系统地址失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Handler's default handleMessage does nothing, so this call does not change what any
            // branch above did.
            super.handleMessage(msg);
        }

    };

    /**
     * Runs a SAX parse of result, with an EmailListParser filling a new list. A null result throws
     * NullPointerException to the caller, while parse errors are only printed and the list is
     * returned anyway.
     */
    public List<DBJ> ParseEmialXMl(String result) throws Exception {
        if (result == null) {
            throw new NullPointerException();
        }
        ArrayList<DBJ> listDBJ = new ArrayList<DBJ>();
        EmailListParser emailListParser = new EmailListParser(listDBJ);
        try {
            XmlUtils.saxParse(result, emailListParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listDBJ;
    }

    /**
     * Refetches the first page of list "0" or "1" into a new listData, posting what 1. Unlike
     * loadData it does not show a dialog, reset the adapter or clear the search box. Any other
     * value of what sends nothing and leaves listData empty.
     */
    private void UpDataList(String what) throws Exception {
        newOrOld = "1";
        splitValue = "";
        // The adapter stays bound, so the what 1 reply hands it this new list through UpData
        // instead of building a new adapter.
        listData = new ArrayList<DBJ>();
        if (what.equals("0")) {
            sign = "0";
            WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                    typeCode, new WebService.Callback() {

                        @Override
                        public void handle(String result) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    });
        } else if (what.equals("1")) {
            sign = "1";
            WebServiceNetworkAccess.getNewestToDealList(pageSize, splitValue, userGuid, sign, dbName, newOrOld,
                    typeCode, new WebService.Callback() {

                        @Override
                        public void handle(String result) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    });
        }
    }

    /**
     * Finishes the row at position on the server, sending the same XML note as the menu actions.
     * The reply goes to what 9, which refetches the list. position must still be a valid adapter
     * index, or the exception escapes to the caller's catch.
     */
    private void RemoveEmailToDeail(int position) throws Exception {
        DBJ dbj = (DBJ) adapter.getItem(position);
        String XMLString = "<root>";
        XMLString += "<userguid>" + SpUtils.getString(getActivity(), "cutoveradGuid", "") + "</userguid>";
        XMLString += "<username>" + SpUtils.getString(getActivity(), "cutoverdisplayName", "") + "</username>";
        XMLString += "<devicename>" + Constants.mobileName + "</devicename>";
        XMLString += "<title>" + dbj.getTitle() + "</title>";
        XMLString += "</root>";
        WebServiceNetworkAccess.UpdateFinishDealList(dbj.getGuid(), SpUtils.getString(getActivity(), "cutoverexchangeId", ""),
                XMLString, new WebService.Callback() {

                    @Override
                    public void handle(String result) {
                        Message message = new Message();
                        message.what = 9;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Second step for rows outside the system. It fetches the flow info from outsysurl and posts
     * it as what 10 with outurl set to that URL, so the detail or PDF screen gets it.
     */
    private void GetEmailInfo(final DBJ dbj, final String outsysurl) {
        String displayname = SpUtils.getString(getActivity(), "cutoverdisplayName", "");
        String aduserguid = SpUtils.getString(getActivity(), "cutoveradGuid", "");
        WebServiceNetworkAccess.GetFlowFileInfo(dbj.getFileguid(), dbj.getType(), displayname, aduserguid, outsysurl, new WebService.Callback() {

            @Override
            public void handle(String result) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("dbj", dbj);
                // isnew is read from onclickDbj when the reply arrives, while dbj is the row
                // captured for this request. If another row was tapped in between, the two can
                // differ.
                bundle.putString("isnew", onclickDbj.getIsnew());
                bundle.putString("result", result);
                bundle.putString("outurl", outsysurl);
                Message msg = new Message();
                msg.what = 10;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Needs mounted external storage. Otherwise it only shows a toast and the dialog from the
     * earlier steps stays as it is. The download runs on a new thread that posts what 11 with the
     * file and parsed data, or what 3 on failure.
     */
    private void DownLoadQianpiFile(final A_DBJ DBdata, final String outurl) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (progressDialog == null || (!progressDialog.isShowing())) {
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
                        // The folder is named by qianpiguid. Example: qianpiguid G gives the
                        // external storage root followed by /jhoaMobile/temp/G/.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jhoaMobile/temp/"
                                + DBdata.getQianpiguid() + "/";
                        String pdfPath = SysExitUtil.DownLoadingPdf(DBdata.getQianpiurl(), path, false);
                        // An empty path from DownLoadingPdf is treated as a failed download.
                        if (pdfPath.equals("")) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = "文件下载失败";
                            handler.sendMessage(msg);
                        } else {
                            // The fields come from two places. guid, title, istop and send person
                            // are taken from onclickDbj when the thread runs, and every other
                            // field comes from the parsed detail item.
                            DBJInfo dbinfo = new DBJInfo();
                            dbinfo.setGuid(onclickDbj.getGuid());
                            dbinfo.setTitle(onclickDbj.getTitle());
                            dbinfo.setIstop(onclickDbj.getIstop());
                            dbinfo.setReceivePerson(DBdata.getReceivePerson());
                            dbinfo.setSendPerson(onclickDbj.getSendperson());
                            dbinfo.setReceivepersonguid(DBdata.getReceivepersonguid());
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
                            bundle.putString("pdfName", new File(pdfPath).getName());
                            bundle.putSerializable("dbinfo", dbinfo);
                            // The casts require both lists to be Serializable. A failed cast or a
                            // null opinion or attachment holder lands in the catch and is reported
                            // as a failed download.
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
                        // Any exception on this thread, including one thrown by the download call,
                        // is reported through what 3, which closes the dialog and shows the
                        // message.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is shared, so destroying any one instance clears it, even while other instances
        // are still alive.
        isOne = false;
    }

}
