/*
 * Shows the page named by the "loadurl" extra in a WebView with JavaScript and DOM storage on and
 * copies the page title into the top bar. The Activity registers itself as the "jhoa" JavaScript
 * object, so annotated methods in subclasses become callable from the page. The back control walks
 * the page history before closing, and onDestroy releases the WebView.
 */
package com.android.yawei.jhoa.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.fenlerix.jhoa.mobile.R;

/**
 * 网页模块：加载 loadurl，页面标题显示在顶部；本界面（子类）中带 @JavascriptInterface 的方法以 "jhoa" 供页面调用
 */
public class MainViewWebview extends BaseActivity {
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainviewwebview);
		final TextView title = (TextView) findViewById(R.id.toptitle);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());//链接在本界面打开
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		// Registered before loadUrl so the object exists when the page's scripts first run; on API
		// 17 and later only @JavascriptInterface methods are exposed.
		webView.addJavascriptInterface(this, "jhoa");
		webView.loadUrl(getIntent().getStringExtra("loadurl"));
	}

	/** 网页有上一页时后退，否则关闭界面 */
	public void WebViewBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Only the top back control is handled; clicks on other views do nothing.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.LinTopBack) {
			WebViewBack();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before the Activity goes releases its page and rendering
		// resources.
		webView.destroy();
		super.onDestroy();
	}
}
