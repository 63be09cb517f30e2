/*
 * Adds two page-callable methods to the web screen that open native screens for sending a flow on
 * and for sending it back, passing the IDs the page supplies as Intent extras. A static reference
 * to the live instance lets those screens reach its handler, whose message 11 reloads the current
 * page.
 */
package com.android.yawei.jhoa.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.android.yawei.jhoa.mobile.MobileBackUpFlowProcessActivity;
import com.android.yawei.jhoa.mobile.ProcessEmailActivity;

/**
 * 网页办公模块：页面经 jhoa.sendProcess(...) 流转、jhoa.backUpFlow(...) 返上级；
 * 办理完成后 ReplyActivity / MobileBackUpFlowProcessActivity 发 what 11 刷新页面
 */
public class LoadInternetWebView extends LoadHtmlWebview {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer instance's reference survives the destruction of an older one.
	 */
	public static LoadInternetWebView rootActivity;

	/**
	 * The Handler binds to the thread that creates the Activity, so reloads run there even when
	 * sent from other screens; messages other than 11 are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				webView.reload();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootActivity = this;
	}

	/**
	 * The WebView calls bridge methods on its own background thread, not the main thread;
	 * startActivity works from any thread.
	 */
	@JavascriptInterface
	public void sendProcess(String flowCenterGuid, String docGuid, String docType) {
		startActivity(new Intent(this, ProcessEmailActivity.class).putExtra("flowCenterGuid", flowCenterGuid)
				.putExtra("docGuid", docGuid).putExtra("docType", docType));
	}

	@JavascriptInterface
	public void backUpFlow(String flowGuid, String flowSendType, String type) {
		startActivity(new Intent(this, MobileBackUpFlowProcessActivity.class).putExtra("flowGuid", flowGuid)
				.putExtra("flowSendType", flowSendType).putExtra("type", type));
	}

	@Override
	protected void onDestroy() {
		if (rootActivity == this) {
			rootActivity = null;
		}
		super.onDestroy();
	}
}
