/*
 * Exposes the launching intent's murl, parameter and appfrom extras to page script as strings;
 * each returns null when its extra is absent.
 */
package com.android.yawei.cordova.webview;

import android.webkit.JavascriptInterface;

import com.android.yawei.jhoa.webview.LoadHtmlWebview;

/**
 * 本地 HTML 模块（jhoamobile/html 下的页面）：页面经 jhoa.murl()、jhoa.parameter()、jhoa.appfrom()
 * 取服务地址、模块参数（JSON）和来源
 */
public class CordovaWebview extends LoadHtmlWebview {

	@JavascriptInterface
	public String murl() {
		return getIntent().getStringExtra("murl");
	}

	@JavascriptInterface
	public String parameter() {
		return getIntent().getStringExtra("parameter");
	}

	@JavascriptInterface
	public String appfrom() {
		return getIntent().getStringExtra("appfrom");
	}
}
