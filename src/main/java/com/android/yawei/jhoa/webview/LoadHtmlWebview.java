/*
 * Makes the Back key call WebViewBack() and consume the event instead of leaving the screen; other
 * keys go to MainViewWebview.
 */
package com.android.yawei.jhoa.webview;

import android.view.KeyEvent;

public class LoadHtmlWebview extends MainViewWebview{

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下返回键时调用webview里面的返回，而不是直接退出
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{ 
			WebViewBack();
            return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
