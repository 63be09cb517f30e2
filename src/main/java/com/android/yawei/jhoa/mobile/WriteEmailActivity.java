/*
 * Runs the screen that composes a mail: a new one, a reopened draft, a mail reopened with chosen
 * recipients, or a forwarded item whose body is locked. onCreate reads intent extras and the
 * shared MyApplication state, and initData fills the title, body, recipient grid and attachment
 * list. Save or send first uploads any attachments through FileUtils, then a background thread
 * builds the mail XML in parpareData and calls the web service. Every result comes back as a
 * numbered message to the main-thread handler, which chains the next step, shows toasts and closes
 * the screen. Recipients and attachments live in the application object, so onRestart re-reads
 * them after the pickers and onDestroy clears them.
 */
package com.android.yawei.jhoa.mobile;
import com.android.fenlerix.jhoa.mobile.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.Interface.UploadBigFileCallback;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.InboxDetail;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.detail.ViewFileActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.ui.MyGridView;
import com.android.yawei.jhoa.ui.MyListView;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 写信
 */
public class WriteEmailActivity extends BaseActivity implements View.OnClickListener, UploadBigFileCallback {

    /**
     * Header buttons: back closes the screen, save stores a draft (flag 0) and send sends the mail
     * (flag 1), all through onClick.
     */
    private LinearLayout linBack;
    private LinearLayout linSave;
    private LinearLayout linSend;

    /**
     * listview_attachment shows the application's attachment list through AttachmentAdapter, and
     * gridview shows userList through GridviewAdapter.
     */
    private MyListView listview_attachment;
    private ImageButton butAddreceiver;
    private MyGridView gridview;

    private EditText editTitle;
    private EditText editContent;
    private LinearLayout linAttach;
    /**
     * Taken from the intent. When true, the screen edits the item held in a_dbj with the body
     * disabled, and parpareData sends strContent instead of the editor text.
     */
    private boolean IsZf = false;
    /**
     * Taken from the intent. When true and IsZf is false, recipients come from the application's
     * selected users and a_dbj may supply the body and attachments.
     */
    private boolean IsSelPerson = false;
    /**
     * Recipients in display order. parpareData joins their name, adGuid, sysflag and exchange ID
     * into four parallel ';' lists, so entry i of each list belongs to the same person.
     */
    private List<User> userList;
    private MyApplication application;

    private GridviewAdapter gridviewAdapter;
    /**
     * Taken from the intent extra and written only into the XML of a brand-new mail; parpareData
     * turns an empty value into "" before use.
     */
    private String strReturnguid = "";
    private String username;
    private String adGuid;
    private String exchangeId;
    /**
     * Mail XML rebuilt by parpareData on each save or send and read by the web service calls that
     * follow it.
     */
    private String postInfo;
    /**
     * Sources for modify mode: detail is a draft taken from the application's inbox detail, and
     * a_dbj is the item taken from its ADBJ detail.
     */
    private InboxDetail detail;
    private A_DBJ a_dbj;
    private String titletip;
    /**
     * Raw HTML body of the loaded item, kept so the IsZf XML can send the original markup rather
     * than the text rendered in the editor.
     */
    private String strContent;
    /**
     * True once an existing item has been loaded. It makes saves and sends call the update service
     * instead of add, and makes attachment deletes go to the server.
     */
    private boolean modifymodel;
    /**
     * Guid returned when a new mail is first saved as a draft. Once it is set, later saves take
     * the update branch and parpareData writes it as the mail Guid.
     */
    private String strCaoGaoGuid;
    private AttachmentAdapter attachAdapter;

    private CustomProgressDialog progressDialog;
    /**
     * Folder guid returned by the attachment upload and written into attachfolder. It stays ""
     * when the mail has no attachments.
     */
    private String fileGuid;
    /**
     * Row index recorded by the delete button; message 8 removes this row once the server confirms
     * the delete.
     */
    private int deletePosition;

    /**
     * Cleared again in onDestroy, so it only refers to a live screen.
     */
    public static WriteEmailActivity activity = null;//声明一个静态的变量，用于初始化的时候赋值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writeemailactivity);
        try {
            // Registers the screen with SysExitUtil; onDestroy removes it again.
            SysExitUtil.AddActivity(this);
            activity = this;//将当前Activity赋值给静态变量
            fileGuid = "";

            application = (MyApplication) getApplication();
            userList = new ArrayList<User>();
            IsZf = this.getIntent().getBooleanExtra("IsZf", false);
            IsSelPerson = this.getIntent().getBooleanExtra("IsSelPerson", false);
            strReturnguid = this.getIntent().getStringExtra("returnguid");
            titletip = this.getIntent().getStringExtra("titletip");
            String strTitletContent = this.getIntent().getStringExtra("titletContent");

            // Sender identity comes from preferences; parpareData and SendAndSaveEmail reload any
            // value that is still empty when a mail is built.
            username = SpUtils.getString(this, "cutoverdisplayName", "");
            adGuid = SpUtils.getString(this, "cutoveradGuid", "");
            exchangeId = SpUtils.getString(this, "cutoverexchangeId", "");

            // The views must be bound before the title or initData can write into them.
            InitView();

            if (strTitletContent != null && !strTitletContent.equals(""))
                editTitle.setText(strTitletContent);

            // Picks the mode. IsSelPerson loads a_dbj and always calls initData, which checks
            // a_dbj for null. The draft branch runs initData only when an inbox detail exists,
            // because initData reads detail without a check. IsZf also locks the body.
            if (!IsZf) {
                if (IsSelPerson) {
                    a_dbj = application.GetADBJDetail();
                    if (a_dbj != null)
                        modifymodel = true;
                    initData();
                } else {
                    if (application.getInboxDetail() != null) {
                        modifymodel = true;
                        detail = application.getInboxDetail();
                        initData();
                    }
                }
            } else {//二次批转
                if (application.GetADBJDetail() != null) {
                    modifymodel = true;
                    editContent.setEnabled(false);
                    a_dbj = application.GetADBJDetail();
                    initData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and click listeners and pre-fills the body from the "content" extra. A later
     * initData run overwrites that body when it loads an item.
     */
    private void InitView() throws Exception {

        linAttach = (LinearLayout) findViewById(R.id.lin_attach);
        linAttach.setOnClickListener(this);
        listview_attachment = (MyListView) findViewById(R.id.listview_attachment);
        butAddreceiver = (ImageButton) findViewById(R.id.ibtn_addreceiver);
        butAddreceiver.setOnClickListener(this);
        gridview = (MyGridView) findViewById(R.id.gridview);

        linBack = (LinearLayout) findViewById(R.id.LinTopBack);
        linBack.setOnClickListener(this);
        linSave = (LinearLayout) findViewById(R.id.lin_save);
        linSave.setOnClickListener(this);

        editTitle = (EditText) findViewById(R.id.et_title);
        editContent = (EditText) findViewById(R.id.et_content);
        if (this.getIntent().getStringExtra("content") != null && !this.getIntent().getStringExtra("content").equals(""))
            editContent.setText(this.getIntent().getStringExtra("content"));
        linSend = (LinearLayout) findViewById(R.id.lin_send);
        linSend.setOnClickListener(this);
    }

    /**
     * Copies the loaded item into the form. For a draft it uses detail and its ';'-separated
     * recipient fields. For IsSelPerson it merges the picked users and optionally a_dbj. For IsZf
     * it uses a_dbj. Each attachment source replaces the application's attachment list.
     */
    private void initData() throws Exception {
        if (!IsZf) {
            if (!IsSelPerson) {//草稿箱
                editTitle.setText(detail.getTitle());
                // Html.fromHtml shows the stored markup as styled text, while strContent keeps the
                // markup itself.
                editContent.setText(Html.fromHtml(detail.getContent()));
                strContent = detail.getContent();
                // The draft's attachments replace whatever the application list held, so
                // AttachmentAdapter shows only this draft's files.
                if (detail.getAttachment() != null && detail.getAttachment().size() != 0) {
                    application.removeAllAttachment();
                    for (Attachment att : detail.getAttachment().getList()) {
                        application.addAttachment(att);
                    }

                    // The first pass creates the adapter and later passes only notify it;
                    // setAdapter then binds it again in both cases.
                    if (attachAdapter == null) {
                        attachAdapter = new AttachmentAdapter();
                    } else {
                        attachAdapter.notifyDataSetChanged();
                    }
                    listview_attachment.setAdapter(attachAdapter);
                }

                //收件人信息
                String strReceivers = detail.getZsorg();
                String strAdguid = detail.getZsorgadguid();
                String strSysflag = detail.getSysflag();
                String strServerFlag = detail.getServerflag();

                // A draft with no recipients leaves userList empty, and saving or sending then
                // stops at the recipient check in onClick.
                if (strReceivers == null || strReceivers.equals("")) {
                    //为空

                } else {
                    // The four fields are parallel lists. For zsorg "A;B" and zsorgadguid "g1;g2",
                    // user 0 is A with adGuid g1 and user 1 is B with adGuid g2, so every list
                    // needs at least as many entries as the receiver list.
                    String[] sReceivers = strReceivers.split(";");
                    String[] sAdguid = strAdguid.split(";");
                    String[] sSysflag = strSysflag.split(";");
                    String[] sServerFlag = strServerFlag.split(";");

                    for (int i = 0; i < sReceivers.length; i++) {
                        User user = new User();
                        user.setDisplayName(sReceivers[i]);
                        user.setAdGuid(sAdguid[i]);
                        // Empty flag fields are skipped because "".split(";") yields a single
                        // empty element, so any index past 0 would fall outside it.
                        if (!strSysflag.equals(""))
                            user.setSysflag(sSysflag[i]);
                        if (!strServerFlag.equals(""))
                            user.setExchangeID(sServerFlag[i]);

                        if (userList == null) {
                            userList = new ArrayList<User>();
                            userList.add(user);
                        } else {
                            userList.add(user);
                        }
                    }

                    // One pass per receiver, but each pass only creates or notifies the same
                    // adapter; the result is one GridviewAdapter bound to userList.
                    for (String s : sReceivers) {
                        if (gridviewAdapter == null) {
                            gridviewAdapter = new GridviewAdapter();
                        } else {
                            gridviewAdapter.notifyDataSetChanged();
                        }
                        gridview.setAdapter(gridviewAdapter);
                    }
                }
            } else {
                // Merges the picked users into userList and skips anyone whose adGuid is already
                // present. With userList [g1] and a selection [g1, g2], only g2 is appended.
                if (userList != null) {
                    List<User> sList = application.getSelectedUsers();
                    for (User u : sList) {
                        int c = 0;
                        for (User u1 : userList) {
                            if (u.getAdGuid().equals(u1.getAdGuid())) {
                                c++;
                            }
                        }
                        if (c == 0) {
                            userList.add(u);
                        }
                    }
                } else {
                    userList = application.getSelectedUsers();
                }

                if (userList != null && userList.size() > 0) {
                    if (gridviewAdapter == null) {
                        gridviewAdapter = new GridviewAdapter();
                    } else {
                        gridviewAdapter.notifyDataSetChanged();
                    }
                    gridview.setAdapter(gridviewAdapter);
                }

                // The body and attachments of a_dbj are used only when onCreate found one;
                // otherwise the form keeps the intent's content.
                if (a_dbj != null) {
                    editContent.setText(Html.fromHtml(a_dbj.getContent()));
                    if (a_dbj.getAttachment() != null && a_dbj.getAttachment().size() != 0) {
                        application.removeAllAttachment();
                        for (Attachment att : a_dbj.getAttachment().getList()) {
                            application.addAttachment(att);
                        }
                        if (attachAdapter == null) {
                            attachAdapter = new AttachmentAdapter();
                        } else {
                            attachAdapter.notifyDataSetChanged();
                        }
                        listview_attachment.setAdapter(attachAdapter);
                    }
                }
            }
        } else {
            //二次批转
            editTitle.setText(a_dbj.getTitle());
            editContent.setText(Html.fromHtml(a_dbj.getContent()));
            // Kept because the IsZf branch of parpareData sends this raw content; the editor is
            // disabled in that mode.
            strContent = a_dbj.getContent();
            if (a_dbj.getAttachment() != null && a_dbj.getAttachment().size() != 0) {
                application.removeAllAttachment();
                for (Attachment att : a_dbj.getAttachment().getList()) {
                    application.addAttachment(att);
                }
                if (attachAdapter == null) {
                    attachAdapter = new AttachmentAdapter();
                } else {
                    attachAdapter.notifyDataSetChanged();
                }
                listview_attachment.setAdapter(attachAdapter);
            }
        }
    }

    /**
     * Entry point for save (flag 0) and send (flag 1). If attachments exist, they are uploaded
     * first and the flag travels as the upload tag, so BigFileUpSucceed can resume the same
     * action. Otherwise the action starts at once.
     */
    private void ComSendData(int flag) throws Exception {
        if (application.getAttachmentList() != null && application.getAttachmentList().size() > 0) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("附件上传中,请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The screen is the UploadBigFileCallback, so the result arrives in BigFileUpSucceed
            // or BigFileUpError.
            FileUtils.UpLoadBigFile(application.getAttachmentList(), String.valueOf(flag), this);
        } else {
            SendOrSaveEmail(String.valueOf(flag));
        }
    }

    @Override
    public void BigFileUpSucceed(String response, String fileguid, String tag) {
        fileGuid = fileguid;
        Message message = new Message();
        message.what = 5;
        message.obj = tag;
        this.handler.sendMessage(message);
    }

    @Override
    public void BigFileUpError(String msg, String tag) {
        Message message = new Message();
        message.what = 12;
        message.obj = "附件上传失败";
        this.handler.sendMessage(message);
    }

    /**
     * Shows a progress dialog and runs SaveToDraftBox ("0") or SendAndSaveEmail ("1") on a new
     * thread, so the network work stays off the main thread. Any other flag does nothing.
     */
    private void SendOrSaveEmail(String flag) {
        if (flag.equals("0")) {//保存草稿
            try {
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage("正在保存中,请稍后...");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            SaveToDraftBox();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flag.equals("1")) {//发送
            try {
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage("正在发送,请稍后...");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            SendAndSaveEmail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes an attachment on the server by its guid, using the exchange ID from preferences.
     * Message 8 removes the row stored in deletePosition, message 7 reports failure, and message 4
     * reports that the device is offline.
     */
    public void DeleteAttachmentByBlobGuid(String bolbguid) {
        if (NetworkUtils.isConnected(WriteEmailActivity.this)) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中,请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            WebServiceNetworkAccess.DeleteAttachmentByBlobGuid(bolbguid, SpUtils.getString(WriteEmailActivity.this, "cutoverexchangeId", ""), new WebService.Callback() {
                public void handle(String response) {
                    // A null, empty or "anyType" response counts as failure; any other text counts
                    // as success.
                    if (response == null || response.equals("") || response.equals("anyType")) {
                        WriteEmailActivity.this.handler.sendEmptyMessage(7);
                    } else {
                        //修改附件列表
                        WriteEmailActivity.this.handler.sendEmptyMessage(8);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Replaces the five XML special characters with entities so the title can sit inside an
     * element; "a<b & c" becomes "a&lt;b &amp; c". Null stays null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps text inside a CDATA section by splitting each "]]>" across two sections. For example,
     * "x]]>y" becomes "x]]]]><![CDATA[>y", which a parser reads back as "x]]>y". Null stays null.
     */
    private static String cdataText(String s) {
        return s == null ? null : s.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Builds postInfo from the form, userList, fileGuid and the sender fields. The chosen variant
     * depends on modifymodel, IsZf, strCaoGaoGuid, detail and a_dbj, and decides whether a Guid is
     * sent and which body is used.
     */
    private void parpareData() throws IOException {
        String strUsers = "";
        String strAdGuids = "";
        String strSysflag = "";
        String strServerFlag = "";
        // Fills any missing sender field from preferences so the XML never contains a null there.
        if (SysExitUtil.isEmpty(strReturnguid)) {
            strReturnguid = "";
        }
        if (SysExitUtil.isEmpty(username)) {
            username = SpUtils.getString(this, "cutoverdisplayName", "");
        }
        if (SysExitUtil.isEmpty(adGuid)) {
            adGuid = SpUtils.getString(this, "cutoveradGuid", "");
        }
        if (SysExitUtil.isEmpty(exchangeId)) {
            exchangeId = SpUtils.getString(this, "cutoverexchangeId", "");
        }

        // Each value gets a trailing ';'. Users A and B give "A;B;" before the trim below and
        // "A;B" after it.
        if (userList != null) {
            for (User u : userList) {
                strUsers = strUsers + u.getDisplayName() + ";";
                strAdGuids = strAdGuids + u.getAdGuid() + ";";
                strSysflag = strSysflag + u.getSysflag() + ";";
                strServerFlag = strServerFlag + u.getExchangeID() + ";";
            }
        }

        // Dropping the last character relies on userList being non-empty, which onClick checks
        // before any save or send; an empty string here would throw.
        strUsers = strUsers.substring(0, strUsers.length() - 1);
        strAdGuids = strAdGuids.substring(0, strAdGuids.length() - 1);
        strSysflag = strSysflag.substring(0, strSysflag.length() - 1);
        strServerFlag = strServerFlag.substring(0, strServerFlag.length() - 1);


        // A new mail that has never been saved gets no Guid and carries returnguid. Every other
        // case sends a Guid so the server updates an existing item.
        if (modifymodel == false && (strCaoGaoGuid == null || strCaoGaoGuid.equals(""))) {//写信(写新信)
            postInfo = "<Mail><dispatchPerson>" + username + "</dispatchPerson><dispatchPersonGuid>" + adGuid + "</dispatchPersonGuid><Title>" + escapeXml(editTitle.getText().toString()) + "</Title><Content><![CDATA[" + cdataText(editContent.getText().toString()) + "]]></Content><zsOrg>" + strUsers + "</zsOrg><zsOrgAdGuid>" + strAdGuids + "</zsOrgAdGuid><sysflag>" + strSysflag + "</sysflag><serverflag>" + strServerFlag + "</serverflag><returnguid>" + strReturnguid + "</returnguid><attachfolder>" + fileGuid + "</attachfolder><dbName>" + exchangeId + "</dbName><filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
        } else if (IsZf) {//二次批转修改内容
            postInfo = "<Mail><Guid>" + a_dbj.getGuid() + "</Guid><dispatchPerson>" + username + "</dispatchPerson><dispatchPersonGuid>" + adGuid + "</dispatchPersonGuid><Title>" + escapeXml(editTitle.getText().toString()) + "</Title><Content><![CDATA[" + cdataText(strContent) + "]]></Content><zsOrg>" + strUsers + "</zsOrg><zsOrgAdGuid>" + strAdGuids + "</zsOrgAdGuid><sysflag>" + strSysflag + "</sysflag><serverflag>" + strServerFlag + "</serverflag><attachfolder>" + fileGuid + "</attachfolder><dbName>" + exchangeId + "</dbName><filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
        } else {
            // The guid from an earlier save on this screen comes before the loaded item's guid, so
            // a second save updates that copy.
            if (strCaoGaoGuid != null && !strCaoGaoGuid.equals("")) {
                postInfo = "<Mail><Guid>" + strCaoGaoGuid + "</Guid><dispatchPerson>" + username + "</dispatchPerson><dispatchPersonGuid>" + adGuid + "</dispatchPersonGuid><Title>" + escapeXml(editTitle.getText().toString()) + "</Title><Content><![CDATA[" + cdataText(editContent.getText().toString()) + "]]></Content><zsOrg>" + strUsers + "</zsOrg><zsOrgAdGuid>" + strAdGuids + "</zsOrgAdGuid><sysflag>" + strSysflag + "</sysflag><serverflag>" + strServerFlag + "</serverflag><attachfolder>" + fileGuid + "</attachfolder><dbName>" + exchangeId + "</dbName><filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
            } else if (detail != null) {
                postInfo = "<Mail><Guid>" + detail.getGuid() + "</Guid><dispatchPerson>" + username + "</dispatchPerson><dispatchPersonGuid>" + adGuid + "</dispatchPersonGuid><Title>" + escapeXml(editTitle.getText().toString()) + "</Title><Content><![CDATA[" + cdataText(editContent.getText().toString()) + "]]></Content><zsOrg>" + strUsers + "</zsOrg><zsOrgAdGuid>" + strAdGuids + "</zsOrgAdGuid><sysflag>" + strSysflag + "</sysflag><serverflag>" + strServerFlag + "</serverflag><attachfolder>" + fileGuid + "</attachfolder><dbName>" + exchangeId + "</dbName><filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
            } else if (a_dbj != null) {
                postInfo = "<Mail><Guid>" + a_dbj.getGuid() + "</Guid><dispatchPerson>" + username + "</dispatchPerson><dispatchPersonGuid>" + adGuid + "</dispatchPersonGuid><Title>" + escapeXml(editTitle.getText().toString()) + "</Title><Content><![CDATA[" + cdataText(editContent.getText().toString()) + "]]></Content><zsOrg>" + strUsers + "</zsOrg><zsOrgAdGuid>" + strAdGuids + "</zsOrgAdGuid><sysflag>" + strSysflag + "</sysflag><serverflag>" + strServerFlag + "</serverflag><attachfolder>" + fileGuid + "</attachfolder><dbName>" + exchangeId + "</dbName><filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
            }
        }
    }

    /**
     * Runs on the worker thread started by SendOrSaveEmail. It builds postInfo, then adds or
     * updates the note through the web service. Both paths post message 10 with the response,
     * which the handler passes to SendNotePaper as the note guid.
     */
    private void SendAndSaveEmail() throws Exception {
        if (SysExitUtil.isEmpty(strReturnguid)) {
            strReturnguid = "";
        }
        if (SysExitUtil.isEmpty(username)) {
            username = SpUtils.getString(this, "cutoverdisplayName", "");
        }
        if (SysExitUtil.isEmpty(adGuid)) {
            adGuid = SpUtils.getString(this, "cutoveradGuid", "");
        }
        if (SysExitUtil.isEmpty(exchangeId)) {
            exchangeId = SpUtils.getString(this, "cutoverexchangeId", "");
        }

        //组装数据
        parpareData();
        if (NetworkUtils.isConnected(WriteEmailActivity.this)) {
            try {
                // Companion XML with the sender guid, name, device name and the escaped title,
                // sent together with the mail XML.
                String tmpXML = "<root><userguid>" + SpUtils.getString(WriteEmailActivity.this, "cutoveradGuid", "") + "</userguid>";
                tmpXML += "<username>" + SpUtils.getString(WriteEmailActivity.this, "cutoverdisplayName", "") + "</username>";
                tmpXML += "<devicename>" + Constants.mobileName + "</devicename>";
                tmpXML += "<title>" + escapeXml(editTitle.getText().toString()) + "</title>";
                tmpXML += "</root>";
                // Same choice as in parpareData: only a never-saved new mail is added, and
                // everything else updates the existing note.
                if (modifymodel == false && (strCaoGaoGuid == null || strCaoGaoGuid.equals(""))) {//写信发送
                    WebServiceNetworkAccess.AddNotePaperForBigAttach(postInfo, tmpXML, new WebService.Callback() {
                        public void handle(String response) {
                            Message meg = new Message();
                            meg.what = 10;
                            meg.obj = response;
                            WriteEmailActivity.this.handler.sendMessage(meg);
                        }
                    });
                } else {//草稿发送
                    WebServiceNetworkAccess.UpdateNotePaperForBigAttach(postInfo, tmpXML, new WebService.Callback() {
                        public void handle(String response) {
                            Message meg = new Message();
                            meg.what = 10;
                            meg.obj = response;
                            WriteEmailActivity.this.handler.sendMessage(meg);
                        }
                    });
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(3);
                e.printStackTrace();
            }
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Runs on the worker thread started by SendOrSaveEmail. It builds postInfo and adds or updates
     * the draft. A valid response leads to message 9, which refreshes the attachment guids and
     * then posts 0 to report success and close. A null, empty, "anyType" or "0" response gives
     * message 2.
     */
    private void SaveToDraftBox() throws Exception {
        //组装数据
        parpareData();
        if (NetworkUtils.isConnected(WriteEmailActivity.this)) {
            String tmpXML = "<root><userguid>" + SpUtils.getString(WriteEmailActivity.this, "cutoveradGuid", "") + "</userguid>";
            tmpXML += "<username>" + SpUtils.getString(WriteEmailActivity.this, "cutoverdisplayName", "") + "</username>";
            tmpXML += "<devicename>" + Constants.mobileName + "</devicename>";
            tmpXML += "<title>" + escapeXml(editTitle.getText().toString()) + "</title>";
            tmpXML += "</root>";

            if (modifymodel == false && (strCaoGaoGuid == null || strCaoGaoGuid.equals(""))) {//新信存为草稿
                WebServiceNetworkAccess.AddNotePaperForBigAttach(postInfo, tmpXML, new WebService.Callback() {
                    public void handle(String response) {
                        // Keeps the returned guid so that a later save or send from this screen
                        // takes the update branch instead of adding a second copy.
                        if (response == null || response.equals("") || response.equals("anyType") || response.equals("0")) {
                            WriteEmailActivity.this.handler.sendEmptyMessage(2);
                        } else {
                            strCaoGaoGuid = response;
                            Message meg = new Message();
                            meg.what = 9;
                            meg.obj = response;
                            WriteEmailActivity.this.handler.sendMessage(meg);
                        }
                    }
                });
            } else {//草稿再存为草稿
                // An existing item is updated in place, so saving a draft again does not create a
                // second one.
                WebServiceNetworkAccess.UpdateNotePaperForBigAttach(postInfo, tmpXML, new WebService.Callback() {
                    public void handle(String response) {
                        if (response == null || response.equals("") || response.equals("anyType") || response.equals("0")) {
                            WriteEmailActivity.this.handler.sendEmptyMessage(2);
                        } else {
                            Message meg = new Message();
                            meg.what = 9;
                            meg.obj = response;
                            WriteEmailActivity.this.handler.sendMessage(meg);
                        }
                    }
                });
            }
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    private void DownLoadFile(final Attachment attachment) {
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage("附件下载中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String blobGuid = attachment.getAttGuidString();
                    String mainsdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jhoaMobile/temp/";
                    mainsdpath = mainsdpath + attachment.getAttGuidString() + "/";
                    String filePath = SysExitUtil.DownloadFile(attachment.getAttUrl(), mainsdpath);
                    if (filePath == null || filePath.equals("") || filePath.equals("0")) {
                        Message message = new Message();
                        message.what = 12;
                        message.obj = "文件下载失败！";
                        WriteEmailActivity.this.handler.sendMessage(message);
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("filepath", filePath);
                        mBundle.putString("bolbguid", blobGuid);

                        Message msg = new Message();
                        msg.what = 13;
                        msg.setData(mBundle);
                        WriteEmailActivity.this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Second step of sending: it asks the server to send the note that was just added or updated.
     * A null, "anyType", "0" or empty guid means that step failed and shows "save failed" (2).
     * Otherwise the reply comes back as message 11.
     */
    private void SendNotePaper(String notePaperGuid) throws Exception {
        if (notePaperGuid == null || "anyType".equals(notePaperGuid) || "0".equals(notePaperGuid) || "".equals(notePaperGuid)) {
            handler.sendEmptyMessage(2);
            return;
        } else {
            if (notePaperGuid != null && !notePaperGuid.equals("")) {
                String tmpXML = "<root><userguid>" + SpUtils.getString(WriteEmailActivity.this, "cutoveradGuid", "") + "</userguid>";
                tmpXML += "<username>" + SpUtils.getString(WriteEmailActivity.this, "cutoverdisplayName", "") + "</username>";
                tmpXML += "<devicename>" + Constants.mobileName + "</devicename>";
                tmpXML += "<title>" + escapeXml(editTitle.getText().toString()) + "</title>";
                tmpXML += "</root>";

                // The note is sent under the sender's exchange ID, which parpareData filled from
                // preferences if it was empty.
                WebServiceNetworkAccess.SendNotePaper(notePaperGuid, exchangeId, tmpXML, new WebService.Callback() {
                    public void handle(String response) {

                        Message meg = new Message();
                        meg.obj = response;
                        meg.what = 11;
                        WriteEmailActivity.this.handler.sendMessage(meg);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Attachments chosen on the file list screen are read back from the application in
                // onRestart.
                case R.id.lin_attach:
                    startActivity(new Intent(WriteEmailActivity.this, SDFileListActivity.class));
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                // Picked users are merged into userList in onRestart when
                // Constants.IsOkSelectPerson is set.
                case R.id.ibtn_addreceiver:
                    startActivity(new Intent(WriteEmailActivity.this, SelectPersonListActivity.class));
                    break;
                case R.id.LinTopBack:
                    finish();
                    break;
                // Requires at least one recipient, and without one the action stops with a toast.
                case R.id.lin_save:
                    if (userList == null || userList.size() == 0) {
                        Message message = new Message();
                        message.what = 12;
                        message.obj = "请选择收件人";
                        this.handler.sendMessage(message);
                        return;
                    }
                    // An empty title is filled with the sender's display name plus a fixed suffix,
                    // so a mail always has a title.
                    if (SysExitUtil.isEmpty(editTitle.getText().toString())) {
                        editTitle.setText(SpUtils.getString(WriteEmailActivity.this, "cutoverdisplayName", "") + "的发送件");
                    }
                    if (SysExitUtil.isEmpty(editTitle.getText().toString())) {
                        Message message = new Message();
                        message.what = 12;
                        message.obj = "标题不能为空";
                        this.handler.sendMessage(message);
                        return;
                    }
                    ComSendData(0);
                    break;
                case R.id.lin_send:
                    if (userList == null || userList.size() == 0) {
                        Message message = new Message();
                        message.what = 12;
                        message.obj = "请选择收件人";
                        this.handler.sendMessage(message);
                        return;
                    }
                    if (SysExitUtil.isEmpty(editTitle.getText().toString())) {
                        editTitle.setText(SpUtils.getString(WriteEmailActivity.this, "cutoverdisplayName", "") + "的发送件");
                    }
                    if (SysExitUtil.isEmpty(editTitle.getText().toString())) {
                        Message message = new Message();
                        message.what = 12;
                        message.obj = "标题不能为空";
                        this.handler.sendMessage(message);
                        return;
                    }
                    ComSendData(1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so every step posted from upload callbacks, worker threads and
     * web service callbacks runs on the UI thread. Codes: 0 saved, 1 sent, 2 save failed, 3 send
     * failed, 4 offline, 5 upload done, 7 and 8 delete result, 9 draft saved, 10 note stored for
     * sending, 11 send result, 12 toast from msg.obj.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {

                    // Final step of a save: after message 9 has refreshed the attachments, the
                    // screen closes.
                    case 0://保存成功
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "已成功保存到草稿箱", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Clears the shared attachments and users before closing, so the next compose
                    // screen starts empty.
                    case 1://发送成功
                        application.removeAllAttachment();
                        application.removeAllUser();
                        Toast.makeText(WriteEmailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        // When editing a note opened from ViewFileActivity, that screen is closed
                        // as well.
                        if (titletip != null && titletip.equals("修改便笺")) {
                            ViewFileActivity.viewfileActivity.finish();
                        }
                        finish();
                        break;
                    case 2://保存失败
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                        break;
                    case 3://发送失败
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                        break;
                    case 4://网络异常
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "网络异常,请重新操作", Toast.LENGTH_LONG).show();
                        break;
                    // Upload finished, so the original action continues with the tag that
                    // ComSendData passed to the upload.
                    case 5://附件上传完成
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        SendOrSaveEmail((String) msg.obj);
                        break;
                    case 6:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                        break;
                    case 7:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                        break;
                    // Completes the server-side delete by removing the row that the delete button
                    // stored in deletePosition.
                    case 8:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                        application.removeAttachment(deletePosition);
                        attachAdapter.notifyDataSetChanged();
                        break;
                    // Re-adds each attachment read from the list obtained before the clear, now
                    // with its guid set to the note guid the server returned. It then posts 0 to
                    // report the save.
                    case 9://更新附件列表
                        String notePaperguid = (String) msg.obj;
                        List<Attachment> sList = application.getAttachmentList();
                        application.removeAllAttachment();
                        for (Attachment a : sList) {
                            Attachment aa = new Attachment();
                            aa.setAttachmentList(a.getAttachmentList());
                            aa.setAttFileExt(a.getAttFileExt());
                            aa.setAttFileLengthString(a.getAttFileLengthString());
                            aa.setAttFileNameString(a.getAttFileNameString());
                            aa.setAttGuidString(notePaperguid);
                            aa.setAttUrl(a.getAttUrl());
                            application.addAttachment(aa);
                        }
                        // In note-editing mode ViewFileActivity gets message 5, presumably so it
                        // can refresh.
                        if (titletip != null && titletip.equals("修改便笺")) {
                            ViewFileActivity.viewfileActivity.handler.sendEmptyMessage(5);
                        }
                        handler.sendEmptyMessage(0);
                        break;
                    // The add or update call has returned; its response is treated as the note
                    // guid and sent with SendNotePaper.
                    case 10: {
                        String notePaperGuid = (String) msg.obj;
                        SendNotePaper(notePaperGuid);
                    }
                    break;
                    // Reply to SendNotePaper. "anyType" or "0" means failure (3) and "1" means
                    // success (1). A null or empty reply only dismisses the dialog and leaves the
                    // screen open.
                    case 11: {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String strNotePaperGuid = (String) msg.obj;
                        if ("anyType".equals(strNotePaperGuid)) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        if (strNotePaperGuid == null || strNotePaperGuid.equals(""))
                            return;
                        if ("0".equals(strNotePaperGuid)) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        // On success in note-editing mode, MainActivity's handler also gets
                        // message 3 with "0".
                        if ("1".equals(strNotePaperGuid)) {
                            handler.sendEmptyMessage(1);
                            if (titletip != null && titletip.equals("修改便笺")) {
                                Message m = new Message();
                                m.what = 3;
                                m.obj = "0";
                                MainActivity.mainAct.handler.sendMessage(m);
                            }
                            return;
                        }
                    }
                    break;
                    // Generic failure or validation message: msg.obj holds the text, and any
                    // progress dialog is dismissed first.
                    case 12:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(WriteEmailActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // The flag is reset here so the same selection is merged only once.
            if (Constants.IsOkSelectPerson) {
                Constants.IsOkSelectPerson = false;
                if (userList != null) {
                    List<User> sList = application.getSelectedUsers();
                    for (User u : sList) {
                        int c = 0;
                        for (User u1 : userList) {
                            if (u.getAdGuid().equals(u1.getAdGuid())) {
                                c++;
                            }
                        }
                        if (c == 0) {
                            userList.add(u);
                        }
                    }
                } else {
                    userList = application.getSelectedUsers();
                }

                // Each pass binds the same GridviewAdapter; the loop count does not change the
                // result.
                if (userList != null && userList.size() != 0) {
                    for (int i = 0; i < userList.size(); i++) {
                        if (gridviewAdapter == null) {
                            gridviewAdapter = new GridviewAdapter();
                        } else {
                            gridviewAdapter.notifyDataSetChanged();
                        }
                        gridview.setAdapter(gridviewAdapter);
                    }
                }
            }

            // Shows attachments added on the file list screen; an empty list leaves the attachment
            // view as it was.
            if (application.getAttachmentList() != null && application.getAttachmentList().size() > 0) {
                if (attachAdapter == null) {
                    attachAdapter = new AttachmentAdapter();
                } else {
                    attachAdapter.notifyDataSetChanged();
                }
                listview_attachment.setAdapter(attachAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // 还原 是否 wps编辑过，以便下次正常操作。
        super.onDestroy();
        try {
            Constants.isWpsModify = false;
            activity = null;
            SysExitUtil.RemoveActivity(this);
            application.removeAllAttachment();
            application.removeAllUser();
            application.setInboxDetail(null);
            application.setADBJDetail(null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows userList as name cells. Tapping a cell removes that recipient from userList and from
     * the application's selection.
     */
    class GridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads userList directly, so the adapter is only bound after userList holds at least
            // one user.
            return userList.size();
        }

        @Override
        public Object getItem(int i) {
            return userList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                //更新gridiew
                view = View.inflate(WriteEmailActivity.this,
                        R.layout.gridview_selr_item, null);
            }
            RelativeLayout rradicon = (RelativeLayout) view.findViewById(R.id.rl_container);
            TextView tvname = (TextView) view.findViewById(R.id.tv_name);
            tvname.setText(userList.get(i).getDisplayName());
            // The tag stores the cell's position so the click listener can find the user to
            // remove.
            rradicon.setTag(i);
            rradicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The row position comes from the view tag set in getView. The same
                        // person (by adGuid) leaves the application's selection, whose order may
                        // differ, as on a reopened draft.
                        int position = Integer.parseInt(v.getTag().toString());
                        User removed = userList.remove(position);
                        application.RemoveSelectedUsers(SelectPersonListActivity.indexOf(application, removed));
                        gridviewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Shows the application's shared attachment list and reads it again on every call, so changes
     * made by other screens appear after notifyDataSetChanged.
     */
    class AttachmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return application.getAttachmentList().size();
        }

        @Override
        public Object getItem(int i) {
            return application.getAttachmentList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {
            final AttachHolder holder;
            // The attachment is captured per row so the delete listener acts on this row's item
            // and position.
            final Attachment attach = application.getAttachmentList().get(i);
            // View holder pattern: a recycled row reuses its found child views instead of looking
            // them up again.
            if (view == null) {
                view = View.inflate(WriteEmailActivity.this,
                        R.layout.attachment_item, null);
                holder = new AttachHolder();
                holder.et_attachname = (TextView) view
                        .findViewById(R.id.et_attachname);
                holder.ibtn_delete = (ImageButton) view
                        .findViewById(R.id.ibtn_delete);
                view.setTag(holder);
            } else {
                holder = (AttachHolder) view.getTag();
            }
            holder.et_attachname.setText(attach.getAttFileNameString());
            // The listener is set again on every bind because a recycled row may have belonged to
            // another attachment.
            holder.ibtn_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In modify mode an attachment that has a guid lives on the server and is
                    // deleted there first. deletePosition records the row so message 8 removes it only after
                    // the server confirms. Attachments without a guid, and all attachments of a
                    // new mail, are removed locally at once.
                    if (modifymodel) {
                        if (attach.getAttGuidString() == null) {
                            application.removeAttachment(i);
                            attachAdapter.notifyDataSetChanged();
                        } else {
                            DeleteAttachmentByBlobGuid(attach.getAttGuidString());
                        }
                        deletePosition = i;
                    } else {
                        application.removeAttachment(i);
                        attachAdapter.notifyDataSetChanged();
                    }
                }
            });
            return view;
        }


        /**
         * Child views of one attachment row, cached through the row's tag.
         */
        class AttachHolder {
            TextView et_attachname;
            ImageButton ibtn_delete;
            ImageButton ibtn_down;
        }
    }
}
