package com.fenlerix.android.appframework.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog: showing a new one closes the one before.
 */
public class ProgressDialogUtils {
	private static ProgressDialog sDialog;

	public static void showProgressDialog(Context context, String msg) {
		dismissProgressDialog();
		sDialog = ProgressDialog.show(context, null, msg, true, false);
	}

	public static void dismissProgressDialog() {
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		sDialog = null;
	}
}
