/*
 * Shows the details of one received document flow: the flow id comes from the launching Intent and
 * the exchange id from shared preferences, and both are sent to a web service whose XML reply is
 * parsed into a FlowDetailBean. Once parsing succeeds on the UI thread, the title, sender, receive
 * time and flow opinions are filled in, and each attachment gets its own clickable row. Clicking
 * an attachment either asks the server for an online preview URL and opens FileOnlineActivity, or
 * downloads the file on a background thread and opens it locally. All three requests share one
 * progressDialog field, so each dismiss acts on whichever dialog was created most recently.
 */
package com.android.yawei.jhoa.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.fenlerix.jhoa.bean.FlowDetailBean;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.FileOnlineActivity;
import com.fenlerix.android.appframework.utils.DensityUtil;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;

/**
 * TitleBar: 接收公文 单位发文 流程详细信息
 */
public class FlowDetailActivity extends BaseActivity {
    /**
     * Reassigned by GetData, GetFileOnlineUrl and each download click, so every dismiss first
     * checks for null and isShowing.
     */
    private CustomProgressDialog progressDialog;
    //流程的id
    private String guid;
    //交换id
    private String exChangeId;
    /**
     * Starts as an empty bean in onCreate and is replaced by the parsed reply in GetData's
     * callback; InitView and InitFileView read only this field.
     */
    private FlowDetailBean flowDetail;
    /**
     * Row container for attachments; it is assigned in InitView and must be set before
     * InitFileView adds rows to it.
     */
    LinearLayout Linfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_detail);
        try {
            guid = getIntent().getStringExtra("guid");
            // Falls back to an empty string when the preference key is absent; the value is sent
            // with guid in the detail request.
            exChangeId = SpUtils.getString(getApplicationContext(), "cutoverexchangeId", "");
            // Gives flowDetail a non-null value until the asynchronous reply arrives.
            flowDetail = new FlowDetailBean();
            // Returns immediately; the views are filled only later, when the web service callback
            // runs.
            GetData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化视图
    private void InitView() throws Exception {
        // 标题
        TextView textTitle = (TextView) findViewById(R.id.detail_title);
        // Called only from GetData's callback after a successful parse, so these values come from
        // the server reply.
        textTitle.setText(flowDetail.getTitle());
        // 发文单位
        TextView textFileForm = (TextView) findViewById(R.id.detail_sender);
        textFileForm.setText(flowDetail.getFileForm());
        // 接收时间
        TextView textRecive = (TextView) findViewById(R.id.detail_time);
        textRecive.setText(flowDetail.getReceiveDate());
        // 流程
        TextView textFlow = (TextView) findViewById(R.id.detail_flowOpinion);
        // Looked up here, before InitFileView runs, because InitFileView adds its rows to this
        // container.
        Linfile = (LinearLayout) findViewById(R.id.Linfile);
        // With a null or empty flow list, the opinion TextView keeps whatever text the layout
        // gives it.
        if (flowDetail.getFlowinfo() != null && flowDetail.getFlowinfo().size() > 0) {
            String strflow = "";
            for (int j = 0; j < flowDetail.getFlowinfo().size(); j++) {
                // Each entry is appended as name:(content)(endTime) plus a blank line, so two
                // entries give "A:(c1)(t1)\n\nB:(c2)(t2)\n\n".
                strflow += flowDetail.getFlowinfo().get(j).getEmployeeName() + ":(";
                strflow += flowDetail.getFlowinfo().get(j).getContent() + ")(";
                strflow += flowDetail.getFlowinfo().get(j).getEndTime() + ")\n\n";
            }
            textFlow.setText(strflow);
        }
        // 填充附件数据
        InitFileView();
    }

    // 初始化附件视图
    private void InitFileView() throws Exception {
        // 填充附件数据
        if (flowDetail.getAttachmentList() != null) {
            // One row is built per attachment, in list order, and appended to Linfile.
            for (int i = 0; i < flowDetail.getAttachmentList().size(); i++) {
                LinearLayout mLlayout = new LinearLayout(this);
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mLlayout.setLayoutParams(mParams);

                String fileExt = flowDetail.getAttachmentList().get(i).getAttFileExt().toLowerCase();
                if (fileExt != null && fileExt.contains(".")) {
                    // substring(1) drops only the first character, so ".pdf" becomes "pdf".
                    fileExt = fileExt.substring(1);
                }
                final TextView tv = new TextView(this);
                // The view id is the 0-based list index.
                tv.setId(i);
                tv.setPadding(DensityUtil.px2dip(this, 20), 0, 0, DensityUtil.px2dip(this, 10));
                tv.setTextColor(Color.BLUE);
                tv.setTextSize(16f);

                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tv.setLayoutParams(params);
                // Numbering starts at 1, so the first attachment reads "1、name(size)".
                tv.setText((i + 1) + "、" + flowDetail.getAttachmentList().get(i).getAttFileNameString()
                        + "(" + flowDetail.getAttachmentList().get(i).getAttFileLengthString() + ")");
                // Copied into final locals so the anonymous listener and download thread below can
                // read them.
                final String loadUrl = flowDetail.getAttachmentList().get(i).getAttUrl();
                final String loadFileGuid = flowDetail.getAttachmentList().get(i).getAttGuidString();
                final Attachment attachment = flowDetail.getAttachmentList().get(i);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When OnlinePreview returns true for the file name, the attachment is
                        // rendered through the server; otherwise it is downloaded.
                        if (SysExitUtil.OnlinePreview(attachment.getAttFileNameString())) {
                            GetFileOnlineUrl(attachment.getAttUrl(), attachment.getAttFileNameString());
                        } else {
                            progressDialog = CustomProgressDialog.createDialog(FlowDetailActivity.this);
                            progressDialog.setMessage("正在加载中,请稍后...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            // Marks the attachment as clicked. setFlags replaces every paint flag,
                            // so the underline set earlier is cleared.
                            tv.setTextColor(Color.BLACK);
                            tv.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);// 去下划线
                            // Downloads go to <external storage>/jhoaMobile/temp/<attachment
                            // guid>/, one folder per attachment.
                            final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                            if (NetworkUtils.isConnected(FlowDetailActivity.this)) {
                                // The download runs off the main thread because Android does not
                                // allow network I/O on the UI thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // mkdirs also creates any missing parent folders, such
                                            // as jhoaMobile/temp.
                                            if (!new File(root + "/jhoaMobile/temp/" + loadFileGuid).exists()) {
                                                new File(root + "/jhoaMobile/temp/" + loadFileGuid).mkdirs();
                                            }
                                            final String filePath = SysExitUtil.DownloadFile(loadUrl, root + "/jhoaMobile/temp/" + loadFileGuid + "/");
                                            // DownloadFile signals failure with an empty path or
                                            // "0"; both cases show an error toast.
                                            if (TextUtils.isEmpty(filePath) || "0".equals(filePath)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            Toast.makeText(getApplicationContext(), "文件下载失败！", Toast.LENGTH_LONG).show();
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                // Opening the file touches the UI, so it is posted
                                                // back to the main thread together with a second
                                                // dismiss check.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            // 打开文件
                                                            SysExitUtil.openFile(FlowDetailActivity.this, new File(filePath));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // With no connection nothing is downloaded. The dialog shown a
                                // moment earlier is closed and a short toast is shown.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(FlowDetailActivity.this, "网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                mLlayout.addView(tv);
                // Each TextView sits in its own LinearLayout wrapper, which is then appended to
                // Linfile.
                Linfile.addView(mLlayout);
            }
        }
    }

    // 获取详细信息
    private void GetData() {
        // The back key can cancel this dialog (setCancelable true), but a touch outside it cannot.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage("正在加载中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The reply is handled through runOnUiThread so that dismissing the dialog and filling the
        // views happen on the main thread.
        WebServiceNetworkAccess.GetReceiveFlowDetailsByGuid(guid, exChangeId, new WebService.Callback() {
            @Override
            public void handle(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The literal "anyType" and an empty reply both count as failure; the
                        // views are then left unfilled.
                        if ("anyType".equals(result) || TextUtils.isEmpty(result)) {
                            Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // 解析数据
                                flowDetail = ResolveXML.parseFlowfileDetail(result);
                                // 填充数据
                                InitView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    // 获取文件在线预览地址
    private void GetFileOnlineUrl(final String attUrl, final String fileName) {
        // runOnUiThread runs the block at once when already on the main thread, as it is when
        // called from the attachment click.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = CustomProgressDialog.createDialog(FlowDetailActivity.this);
                progressDialog.setMessage("文件处理中...");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                WebServiceNetworkAccess.GetAttachmentconversion(attUrl, new WebService.Callback() {
                    @Override
                    public void handle(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Same failure rule as GetData: "anyType" or an empty reply means
                                // the conversion gave no URL.
                                if ("anyType".equals(result) || TextUtils.isEmpty(result)) {
                                    Toast.makeText(getApplicationContext(), "文件渲染失败！", Toast.LENGTH_LONG).show();
                                } else {
                                    // 使用webview 打开url
                                    Intent intent = new Intent(FlowDetailActivity.this, FileOnlineActivity.class);
                                    // The raw reply string is passed as the URL, along with the
                                    // original file name, to FileOnlineActivity.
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

    // 左上角返回事件
    public void onClick(View v) {
        try {
            // Only the top back view finishes the activity; clicks from any other view id are
            // ignored.
            if (v.getId() == R.id.LinTopBack) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
