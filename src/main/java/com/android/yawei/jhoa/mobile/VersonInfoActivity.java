/*
 * Shows the installed version beside the newest release and test versions that a web service
 * reports, and lets the user start an update download. When the network is up, onCreate asks for
 * the version data, and the callback posts message 17 to the shared handler. That branch parses
 * the reply into the static versionInfo and shows the update buttons whose version differs. Each
 * update button builds the new-version dialog through DownLoadVersion and then starts an
 * UpdateThread that holds the handler. The handler's numeric codes drive the toasts, the dialog
 * and the download notification, and confirming the dialog starts DownloadUpdate with that same
 * handler.
 */
package com.android.yawei.jhoa.mobile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.ClientVersionInfo;
import com.android.yawei.jhoa.bean.DataSet;
import com.android.fenlerix.jhoa.factory.UpdateVersion;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.DownloadUpdate;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.UpdateThread;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

/**
 * Listens for clicks on the back link and all three update buttons, all sent to one onClick switch
 * on view id.
 */
public class VersonInfoActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Recomputed before each request, so a click checks the network as it is now, not as it was
     * when the screen opened.
     */
    private boolean isNetConn = false;
    private LinearLayout linBack;
    private TextView currentVersion, newVersion, bottomVersion, toptitle, centertitle, bottomtitle, versionName;
    private Button butHy, butGx, butGxBottom;
    /**
     * Static, so a reply parsed on an earlier visit stays set in the class even before this
     * instance's request comes back, and other classes can read it.
     */
    public static DataSet<ClientVersionInfo> versionInfo;
    private CustomProgressDialog progressDialog;
    private CustomProgressDialog progressDialogLogIn;
    private AlertDialog dialogNewApp;
    /**
     * Set by every update button; message 11 shows its "already latest" toast only once this is
     * true, so it stays quiet until the user has clicked.
     */
    private boolean isAutoStatus = false;
    public NotificationManager downloadNM;
    public Notification downloadNotification;
    /**
     * The same ID is used to create and to re-notify, so each progress update replaces one entry
     * in the status bar instead of adding a new one.
     */
    public static final int downNotiID = 519;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versoninfoactivity);
        SysExitUtil.AddActivity(this);
        
        InitView();
    }
    
    /**
     * Binds the views, builds the heading text and the version labels, and, only when connected,
     * shows a progress dialog and sends the version request.
     */
    private void InitView() {
        linBack = (LinearLayout) this.findViewById(R.id.LinTopBack);
        linBack.setOnClickListener(this);
        
        butGx = (Button) this.findViewById(R.id.butGx);
        butGx.setOnClickListener(this);
        
        butHy = (Button) this.findViewById(R.id.butHy);
        butHy.setOnClickListener(this);
        
        butGxBottom = (Button) this.findViewById(R.id.butGxBottom);
        butGxBottom.setOnClickListener(this);
        
        currentVersion = (TextView) this.findViewById(R.id.currentVersion);
        newVersion = (TextView) this.findViewById(R.id.newVersion);
        bottomVersion = (TextView) this.findViewById(R.id.bottomVersion);
        
        toptitle = (TextView) this.findViewById(R.id.toptitle);
        centertitle = (TextView) this.findViewById(R.id.centertitle);
        bottomtitle = (TextView) this.findViewById(R.id.bottomtitle);
        
        versionName = (TextView) this.findViewById(R.id.versionName);
        String registerCode = SpUtils.getString(this.getApplicationContext(), "registercode", "");
        String appName = this.getResources().getString(com.gxz.R.string.app_name);
        
        String appVersionName;
        // A non-empty stored registration code picks the 签批版 suffix; with the default empty
        // string, an app name of "X" becomes "X通用版".
        if (!TextUtils.isEmpty(registerCode)) {
            appVersionName = appName + "签批版";
        } else {
            appVersionName = appName + "通用版";
        }
        versionName.setText(appVersionName);
        
        isNetConn = NetworkUtils.isConnected(this);
        
        // Two different string literals are compared, so this test is false and the else branch
        // runs: the release-version labels.
        if ("1".equals("0")) {
            currentVersion.setText(Constants.VERSIONDEBUG_ID);
            toptitle.setText("当前测试版：");
            centertitle.setText("最新测试版：");
            bottomtitle.setText("最新正式版：");
        } else {
            currentVersion.setText(Constants.VERSION_ID);
            toptitle.setText("当前正式版：");
            centertitle.setText("最新正式版：");
            bottomtitle.setText("最新测试版：");
        }
        
        if (isNetConn) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("获取版本信息，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            //创建连接 
            UpdateVersion.getVersion(Constants.APPGUID, new WebService.Callback() {
                @Override
                public void handle(String data) {
                    // The reply is posted as message 17 rather than applied here, so the parsing
                    // and the view changes run on the handler's thread, whatever thread the
                    // callback arrives on.
                    Message msg = new Message();
                    msg.what = 17;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            });
        }
    }
    
    @Override
    public void onClick(View view) {
        try {
            // All three update cases follow the same steps: show a progress dialog, check the
            // network, send 16 if no version data exists yet, else build the dialog and start an
            // UpdateThread.
            switch (view.getId()) {
            case R.id.LinTopBack:
                // 返回
                finish();
                break;
            case R.id.butGx:
            {
                isAutoStatus = true;
                // 更新
                progressDialogLogIn = CustomProgressDialog.createDialog(this);
                progressDialogLogIn.setMessage("版本更新中,请稍后...");
                progressDialogLogIn.setCancelable(true);
                progressDialogLogIn.show();
                // When the network is down, message 7 closes the progress dialog just shown and
                // toasts the network error.
                isNetConn = NetworkUtils.isConnected(this);
                if (isNetConn) {
                    // Guards the get(0) calls below, which need a parsed reply; message 16 shows
                    // its toast but leaves the progress dialog open.
                    if (versionInfo == null) {
                        handler.sendEmptyMessage(16);
                        return;
                    }
                    if ("1".equals("0")) { //测试版更新测试版
                        this.DownLoadVersion(versionInfo.get(0).getDebugurl(), versionInfo.get(0).getDebuglength());
                        new UpdateThread(handler, this, 2).start();
                    } else { //正式版更新正式版
                        // DownLoadVersion must run before the thread starts, because message 12
                        // from the handler shows dialogNewApp, which is only created there.
                        this.DownLoadVersion(versionInfo.get(0).getUrl(), versionInfo.get(0).getLength());
                        // This button passes 1 to UpdateThread; the bottom button passes 2 and the
                        // restore button passes 0, with the same handler in each case.
                        new UpdateThread(handler, this, 1).start();
                    }
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            }
            case R.id.butGxBottom:
            {
                isAutoStatus = true;
                // 更新
                progressDialogLogIn = CustomProgressDialog.createDialog(this);
                progressDialogLogIn.setMessage("版本更新中,请稍后...");
                progressDialogLogIn.setCancelable(true);
                progressDialogLogIn.show();
                isNetConn = NetworkUtils.isConnected(this);
                if (isNetConn) {
                    if (versionInfo == null) {
                        handler.sendEmptyMessage(16);
                        return;
                    }
                    
                    // Always downloads from the test-build URL and length, whatever the current
                    // build type.
                    this.DownLoadVersion(versionInfo.get(0).getDebugurl(), versionInfo.get(0).getDebuglength());
                    new UpdateThread(handler, this, 2).start();
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            }
            case R.id.butHy:
            {
                isAutoStatus = true;
                // 更新
                progressDialogLogIn = CustomProgressDialog.createDialog(this);
                progressDialogLogIn.setMessage("版本更新中,请稍后...");
                progressDialogLogIn.setCancelable(true);
                progressDialogLogIn.show();
                isNetConn = NetworkUtils.isConnected(this);
                if (isNetConn) {
                    if (versionInfo == null) {
                        handler.sendEmptyMessage(16);
                        return;
                    }
                    // Uses the release URL and length, the same as the top button, but starts the
                    // thread with 0.
                    this.DownLoadVersion(versionInfo.get(0).getUrl(), versionInfo.get(0).getLength());
                    new UpdateThread(handler, this, 0).start();
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            }
            
            default:
                break;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Builds the new-version dialog but does not show it; it holds the URL and length for the
     * confirm button, and a later dialog replaces any earlier one in dialogNewApp.
     */
    private void DownLoadVersion(final String downUrl, final String downLength) throws Exception {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_dialog,
                (ViewGroup) findViewById(R.id.dialog));
        
        TextView tv = (TextView) layout.findViewById(R.id.dialogtitle);
        tv.setText("新版本提醒");
        
        TextView tip = (TextView) layout.findViewById(R.id.dialogtip);
        tip.setText("程序有新版本，请立即更新");
        
        // Not cancelable and with only a positive button, so once shown it can be closed only by
        // confirming or by message 13.
        dialogNewApp = new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String apkName = "金宏办公.apk";
                            // Puts up the notification at 0% before the download thread starts, so
                            // the first progress message finds downloadNotification already set.
                            addDownloadNotification(apkName, downNotiID);
                            new DownloadUpdate(apkName, downUrl, downLength, VersonInfoActivity.this, handler).start();
                        } catch (Exception e) {
                        }
                    }
                })
                .setCancelable(false)
                .create();
        
        // Uses the inflated title and tip layout as the dialog body in place of a plain message.
        dialogNewApp.setView(layout, -1, -1, -1, -1);
    }
    
    /**
     * 添加下载进度的通知
     */
    public void addDownloadNotification(String appName, int downNotiID) throws Exception {
        // Builds a notification with a determinate progress bar of 0 out of 100 and a "0%" label
        // in a custom remote layout, then posts it under the given ID.
        downloadNM = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        
        downloadNotification = new Notification(R.drawable.step_2_downnoti, appName + "正在下载...", System.currentTimeMillis());
        
        downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.step_2_notification);//自定义布局在下载进度有用
        downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);//false==determinate mode
        downloadNotification.contentView.setTextViewText(R.id.down_tv, appName);//下载应用的名字
        downloadNotification.contentView.setTextViewText(R.id.down_rate, "0%");//下载进度的显示
        Intent intent = new Intent();
        // An empty Intent is wrapped only so the notification has a content intent to fire when
        // tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        downloadNotification.contentIntent = contentIntent;// 这样点击后不会有跳转回到Activity  
        downloadNM.notify(downNotiID, downloadNotification);
    }
    
    @Override    
    public void onDestroy() {
        super.onDestroy();
        // Matches the AddActivity call in onCreate, so the shared exit list never keeps a
        // destroyed instance.
        SysExitUtil.RemoveActivity(this);
    }
    
    /**
     * Created on the thread that builds the activity, so every branch below may touch views; a
     * single try around the switch logs any exception instead of letting it escape.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                case 7:     //网络异常
                    if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
                        progressDialogLogIn.dismiss();
                    }
                    Toast.makeText(VersonInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 10:     //检测失败
                    if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
                        progressDialogLogIn.dismiss();
                    }
                    Toast.makeText(VersonInfoActivity.this, "检测失败", Toast.LENGTH_SHORT).show();
                    break;
                case 11:     //已经是最新版本
                    if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
                        progressDialogLogIn.dismiss();
                    }
                    // Message 11 always closes the progress dialog, but the toast needs a button
                    // click first.
                    if (isAutoStatus) {
                        Toast.makeText(VersonInfoActivity.this, "已经是最新版本，无需下载", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 12:     //需要升级
                    if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
                        progressDialogLogIn.dismiss();
                    }
                    // Assumes DownLoadVersion already set dialogNewApp; otherwise the exception is
                    // caught and logged below.
                    dialogNewApp.show();
                    break;
                case 13:     //关闭新版本提醒
                    // Closes the new-version dialog only if it is still showing.
                    if (dialogNewApp.isShowing()) {
                        dialogNewApp.dismiss();
                    }
                    break;
                case 14:     //下载失败
                    Toast.makeText(VersonInfoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case 15:     //下载通知消息
                    // The sender puts progressValue (0–100) and apkName in the message bundle.
                    Bundle bun = msg.getData();
                    int progressValue = bun.getInt("progressValue");
                    String apkName = bun.getString("apkName");
                    // A progressValue of 42 sets the bar to 42 of 100 and the label to "42%"; a
                    // value of 100 leaves the last drawn values, and the notify after the if
                    // re-posts the entry under the same ID either way.
                    if (progressValue != 100) {
                        // Creates the notification again if this instance has none, such as a new
                        // activity receiving progress, so the update below has a view to change.
                        if (downloadNotification == null) {
                            addDownloadNotification(apkName, downNotiID);
                        }
                        downloadNotification.contentView.setProgressBar(R.id.pb, 100, progressValue, false);//false==determinate mode
                        downloadNotification.contentView.setTextViewText(R.id.down_rate, progressValue + "%");
                    } else {
                        if (downloadNotification == null) {
                            addDownloadNotification(apkName, downNotiID);
                        }
                        Intent intent = new Intent("");
                        PendingIntent contentIntent = PendingIntent.getBroadcast(VersonInfoActivity.this, 0, intent, 0);
                    }
                    
                    //update progress
                    downloadNM.notify(downNotiID, downloadNotification);
                    break;
                case 16:     //还原失败
                    Toast.makeText(VersonInfoActivity.this, "还原失败", Toast.LENGTH_SHORT).show();
                    break;
                case 17: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null, empty or "anyType" reply returns with the labels unchanged and
                    // versionInfo left as it was.
                    String result = (String) msg.obj;
                    if (result == null || "".equals(result) || "anyType".equals(result)) {
                        return;
                    }
                    
                    // Only the first entry of the parsed set is read below; its release and test
                    // versions fill the two version labels.
                    versionInfo = UpdateVersion.parseVersion(result);
                    
                    if ("1".equals("0")) { //当前测试版
                        butHy.setVisibility(View.VISIBLE);
                        newVersion.setText(versionInfo.get(0).getDebugversion());
                        
                        bottomVersion.setText(versionInfo.get(0).getVersion());
                        String cutoverexchangeId = SpUtils.getString(VersonInfoActivity.this, "cutoverexchangeId", "");
                        // The test-build button appears only for one stored exchange ID, and only
                        // when the server's test version differs from the local one.
                        if (cutoverexchangeId.equals("00010000000000000058")) {
                            if (!Constants.VERSIONDEBUG_ID.equals(versionInfo.get(0).getDebugversion())) {
                                butGx.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        newVersion.setText(versionInfo.get(0).getVersion());
                        
                        bottomVersion.setText(versionInfo.get(0).getDebugversion());
                        
                        // A plain string inequality, so any difference shows the button: local
                        // "2.1" against a server "2.2" shows it, and so would a server version
                        // lower than the local one.
                        if (!Constants.VERSION_ID.equals(versionInfo.get(0).getVersion())) {  //如果现在正式版本不相等，更新最新正式版
                            butGx.setVisibility(View.VISIBLE);
                        }
                        
                        String cutoverexchangeId = SpUtils.getString(VersonInfoActivity.this, "cutoverexchangeId", "");
                        // As in the branch above, the bottom test-build button appears only for
                        // this stored exchange ID and only when the test versions differ.
                        if (cutoverexchangeId.equals("00010000000000000058")) {
                            if (!Constants.VERSIONDEBUG_ID.equals(versionInfo.get(0).getDebugversion())) {
                                butGxBottom.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    
                }
                break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
