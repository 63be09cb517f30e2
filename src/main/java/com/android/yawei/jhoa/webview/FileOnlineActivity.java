/*
 * Shows a remote document page full screen in a WebView, titled with the file name. onCreate reads
 * the "url" and "fileName" extras, shows a progress dialog and calls InitView, which sets the
 * title, configures the WebView and starts the load. The page-finished callback closes the dialog.
 * Two floating buttons swap between landscape and portrait, and the WebView is torn down in
 * onDestroy.
 */
package com.android.yawei.jhoa.webview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.FileUtils;
import com.fenlerix.jhoa.mobile.R;

/**
 * 文件在线打开
 *
 */

public class FileOnlineActivity extends BaseActivity {
    private WebView webView;
    //加载等待对话框
    private CustomProgressDialog progressDialog;
    private String url;
    private String fileName;
    private FloatingActionButton floatLandscape;//横屏
    private FloatingActionButton floatPortrait;//竖屏
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_online);
        try {
            // Either extra may be absent; a null fileName just leaves the title unset.
            url = getIntent().getStringExtra("url");
            fileName = getIntent().getStringExtra("fileName");
            // The dialog is shown before loading starts and is dismissed in onPageFinished; Back
            // can cancel it, but a touch outside cannot.
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("文件渲染中...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            InitView();
        } catch (Exception ex) {
            // A setup failure is only logged, and the activity stays open in whatever state it had
            // reached.
            ex.printStackTrace();
        }
    }
    private void InitView() {
        TextView  textTip = (TextView)findViewById(R.id.tip);
        // Drops only the last extension, e.g. "report.v2.docx" shows as "report.v2"; a name with
        // no dot is shown unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            // 去掉扩展名后显示
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex >= 0) {
                fileName = fileName.substring(0, dotIndex);
            }
            textTip.setText(fileName);
        }
        floatLandscape = (FloatingActionButton)findViewById(R.id.float_landscape);
        floatPortrait = (FloatingActionButton)findViewById(R.id.float_portrait);
        webView = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);     //支持js
        webSettings.setSupportZoom(true);			//支持缩放
        webView.getSettings().setDisplayZoomControls(true);//显示缩放按钮
        WebSettings setting = webView.getSettings();
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.getSettings().setLoadWithOverviewMode(true);   //缩小内容以适应屏幕宽度
        webView.getSettings().setBuiltInZoomControls(true);   //启用内置缩放
        webView.getSettings().setSavePassword(false);         //禁止保存密码
        webView.getSettings().setAllowFileAccess(false);      //禁止访问文件 true允许访问文件
        webView.getSettings().setDomStorageEnabled(true);     //启用DOM存储
        webView.setWebViewClient(new WebViewClient(){
            // Every link followed inside the page loads into this same WebView rather than going
            // out to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, so the dialog is dismissed only while it
                // is still showing.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

        });
        // The URL comes straight from the intent extra.
        webView.loadUrl(url);
        FileUtils.setZoomControlGone(webView.getSettings(),false);
    }

    /**
     * Switches on the clicked view's id: the orientation buttons swap visibility so that only the
     * button for the other orientation shows, and the top back bar closes the activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_landscape:
                floatLandscape.setVisibility(View.GONE);
                floatPortrait.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.float_portrait:
                floatLandscape.setVisibility(View.VISIBLE);
                floatPortrait.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                break;
            case R.id.LinTopBack:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy; the null check covers a
        // setup that failed before the view was found.
        if(webView != null){
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
