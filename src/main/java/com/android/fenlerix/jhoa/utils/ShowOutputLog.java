/*
 * Wraps android.util.Log so every message is written under one fixed tag with the caller's tag put
 * in front of the text, while one shared static switch turns all five levels on or off together.
 */
package com.android.fenlerix.jhoa.utils;

import android.util.Log;

public class ShowOutputLog {

	// 默认显示
	private static boolean isShow = true;

	private static String TAG = "JHOAMOBILE";

	/**
	 * 方法说明：设置日志是否在logcat显示
	 * 
	 * @param isShow
	 *            为true代表显示输出的日志，为false代表不显示。
	 */

	public static void SetIsShow(boolean isShow) {
		ShowOutputLog.isShow = isShow;
	}

	public static void LOGE(String tag, String msg) {
		if (isShow) {
			// With tag "Main" and msg "ok" the logged text is "Main 输出：ok".
			Log.e(TAG, tag + " 输出：" + msg);
		}
	}

	public static void LOGI(String tag, String msg) {
		if (isShow) {
			Log.i(TAG, tag + " 输出：" + msg);
		}
	}

	public static void LOGD(String tag, String msg) {
		if (isShow) {
			Log.d(TAG, tag + " 输出：" + msg);
		}
	}

	public static void LOGW(String tag, String msg) {
		if (isShow) {
			Log.w(TAG, tag + " 输出：" + msg);
		}
	}

	public static void LOGV(String tag, String msg) {
		if (isShow) {
			Log.v(TAG, tag + " 输出：" + msg);
		}
	}

}
